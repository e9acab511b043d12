package com.taltalix.recordhash.legacy;

/**
 * Pointer and file number
 *
 */
public interface RecordPtr {
	/**
	 * Get file number
	 * @return the file number
	 */
	public short getFileNum();
	/**
	 * get location
	 * @return the location
	 */
	public short getLocation();
}
