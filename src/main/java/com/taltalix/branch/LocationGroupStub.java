/*
 * Keeps a location group's names by language code, its location codes, and a list of LocationStub
 * objects made from those codes. Only the six-argument constructor fills names and locations; the
 * port-number constructor leaves them null.
 */
package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/* A stub object for LocationGroups */

public class LocationGroupStub extends LocationGroupBase {

	private Map<String, String> names;
	private Collection<Location> locations;
	private Collection<String> locCodes;
	public LocationGroupStub(long id) {

	}

	/**
	 * Constructor without location codes
	 *
	 * @param nPortNumber
	 */
	public LocationGroupStub(int nPortNumber) {
		this.portNumber = nPortNumber;
	}

	/* A Location group could have k locations */
	public LocationGroupStub(int portNumber, boolean valid, int displayOrder,
			String parentLocationCode, Map<String, String> names,
			Collection<String> locationCodes) {
		this.portNumber = portNumber;
		this.valid = valid;
		this.names = names;
		this.locations = new ArrayList<Location>();
		this.parentLocationCode = parentLocationCode;
		this.displayOrder = displayOrder;

		// Each code becomes a LocationStub built from the code alone, so these locations carry no
		// id, names or branch; locationCodes must not be null.
		for (String sLocationCode : locationCodes) {
			this.locations.add(new LocationStub(sLocationCode));
		}
		this.locCodes = locationCodes;
	}

	@Override
	public Collection<Location> getLocations() {
		return this.locations;
	}

	/**
	 * Retrieves the location codes for a LocationGroupStub.
	 */
	public Collection<String> getLocationCodes() {
		return this.locCodes;
	}

	/**
	 * Replaces only the codes; getLocations() still returns the stubs made by the constructor.
	 */
	public void setLocationCodes(Collection<String> c) {
		this.locCodes = c;
	}

	/**
	 * Looks the name up by the language's code and gives null when there is no entry.
	 */
	public String getName(IIILanguage lang) {
		return this.names.get(lang.getCode());
	}

	public Map<String, String> getNames() {
		return this.names;
	}
	public boolean isValid() {
		return valid;
	}

}
