/*
 * Holds the filter values chosen for a headings report and returns them through the CatmaintLimit
 * getters. Most members simply store and return what they are given; getFunctions splits stored
 * comma-joined codes, and setGroupStrings parses group codes into integers.
 */
package com.taltalix.headrpt;

import com.taltalix.catmaint.CatmaintLimit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class HeadingsLimit  implements CatmaintLimit {

	private Collection<Integer> m_lTypes;
	private Collection<String> m_lFunctions;
	private Collection<String> m_lLocations;
	private Collection<String> m_lUsers;

	private Collection<Integer> m_lGroups;
	private Date m_StartDate;
	private Date m_EndDate;
	private boolean m_bShowOnlyCatDate;


	public HeadingsLimit() {
		super();
	}

	public void setTypes(Collection<Integer> types) {
		m_lTypes = types;
	}

	public Collection<Integer> getTypes() {
		return m_lTypes;
	}

	public void setLocations(Collection<String> lLocations) {
		m_lLocations = lLocations;
	}

	public Collection<String> getLocations() {
		return m_lLocations;
	}

	public void setFunctions(Collection<String> lFunctions) {
		m_lFunctions = lFunctions;
	}

	/**
	 * Each stored string is split on commas and the empty pieces are dropped, so ["a,b", "c,"]
	 * gives [a, b, c]. setFunctions must have been called with a non-null collection first.
	 */
	public Collection<String> getFunctions() {
		Collection<String> expandedFunctions = new ArrayList<String>();
		for (String functions : m_lFunctions) {
			String[] funcs = functions.split(",");
			for (String func : funcs) {
				if (func.length() > 0) {
					expandedFunctions.add(func);
				}
			}
		}
		return expandedFunctions;
	}

	public void setUsers(Collection<String> lUsers) {
		m_lUsers = lUsers;
	}

	public Collection<String> getUsers() {
		return m_lUsers;
	}

	/**
	 * Group codes are given as strings and stored as integers
	 * */
	public void setGroupStrings(Collection<String> lGroups) {
		m_lGroups = new ArrayList<Integer>();
		for (String group : lGroups) {
			// A code that is not a whole number makes parseInt throw, and only the groups parsed
			// before it remain stored.
			m_lGroups.add( Integer.parseInt(group));
		}
	}
	public void setGroups(Collection<Integer> lGroups) {
		m_lGroups = lGroups;
	}
	public Collection<Integer> getGroups() {
		return m_lGroups;
	}

	public void setStartDate(Date cal) {
		m_StartDate = cal;
	}


	public void setEndDate(Date cal) {
		m_EndDate = cal;
	}


	public void setShowOnlyCatDate(boolean b) {
		m_bShowOnlyCatDate = b;
	}

	public boolean isShowOnlyCatDate() {
		return m_bShowOnlyCatDate;
	}


	public String toString() {
		// The dates and the CAT DATE flag are left out of this text.
		return "Types " + m_lTypes + " Locations " + m_lLocations + " Functions " + m_lFunctions + " Users "
			+ m_lUsers + " Groups " + m_lGroups;

	}

	/**
	 * The condition codes are the report types, so this is null when no type limit was set.
	 */
	public Collection<Integer> getConditionCodes() {
		return m_lTypes;
	}

	public Date getStart() {
		return m_StartDate;
	}

	public Date getEnd() {
		return m_EndDate;
	}

	/**
	 * Returns the same flag as isShowOnlyCatDate, under the name CatmaintLimit uses.
	 */
	public boolean isShowOnlyCatalogDate() {
		return m_bShowOnlyCatDate;
	}



}
