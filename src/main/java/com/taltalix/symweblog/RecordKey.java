package com.taltalix.symweblog;

/**
 * Provides the base operations available for a record key.
 */
public interface RecordKey {
	
	/**
	 * Gets the record type.
	 * 
	 * @return char representing the record type (i.e. r=report, b=bibliographic)
	 */
	public char getRecordType();
	
	/**
	 * Gets the record number.
	 * 
	 * @return String representing the record key's number
	 */
	public String getRecordNumber();
	
	/**
	 * Gets the record data.
	 * 
	 * @return String representing the record data
	 */
	public String getRecordData();

}
