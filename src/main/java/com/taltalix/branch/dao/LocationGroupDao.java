package com.taltalix.branch.dao;

import com.taltalix.branch.Location;
import com.taltalix.branch.LocationGroup;
import com.taltalix.dataservice.dao.OrderedEntityDao;

/**
 * Data access for location groups, ordered and keyed by Long ids. Lookups return the concrete
 * LocationGroupImpl rather than the interface.
 */
public interface LocationGroupDao extends OrderedEntityDao<LocationGroup, Long>
{
	/**
	 * Gets the location group associated with the specified port number.
	 * 
	 * @param portNumber
	 *            The port number that uniquely identifies the location group
	 * @return The location group instance, or null if none is found
	 */
	public LocationGroupImpl findByPortNumber(int portNumber);

	public void deleteForLocation(Location location);

	public LocationGroupImpl findByLocation(LocationImpl location);

	public LocationGroupImpl findByLocation(LocationImpl location, boolean treatAsFilter);

	public LocationGroupImpl findPortLoc(LocationImpl loc);

	public boolean isParentLocation(LocationImpl loc);

	public LocationCodeMap getLocationCodeMap();
}
