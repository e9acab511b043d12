/*
 * Implements the LocationChange getters over protected fields; there are no setters, so a subclass
 * such as LocationChangeStub assigns them when it is built.
 */
package com.taltalix.branch;

import java.util.Date;

public abstract class LocationChangeBase implements LocationChange {

	protected Long id;
	protected String locationCode;
	protected String description;
	protected Date changeTime;
	
	public Long getId() {
		return id;
	}
	
	public String getLocationCode() {
		return locationCode;
	}
	public String getDescription() {
		return description;
	}
	public Date getChangeTime() {
		return changeTime;
	}
}
