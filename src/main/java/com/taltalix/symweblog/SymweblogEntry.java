package com.taltalix.symweblog;

import java.util.Date;

/**
 * Provides detail on a symweblog entry and its record and source information.
 */
public interface SymweblogEntry {
	
	/**
	 * Gets the source information.
	 * 
	 * @return SourceInformation representing the source information
	 */
	public SourceInformation getSourceInformation();
	
	/**
	 * Gets the record information.
	 * 
	 * @return RecordInformation representing the record information
	 */
	public RecordInformation getRecordInformation();
	
	/**
	 * Gets the port of the symweblog entry.
	 * 
	 * @return int representing the port number used
	 */
	public int getPort();
	
	/**
	 * Gets the date and time of the log entry.
	 * 
	 * @return Date representing the date and time of the log entry.
	 */
	public Date getLogTimestampGmt();

}
