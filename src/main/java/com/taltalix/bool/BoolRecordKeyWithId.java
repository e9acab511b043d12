/*
 * Pairs a Long id with a record key; BoolManager.holdingsWithCard returns these.
 */
package com.taltalix.bool;

import com.taltalix.record2.RecordKey;

public interface BoolRecordKeyWithId {
    public Long getId();
    public RecordKey getRecordKey();
}
