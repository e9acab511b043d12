package com.taltalix.iiimanager;

import javax.management.MXBean;

@MXBean
public interface IIIManager {
	
	/**
	 * suspends request processing
	 */
	public void sleep();
	
	/**
	 * resumes request processing
	 */
	public void wakeUp();
	
	/**
	 * @return status of the server
	 */
	public String getStatus();

}
