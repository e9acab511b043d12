/*
 * Records one change to a location: an id, the location code, a description and the time of the
 * change. The id constructor stamps the current time. The copy constructor takes all four values
 * from another LocationChange.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LocationChange;

import java.util.Date;

public class LocationChangeImpl implements LocationChange {
	private Long id;
	private String locationCode;
	private String description;
	private Date changeTime;

	/**
	 * Package-private; every field starts null.
	 */
	LocationChangeImpl() {
	}

	public LocationChangeImpl(Long modifiedId) {
		id = modifiedId;
		changeTime = new Date();
	}

	public LocationChangeImpl(LocationChange modified) {
		id = modified.getId();
		changeTime = modified.getChangeTime();
		description = modified.getDescription();
		locationCode = modified.getLocationCode();
	}

	/**
	 * Sets only the description and location code, so id and changeTime stay null until they are
	 * set.
	 */
	public LocationChangeImpl(String description, String locationCode) {
		super();
		this.description = description;
		this.locationCode = locationCode;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
	}

	@Override
	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Date getChangeTime() {
		return changeTime;
	}

	/**
	 * Stores the caller's Date object itself, so later changes to that object show up here.
	 */
	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}
}
