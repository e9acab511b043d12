/*
 * Holds the arrival timestamp, location code and owning box RecordKey of a transit box status in
 * mutable fields, and returns each one as stored through the TransitBoxStatus getters.
 */
package com.taltalix.transitbox;

import java.util.Date;

/**
 * A stub implementation of <code>TransitBoxStatus</code>.
 *
 */
public class TransitBoxStatusStub implements TransitBoxStatus {

	private Date arrivalTimestamp;
	private String locationCode;
	private RecordKey recordKey;

	public TransitBoxStatusStub(Date arrivalTimestamp, String locationCode, RecordKey recordKey) {
		
		// The Date reference is stored as given, so later changes the caller makes to that same
		// Date object show up through getArrivalTimestamp.
		this.arrivalTimestamp = arrivalTimestamp;
		this.locationCode = locationCode;
		this.recordKey = recordKey;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxStatus#getArrivalTimestamp()
	 */
	public Date getArrivalTimestamp() {
		return arrivalTimestamp;
	}
	
	public void setArrivalTimestamp(Date timestamp) {
		arrivalTimestamp = timestamp;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxStatus#getLocationCode()
	 */
	public String getLocationCode() {
		return locationCode;
	}
	
	public void setLocationCode(String code) {
		locationCode = code;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxStatus#getTransitBoxKey()
	 */
	public RecordKey getTransitBoxKey() {
		return recordKey;
	}
	
	public void setTransitBoxKey(RecordKey key) {
		recordKey = key;
	}

}
