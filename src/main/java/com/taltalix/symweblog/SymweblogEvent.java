package com.taltalix.symweblog;

import java.util.Date;

/**
 * Provides the base operations for a symweblog event.
 */
public interface SymweblogEvent {
	
	/**
	 * Gets the port.
	 * 
	 * @return int representing the port
	 */
	public int getPort();
	
	/**
	 * Gets the event date.
	 * 
	 * @return Date representing the date this event occurred
	 */
	public Date getEventDate();
	
	/**
	 * Gets the IP of the symweblog event.
	 * 
	 * @return String representing the IP
	 */
	public String getIp();
	
	/**
	 * Gets the type of the symweblog event.
	 * 
	 * @return String representing the type
	 */
	public String getType();
	
	/**
	 * Gets the record key of the symweblog event.
	 * 
	 * @return RecordKey representing the record key
	 */
	public RecordKey getRecordKey();

}
