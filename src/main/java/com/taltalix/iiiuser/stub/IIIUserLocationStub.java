/*
 * Serializable pairing of an id with a location code, printed as the code alone.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIUserLocation;

import java.io.Serializable;

public class IIIUserLocationStub implements IIIUserLocation, Serializable {
	private Long id;
	private String locationCode;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getLocationCode() {
		return locationCode;
	}

	/**
	 * The primitive parameter means the id cannot be set back to null here.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
	
	@Override
	public String toString() {
		return getLocationCode();
	}
	
	
}
