/*
 * Outcome of a genrec operation: a status from these constants plus an old entry.
 * INVALID_PARAMETER_CODE is 41, outside the 0 to 7 run of the others.
 */
package com.taltalix.genrec;

public interface GenrecResult<T extends GenrecEntry> {
	
	// Enum for action result
	final static int ACTION_SUCCEED = 0;
	final static int ACTION_FAILED = 1;
	final static int DATA_NOT_UP_TO_DATE = 2;
	final static int NO_SUCH_ENTRY = 3;
	final static int INVALID_PARAMETER = 4;
	final static int INVALID_PARAMETER_CODE = 41;
	final static int INVALID_INDEX = 5;
	final static int ENTRY_EXIST = 6;
	final static int CONNECTION_ERROR = 7;
	
	
	int getStatus();
	T getOldEntry();

}
