package com.taltalix.dfile;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * Represent the records to be checked for their status
 * There can be two types of records requested
 * a Collection or Range of records
 */
public interface MultiRecordStatusRequest {
    public boolean           	     isRange();
    public RecordKey              getRangeStart();
    public RecordKey              getRangeEnd();

    public boolean                   isCollection();
    public Collection<RecordKey>     getRecordKeys();
}
