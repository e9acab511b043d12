/*
 * Describes an entry by id, record key, occurrence and field key.
 */
package com.taltalix.bool;

import com.taltalix.record2.RecordKey;

public interface BoolEntry {
    public Long getId();
    public RecordKey getRecordKey();
    public int getOccurrence();
    public String getFieldKey();
}
