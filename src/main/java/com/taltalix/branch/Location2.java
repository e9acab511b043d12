package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

/**
 * Smaller form of Location, returned by getAllLocations2, findLocation2ByCode and
 * getLocationsForBranch. It has no setters.
 */
public interface Location2
{

	public Long getId();

	public String getCode();

	public Map<String, String> getNames();

	/**
	 *
	 * @param lang
	 * @return the english name if no other name specified
	 */
	public String getName(IIILanguage lang);

	/**
	 * The branch is given only by code number here; there is no Branch object as in Location.
	 */
	public int getBranchCodeNum();
	
	/**
	 * Determine if the Location is Public - This method has been introduced for use in the CirculationConfiguration
	 * in Discovery.  If there is a link count for property 10340, the Location is considered public.
	 */
	public boolean isPublic();

}
