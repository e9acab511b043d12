package com.taltalix.dfile;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

/**
 * Persists, restores and purges deleted records.
 */
public interface DeletedRecordManager {
	
	/**
	 * Restore records of the given record type
	 * @param recType
	 * @return - Result of action taken
	 */
	public DeletedRecordResult restoreRecords(String recType);
	
	/**
	 * Purge deleted records older than given date
	 * @param olderThan
	 * @return - Result of action taken
	 */
	public DeletedRecordResult purgeRecords(Date olderThan);
	
	/**
	 * Purge deleted records matching the given criteria
	 * @param olderThan
	 * @param specialAbstractAgNums - record keys to limit the purge to (optional)
	 * @param recType - record type (optional)
	 * @param campus - Only records matching the given campus are purged (optional)
	 * @return - Result of action taken
	 */
	public DeletedRecordResult purgeRecords(Date olderThan, Optional<Collection<RecordKey>> specialAbstractAgNums, Optional<String> recType, Optional<String> campus);
	
	/**
	 * Persists given record as a deleted record.
	 * @param recKey
	 * @return - Result of action taken
	 */
	public DeletedRecordResult persistRecord(RecordKey recKey, String userName, Optional<String> campus);
	
	/**
	 * Returns list of RecordKeys for requested recType.
	 * @param recType
	 * @return
	 */
	public Collection<RecordKey> getRecordsFor(String recType);
	
	/** Return list of RecordKeys for requested recType and campus */
	public Collection<RecordKey> getRecordsFor(String recType, Optional<String> campus);
}
