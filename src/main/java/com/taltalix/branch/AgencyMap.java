package com.taltalix.branch;

import java.util.Collection;

/**
 * This interface corresponds to a document in the circ+ database. The AgencyMap(s)
 * are a set of matching 11299 (agency code number) and 11300 (location group port numbers)
 * indicators that are used to assign links to records for remote sites.
 *
 */
public interface AgencyMap
{
	/**
	 * 11299
	 * @return the agency code number - This number will be unique
	 */
	public int getAgencyCodeNum();
	
	/**
	 * 11299
	 * @param agencyCodeNum
	 * @throws IllegalArgumentException if stored in circDB
	 * @throws NurseryAccessException on DB error
	 */
	public void setAgencyCodeNum(int agencyCodeNum);
	
	/**
	 * 11300
	 */
	public Collection<Integer> getLocationGroupPortNumbers();
	
	/**
	 * Replaces the port numbers paired with this map's agency code number.
	 */
	public void setLocationGroupPortNumbers(Collection<Integer> locationGroupPortNumbers);

}
