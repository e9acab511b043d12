package com.taltalix.transitbox;

/**
 * Use classes that implment this interface to represent a Record key for Transit Box
 * records.  Specifically, the getRecordTypeCode method represents the single character
 * code of the <code>RecordType</code> class.
 */
public interface RecordKey {
	
	/**
	 * Retrieves the single character code indicating the type of record.
	 * @return The single character code matching Record Types defined in the <code>RecordType</code> class.
	 */
	public char getRecordTypeCode();
	
	/**
	 * Retrieves the record number known to be unique within a particular type of record.
	 * @return The record number that is unique within a particular record type
	 */
	public int getRecordNumber();

}
