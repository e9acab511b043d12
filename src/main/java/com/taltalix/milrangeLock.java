package com.taltalix;

/**
 * Busy flag used as a lock.
 */
class milrangeLock
{
	/**
	 * Starts false; a plain public field, so callers must coordinate access themselves.
	 */
	public boolean busied;

	public milrangeLock()
	{
		busied = false;
	}
}
