/*
 * Single-operation contract that removes a given record, passing a date along with it.
 */
package com.taltalix.record2;

import java.util.Date;

public interface RecordDeletionStrategy {

	void deleteRecord(Record record, Date date);

}
