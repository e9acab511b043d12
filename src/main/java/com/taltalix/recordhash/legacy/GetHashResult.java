package com.taltalix.recordhash.legacy;

/**
 * A pseudo representative of the get record 'hash result'.
 *
 */
public interface GetHashResult {
	/**
	 * Get the result.
	 * @return the result of the get operation.
	 */
	public HashResult getHashResult();
	
	/** 
	 * See getHashResult()
	 * @return the raw return value; negative values are errors
	 */
	public int getRv();

	/**
	 * @return the record pointer
	 */
	public RecordPtr getRecordPtr();
}
