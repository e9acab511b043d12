/*
 * Parses a rule string into sets of item types and locations and tests ItemRecord objects against
 * them; the constructor does all parsing, and matches needs only one of the two sets to accept the
 * item.
 */
package com.taltalix.circ;

import com.taltalix.record2.ItemRecord;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of rules used to determine whether or not an item matches
 */
public class MItem {

	private Set<Short> hItypes = new HashSet<Short>();
	private Set<String> hLocations = new HashSet<String>();
	/**
	 * Stays true only when neither part of the value held any token.
	 */
	private boolean bEmpty = true;

	/**
	 * @param value A semicolon-separated-list of itypes and locations
	 */
	public MItem(final String value) {

		// Part 0 lists itypes and part 1 lists locations; any later part is ignored. Example:
		// "1,5-7;main,ref*" gives itypes {1,5,6,7} and locations {main, ref*}.
		String[] values = value.split(";");
		if (values.length > 0 && values[0].length() > 0) {
			String[] itypes = values[0].split(",");
			for (String itype : itypes) {
				bEmpty = false;
				if (itype.contains("-")) {
					String[] startEnd = itype.split("-");
					short nStart = Short.parseShort(startEnd[0]);
					short nEnd = Short.parseShort(startEnd[1]);
					for (short i = nStart; i <= nEnd; i++) {
						hItypes.add(i);
					}
				} else {
					hItypes.add(Short.parseShort(itype));
				}
			}
		}
		if (values.length > 1 && values[1].length() > 0) {
			String[] locations = values[1].split(",");
			for (String location : locations) {
				bEmpty = false;
				hLocations.add(location);
			}
		}
	}

	public boolean hasItypes() {
		return !hItypes.isEmpty();
	}

	public boolean hasLocations() {
		return !hLocations.isEmpty();
	}

	public Set<Short> getItypes() {
		return hItypes;
	}

	public Set<String> getLocations() {
		return hLocations;
	}

	/**
	 * Joins the locations with "|" in the HashSet's unspecified order.
	 */
	public String getLocationList() {
		boolean bFirst = true;
		StringBuilder sb = new StringBuilder();
		for (String location : hLocations) {
			if (!bFirst) {
				sb.append("|");
			}
			sb.append(location);
			bFirst = false;
		}
		return sb.toString();
	}

	public boolean isEmpty() {
		return bEmpty;
	}

	/**
	 * @return true if this matches itype or this matches location
	 */
	public boolean matches(final ItemRecord item) {

		final short itype = item.getItype();
		final String location = item.getLocation();

		if (hItypes.contains(itype)) {
			return true;
		}

		// This check comes after the itype test, so a listed itype still matches an item that has
		// no location.
		if (location == null) {
			return false;
		}
		// An entry with "*" matches by prefix, so "ref*" accepts "reference"; any text after the
		// first "*" is ignored.
		for (String mItemLocation : hLocations) {
			if (mItemLocation.equals(location)) {
				return true;
			}
			if (mItemLocation.contains("*")) {
				String sMatch = mItemLocation.substring(0, mItemLocation.indexOf("*"));
				if (location.startsWith(sMatch)) {
					return true;
				}
			}
		}
		return false;
	}

} // class MItem
