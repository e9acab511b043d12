package com.taltalix.transitbox;

import java.util.Date;

/**
 * Interface to represent the base information known to be part
 * of a transit box status.
 *
 */
 public interface TransitBoxStatus {
	
	/**
	 * Retrieves the location represented by the location code where the transit box arrived.
	 * @return The location represnted by the location code (e.g. 22)
	 */
	public String getLocationCode();
	
	/**
	 * Retrieves the last status date for this location/transit box.
	 * @return The timestamp defined by java.util.Date.
	 */
	public Date getArrivalTimestamp();
	
	/**
	 * Retrieves the record key representing the Transit Box object the status
	 * is associated with.
	 * @return The record key that identifies the object the status refers to.  That
	 * is, this status is for which TransitBox object.
	 */
	public RecordKey getTransitBoxKey();


}
