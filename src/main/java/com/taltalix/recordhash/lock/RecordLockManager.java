package com.taltalix.recordhash.lock;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Map;

/**
 * Describes an object capable of performing some operation with record locks.
 *
 */
public interface RecordLockManager {

	/**
	 * Determine if it is possible to lock records of this type
	 * @param recType The type of record to lock
	 * @return True is record locking is even permitted
	 */
	public boolean isLockableRecordType(RecordType recType);	
	
	/**
	 * Determine whether the specified record is locked
	 * @param recType The type of the record to test
	 * @param recnum The record number
	 * @return True iff the record is locked
	 */
	public boolean isLocked(RecordType recType, int recnum);
	
	/**
	 * Get the record keys which are currently locked
	 * @param sampleKey The key for the record to sample
	 * @param max The maximum number of records to get
	 * @return A collection (of record keys) which are in the locked set.
	 */
	public Collection<RecordKey> getLockedRecordKeys(RecordKey sampleKey, int max);
	
	
	/**
	 * Establish a read lock for the given record
	 * @param recKey The key to establish the lock for
	 * @return a non-null LockResult representing the result.
	 */
	public LockResult readLock(RecordKey recKey);
	
	
	/**
	 * Establish read locks for the all the given records
	 * @param recKeys The keys to establish the read locks for
	 * @return a map of the keys to their lock results.
	 */
	public Map<RecordKey, LockResult> readLocks(Collection<RecordKey> recKeys);
	
	

	/**
	 * Lock the specified record
	 * @param recType The type of the record to lock.
	 * @param recno The record number of the record to lock.
	 * @return A non-null record lock result for the given record
	 */
	public LockResult lockRecord(RecordType recType, int recno);
	
	/**
	 * Lock all the specified records
	 * @param recKeys The keys of the records to lock
	 * @return A map of the record keys to their lock result.
	 */
	public Map<RecordKey, LockResult> lockRecords(Collection<RecordKey> recKeys);
	
	/**
	 * Ensures that the *ONLY* records locked are the records specified in 'recKeys'
	 * None of these should be read-locked.
	 * @param recKeys The key to set the record lock to
	 */
	public void setOnlyLocksAs(Collection<RecordKey> recKeys);
	
	
	
	/**
	 * Unlock the specified record
	 * @param recType The type of the record to unlock.
	 * @param recno The record number of the record to unlock.
	 * @return A non-null record lock result for the given record
	 */
	public LockResult unlockRecord(RecordType recType, int recno);
	
	/**
	 * Unlock all the specified records
	 * @param recKeys The keys of the records to unlock
	 * @return A map of the record keys to their unlock result.
	 */
	public Map<RecordKey, LockResult> unlockRecords(Collection<RecordKey> recKeys);

	
	/**
	 * Unlock the record without checking the result.
	 * @param recKeys The record lcoks to release
	 */
	public void unlockRecordsQuietly(Collection<RecordKey> recKeys);
	
	/**
	 * Unlock all locked records 
	 * @return The number of records *removed*
	 */
	public int unlockAll();
}
