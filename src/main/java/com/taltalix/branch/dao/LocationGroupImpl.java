package com.taltalix.branch.dao;

import com.google.common.collect.Maps;
import com.taltalix.branch.Location;
import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.LocationGroupBase;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a location group
 */
public class LocationGroupImpl extends LocationGroupBase
{
	private Integer id;
	private Map<IIILanguage, String> names;
	private Collection<Location> locations;
	private Location parentLocation;

	LocationGroupImpl()
	{
	}

	/**
	 * Builds from any LocationGroup by delegating to update, so the DAOs are needed at
	 * construction time.
	 */
	LocationGroupImpl(LocationGroup locGroup, LanguageDao languageDao, LocationDao locationDao, LocationGroupDao locationGroupDao)
	{
		update(locGroup, languageDao, locationDao, locationGroupDao);
	}

	/**
	 * Copies state from another group. Location codes are applied after validity and port number
	 * but before display order, parent and names. Because setLocationCodes persists and flushes
	 * this object, that flush writes the new validity and port but the old display order, parent
	 * and names.
	 */
	public void update(LocationGroup locGroup, LanguageDao languageDao, LocationDao locationDao, LocationGroupDao locationGroupDao)
	{
		this.valid = locGroup.isValid();
		this.portNumber = locGroup.getPortNumber();

		// Must exist before setLocationCodes, which clears it.
		if (this.locations == null)
		{
			this.locations = new ArrayList<Location>();
		}
		this.setLocationCodes(locGroup.getLocationCodes(), locationDao, locationGroupDao);

		this.displayOrder = locGroup.getDisplayOrder();
		// getParentLocationCode returns an empty string whenever this ends up null.
		this.parentLocation = locationDao.findByCode(locGroup.getParentLocationCode());
		// update the names
		if (this.names == null)
		{
			this.names = new HashMap<IIILanguage, String>();
		}
		this.names.clear();
		// Names whose language code the LanguageDao does not recognise are dropped without error.
		for (Map.Entry<String, String> entry : locGroup.getNames().entrySet())
		{
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null)
			{
				this.names.put(languageDao.findByCode(entry.getKey()), entry.getValue());
			}
		}
	}

	/**
	 * Sets the port number of this location group
	 * 
	 * @param portNum
	 *            The port number
	 */
	public void setPortNumber(int portNum)
	{
		this.portNumber = portNum;
	}

	/**
	 * Returns the code of the parent location
	 * 
	 * @return parent location code
	 */
	public String getParentLocationCode()
	{
		// Returns an empty string rather than null when no parent is set.
		if (this.parentLocation != null)
		{
			return this.parentLocation.getCode();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Sets the parent location by its code
	 * 
	 * @param parentCode
	 */
	public void setParentLocationCode(String parentCode, LocationDao locationDao)
	{
		Location locationImpl = locationDao.findByCode(parentCode);
		this.parentLocation = locationImpl;
	}

	/**
	 * Returns the collection of the locations that make up this
	 * location group
	 * 
	 * @return locations of this location group
	 */
	public Collection<Location> getLocations()
	{
		return this.locations;
	}

	/**
	 * Returns a collection of the location codes associated with the locations
	 * that make up this location group
	 * 
	 * @return collection of location codes
	 */
	public Collection<String> getLocationCodes()
	{
		Collection<String> locationCodes = new ArrayList<String>();
		for (Location location : this.locations)
		{
			locationCodes.add(location.getCode());
		}
		return locationCodes;
	}

	/**
	 * Resets the location codes that make up this location group.
	 * 
	 * @param codes
	 *            collection of location codes
	 */
	public void setLocationCodes(Collection<String> codes, LocationDao locationDao, LocationGroupDao locationGroupDao)
	{
		// Precondition: locations must already be non-null, and only update creates the list. The
		// list is emptied before the persist and flush, so the flushed state has no locations; the
		// resolved ones are added afterwards.
		this.locations.clear();
		// Persist this group and flush before resolving the locations
		locationGroupDao.persist(this);
		locationGroupDao.flush();

		Iterable<LocationImpl> foundLocations = locationDao.findByCodes(codes);

		Map<String, LocationImpl> byCode = Maps.newHashMap();

		for(LocationImpl loc: foundLocations)
		{
			byCode.put(loc.getCode(), loc);
		}

		// The result follows the order of codes, not the lookup order. Each code is trimmed before
		// matching, unknown codes are skipped, and a repeated code adds the same location twice.
		for (String code : codes)
		{
			LocationImpl location = byCode.get(code.trim());

			if (location != null)
			{
				locations.add(location);
			}
		}
	}

	/**
	 * Returns the name of the location group in the specified language
	 * 
	 * @param lang
	 *            The language in which the name is to be specified.
	 * @return The name of the location group in the specified language
	 */
	public String getName(IIILanguage lang)
	{
		// Returns null when there is no name for that language.
		return this.names.get(lang);
	}

	/**
	 * Gets the names of the location group in all available languages
	 * 
	 * @return A Map instance that contains an entry for each language in which a
	 *         name is available. The key for each entry is the code that
	 *         identifies the language of the corresponding value.
	 */
	public Map<String, String> getNames()
	{
		// Re-keys the names by language code into a new map on each call, so edits to the result
		// do not affect this group.
		Set<Map.Entry<IIILanguage, String>> entries = this.names.entrySet();
		Map<String, String> hMap = new HashMap<String, String>();
		for (Map.Entry<IIILanguage, String> entry : entries)
		{
			hMap.put(entry.getKey().getCode(), entry.getValue());
		}

		return hMap;
	}

	/**
	 * Resets the names of the location group in all available languages
	 * 
	 * @param names
	 *            A Map instance that contains an entry for each language in
	 *            which a name is available. The key for each entry is the code
	 *            that identifies the language of the corresponding value.
	 */
	public void setNames(LanguageDao languageDao, Map<String, String> names)
	{
		// Replaces all names; entries with unrecognised language codes are dropped.
		this.names.clear();
		for (Map.Entry<String, String> entry : names.entrySet())
		{
			IIILanguage iiilang = languageDao.findByCode(entry.getKey());
			if (iiilang != null)
			{
				this.names.put(iiilang, entry.getValue());
			}
		}
	}

	/**
	 * Sets whether or not the location group is considered valid
	 * 
	 * @param b
	 *            true if this location group is considered valid
	 */
	public void setValid(boolean b)
	{
		this.valid = b;
	}

	/**
	 * Returns the persistent ID of this location group
	 * 
	 * @return unique integer identifier
	 */
	public Integer getId()
	{
		return id;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		// Groups are equal when their port numbers match, regardless of id, names or locations.
		// hashCode uses the same number, so a group with port 12 hashes to 12.
		if (o instanceof LocationGroup)
		{
			Integer portNum = getPortNumber();
			if (portNum == null)
			{
				return false;
			}
			return portNum.equals(((LocationGroup) o).getPortNumber());
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return getPortNumber();
	}

	public String toString()
	{
		return "Location Group: " + getPortNumber();
	}
}
