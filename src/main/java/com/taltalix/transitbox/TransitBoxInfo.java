package com.taltalix.transitbox;

/**
 * This class acts as a container to present information about a transit box.
 * The information consists of the arrive and source location, the status, and the
 * transit box record.
 *
 */

 public interface TransitBoxInfo {
	
	/**
	 * Retrieves the transit box record related to this object.
	 * @return the transit box record associated with this object.
	 */
	public TransitBoxRecord getTransitBoxRecord();
	
	/**
	 * Retreieves the <code>TransitBoxStatus</code>.
	 * @return The current status associated with this transit box.
	 */
	public TransitBoxStatus getTransitBoxStatus();
	
	
	/**
	 * Retrieves the source location for this transit box.
	 * @return The source location represnted by the location name or for example,
	 * Front Counter - 1st fl.
	 */
	public String getFromLocationName();
	
	/**
	 * Retrieves the destination or arrive location for this transit box -- the
	 * location where the transit box arrived.
	 * @return The destination location represented by the location name.
	 */
	public String getToLocationName();
	
	/**
	 * Retrieves the destination or arrive location for this transit box -- the
	 * location where the transit box arrived.
	 * @return The destination location represented by the location code.
	 */
	public String getToLocationCode();

}
