/*
 * Builds a change from all four values, or from an id alone, which leaves the code, description
 * and time null.
 */
package com.taltalix.branch;

import java.util.Date;

public class LocationChangeStub extends LocationChangeBase {

	public LocationChangeStub(Long id, String locationCode, String description, Date changeTime){
		this.id = id;
		this.locationCode = locationCode;
		this.description = description;
		this.changeTime = changeTime;
	}
	public LocationChangeStub(Long id){
		this.id = id;
	}
}
