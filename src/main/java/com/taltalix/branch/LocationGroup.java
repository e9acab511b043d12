package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.Collection;
import java.util.Map;

/*
* Interface for LocationGroup entity objects
* A LocationGroup is a group of Locations
*/

public interface LocationGroup {

	public int getPortNumber();

	/**
	 * Gives the name for one language; getNames returns every stored name.
	 */
	public String getName(IIILanguage language);

	public Map<String, String> getNames();

	public boolean isValid();

	public int getDisplayOrder();

	public String getParentLocationCode();

	public Collection<Location> getLocations();

	public Collection<String> getLocationCodes();

	/**
	 * Boxed, so a group may have no priority.
	 */
	public Integer getPriority();
}
