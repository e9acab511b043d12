/*
 * Records one logged request: its request id, the resource and origin names, a timestamp, a click
 * count and the requested placement.
 */
package com.taltalix.extlink;

import java.util.Date;

/**
 * Represents a persistent statistic.
 */
public interface Statistic {
	
	public final static String RESOURCE_NONE="None";	  

	public int getId();
	public void setId(int id);

	public int getRequestId();
	public void setRequestId(int id);

	public String getResourceName();
	public void setResourceName(String name);

	public String getOriginName();
	public void setOriginName(String name);

	public Date getRequestTimestamp();
	public void setRequestTimestamp(Date time);

	/**
	 * The click count is an Integer, so unlike the int ids it can be null.
	 */
	public Integer getNumClicked();
	public void setNumClicked(Integer num);

	public String getRequestPlacement();
	public void setRequestPlacement(String place);
}
