/*
 * Exposes a campus as a numeric code and a code string.
 */
package com.taltalix.record2;

public interface RecordMetadataCampus {

    public int getCodeNum();

    public String getCampusCode();

}
