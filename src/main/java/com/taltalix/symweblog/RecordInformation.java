package com.taltalix.symweblog;

/**
 * Provides detail on a specific record and its type.
 */
public interface RecordInformation {
	
	/**
	 * Gets the entry type.
	 * 
	 * @return String representing the type of entry the record information represents (i.e. community, collection, item)
	 */
	public String getEntryType();
	
	/**
	 * Gets the record data.
	 * 
	 * @return String representing the record data
	 */
	public String getRecordData();
	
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

}
