/*
 * Creates a RecordBuilder from either a record id or an existing record with a campus and mastered
 * flag, and loads a local record for a record id and given InstRecord.
 */
package com.taltalix.dfile;

import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;

/**
 * Creates RecordBuilder instances and loads local records.
 */
public interface RecordBuilderFactory {
    public RecordBuilder newBuilder       (final RecordId       recordKey);
    public RecordBuilder newBuilder       (final Record         rec, final String campus, boolean isMastered);
    public LocalRecord<?>  loadLocalRecord  (final RecordId       recordKey, final InstRecord instRec);
}
