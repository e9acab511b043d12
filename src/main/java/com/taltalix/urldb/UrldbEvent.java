package com.taltalix.urldb;

import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

/**
 * UrldbEvent encapsulates the entry or updating of a {@link RecordKey} and 
 * an associated set of URLs into the URLDB.
 *
 */
public interface UrldbEvent
{
	/**
	 * Returns the record key.
	 * @return record key; never <code>null</code>
	 */
	public RecordKey getRecordKey();
	
	/**
	 * Returns the action associated with the entry.
	 * 
	 * @return action
	 */
	public char getAction();
	
	/**
	 * Returns the (possibly local) date associated with the event.
	 * @return date; never <code>null</code>
	 */
	public Date getEventDate();

	
	/**
	 * Returns the strings to which values are mapped.
	 * @return strings
	 */
	public Collection<String> getUrls();
}
