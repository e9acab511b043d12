package com.taltalix.symweblog;

/**
 * Provides detail on a given record type and count.
 */
public interface RecordCount {
	
	/**
	 * Gets the type of entry the data represents.
	 * 
	 * @return String representing the type that this header represents
	 */
	public String getEntryType();
	
	/**
	 * Gets the number of entries included in this header.
	 * 
	 * @return integer representing the number of entries
	 */
	public int getCount();
	
	/**
	 * Gets the record key for a record entry.
	 * 
	 * @return RecordKey representing the record key
	 */
	public RecordKey getRecordKey();
	
}
