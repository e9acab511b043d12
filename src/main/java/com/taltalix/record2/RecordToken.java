/*
 * Identifies a record by type, number, campus code and virtual flag.
 */
package com.taltalix.record2;

public interface RecordToken {

    public RecordType getRecordType();

    public int getRecordNumber();

    public String getCampusCode();

    public boolean isVirtual();
}
