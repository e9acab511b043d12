package com.taltalix.recordhash.legacy;

/**
 * Enum of the 'hash' post-actions.
 *
 */
public enum HashResult {
	/** Hash ok */
	OK_HASH(32768), 
	/** Hash busy / record busy */
	BUSY_HASH(16384),
	/** Hash deleted*/
	DELETED_HASH(8192),
	/** Hash out of range */
	OUT_OF_RANGE(4096),
	/** Illegal mode */
	ILLEGAL_MODE(2048),
	/** No such record */
	NO_SUCH_RECORD(1024),
	/** Hash not in account*/
	NOT_IN_ACCT(512),
	/** Hash not in scope */
	NOT_IN_SCOPE(256);
	
	/**
	 * Constructor
	 * @param code The raw code.
	 */
	HashResult(int code) {
		this.code = code;
	}
	/** the raw code */
	private int code;
	
	
	/**
	 * Get the hash result code
	 * @param hashResultCode The hash result code from the raw message
	 * @return The associated HashResult (never null)
	 * @throws IllegalArgumentException if the code is unknown
	 */
	public static HashResult getByCode( int hashResultCode ){	
		
		// Iterate and compare codes
		for(HashResult r : HashResult.values()){
			// Each code is a distinct single bit, from 32768 down to 256, and must match exactly,
			// so a combined value such as 49152 (OK plus BUSY) or 0 throws.
			if(r.code == hashResultCode){
				return r;
			}
		}
		
		// TODO Add more explicit error handling?
		// Fail
		throw new IllegalArgumentException();
	}

	/**
	 * Get the raw code
	 * @return The internal code
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * test if this 'hashResult' e.g result due to locking in the context 
	 * of 'getHashResult' or 'getForUpdateHashResult' is in error,
	 * i.e. neither OK_HASH nor BUSY_HASH, or a negative return value.
	 * @param hashResult Result to test.
	 * @return true if in error
	 */
	public static boolean isInError(GetHashResult hashResult){
		// BUSY_HASH counts as success here. A null hash result counts as an error, and a negative
		// rv fails even with OK_HASH.
		HashResult hash_result = hashResult.getHashResult();
		if ( (hash_result != HashResult.OK_HASH) 
			&& (hash_result != HashResult.BUSY_HASH) ) {
			return true;
		}
		if ( hashResult.getRv() < 0) {
			return true;
		}
		return false;
	}



}
