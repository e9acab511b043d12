/*
 * Holds a genrec entry of type LOCATION together with the Location it refers to. It can be built
 * from full entry fields or from just a date and a location.
 */
package com.taltalix.genrec;

import com.taltalix.branch.Location;

import java.util.Date;

/**
 *  Stub object for LocationGenrecEntry.
 */

public class LocationGenrecEntryStub extends GenrecEntryStub
													implements LocationGenrecEntry {

	protected Location location;

	public LocationGenrecEntryStub(Long id, String code,
									int codeNum, int displayOrder,
									Date lastModified,
									Location location) {
		super(GenrecType.LOCATION, id, code, codeNum, displayOrder, lastModified);
		this.location = location;
	}

	public LocationGenrecEntryStub(Date lastModified,
														Location location) {
		// With no stored id, codeNum or display order, all three are -1, and the code is taken
		// from the location (null when there is no location).
		super(GenrecType.LOCATION, new Long(-1L), ((location==null) ? null : location.getCode()), -1, -1, lastModified);
		this.location = location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

}
