package com.taltalix.symweblog;

import java.util.Date;

/**
 * Provides detail on a specific event and its visitor information.
 */
public interface RequestEvent {
	
	/**
	 * Gets the event date.
	 * 
	 * @return Date representing the date this event occurred
	 */
	public Date getEventDate();
	
	/**
	 * Gets the IP address of the requester
	 * 
	 * @return String representing the IP address
	 */
	public String getIp();
	
	/**
	 * Gets the hostname for which the request was made
	 * 
	 * @return String representing the hostname
	 */
	public String getHostname();

}
