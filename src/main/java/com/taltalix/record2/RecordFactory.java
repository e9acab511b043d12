/*
 * Maps a RecordType to its Record class and builds records from one RecordId or from many tokens.
 */
package com.taltalix.record2;

import java.util.Collection;

public interface RecordFactory {

	Class<? extends Record> getRecordClass(RecordType recordType);

	Record createRecord(RecordId recordId);

	Collection<Record> createRecords(Collection<? extends RecordToken> records);

}
