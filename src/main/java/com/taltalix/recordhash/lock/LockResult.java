package com.taltalix.recordhash.lock;

/**
 * A representation of a potential result of a lock/read-lock request.
 * 
 */
public interface LockResult {
	
	/**
	 * Determine if there was a record lock set 
	 * @return true if a record lock was actually set.
	 */
	public boolean wasLocked();

	/**
	 * Determine if this is actually a locked record
	 * Records that are not locked will have a false here.
	 * Records that should never be locked will have..
	 * an unspecified result.... (probably always a false)
	 * @return true if the record IS locked.
	 */
	public boolean isLocked();

	/**
	 * Get the numerical 'code' result for the lock request.
	 *   Negative values represent errors.
	 * Errors are one of:
	 * 	-1 :: Not found. 
	 *  -3 :: Permission denied.(??)
	 * @return The numerical status returned by the request
	 */
	public int getCode();
}
