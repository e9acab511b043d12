/*
 * Holds an agency code number and its location group port numbers in memory as a plain AgencyMap
 * implementation.
 */
package com.taltalix.branch;

import java.util.ArrayList;
import java.util.Collection;

public class AgencyMapStub implements AgencyMap
{

	/**
	 * -1 and null are what the no-argument constructor leaves in place.
	 */
	private int agencyCodeNum = -1;
	private Collection<Integer> locationGroupPortNumbers = null;
	
	public AgencyMapStub() {
		super();
	}
	
	public AgencyMapStub(int agencyCodeNum, Collection<Integer> locationGroupPortNumbers) {
		this.agencyCodeNum = agencyCodeNum;
		// The constructor copies the given collection, so later changes to the caller's collection
		// do not reach this map. A null collection stays null.
		if (locationGroupPortNumbers != null)
		{
			this.locationGroupPortNumbers = new ArrayList<Integer>(locationGroupPortNumbers.size());
			this.locationGroupPortNumbers.addAll(locationGroupPortNumbers);
		}
	}
	
	@Override
	public int getAgencyCodeNum() {
		return agencyCodeNum;
	}

	@Override
	public void setAgencyCodeNum(int agencyCodeNum) {
		this.agencyCodeNum = agencyCodeNum;
	}

	@Override
	public Collection<Integer> getLocationGroupPortNumbers() {
		return locationGroupPortNumbers;
	}

	@Override
	public void setLocationGroupPortNumbers(Collection<Integer> locationGroupPortNumbers) {
		// Unlike the constructor, this setter keeps the caller's collection itself, and the getter
		// returns the stored collection directly.
		this.locationGroupPortNumbers = locationGroupPortNumbers;
	}

}
