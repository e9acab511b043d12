/*
 * Holds a location code with its priority.
 */
package com.taltalix.branch;

public class LocationPriorityStub implements LocationPriority {
	private String locationCode;
	private Integer priority;
	
	/**
	 * Trims the code, so " MAIN " is stored as "MAIN", and the code must not be null;
	 * setLocationCode stores its argument untrimmed.
	 */
	public LocationPriorityStub(String locationCode, Integer priority){
		this.locationCode = locationCode.trim();
		this.priority = priority;
	}
	
	@Override
	public String getLocationCode() {
		return locationCode;
	}
	
	@Override
	public Integer getPriority() {
		return priority;
	}
	
	public void setLocationCode(String locationCode){
		this.locationCode = locationCode;
	}
	
	public void setPriority(Integer prioriy){
		this.priority = prioriy;
	}
}
