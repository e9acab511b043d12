/*
 * Plain value holder for a LocationHierarchy, filled by one constructor that takes every value in
 * the order of the interface getters. Only the physical format, target audience and collection ids
 * have setters. Unlike in LocationBase, these three ids are primitive ints, so they can never be
 * null.
 */
package com.taltalix.branch;

import java.util.Map;

public class LocationHierarchyStub implements LocationHierarchy {
	/**
	 * Fields have package access, so other classes in this package can read or overwrite them
	 * directly.
	 */
	String locationCode;
	Map<String, String> locationDesc;
	int branchCodeNum;
	String branchLocationCode;
	int locationGroupNum;
	int agencyCodeNum;
	int physicalFormatId;
	int targetAudienceId;
	int collectionId;
	
	@Override
	public String getLocationCode() {
		return this.locationCode;
	}

	@Override
	public Map<String, String> getLocationDesc() {
		return this.locationDesc;
	}

	@Override
	public int getBranchCodeNum() {
		return this.branchCodeNum;
	}

	@Override
	public String getBranchLocationCode() {
		return this.branchLocationCode;
	}

	@Override
	public int getLocationGroupNum() {
		return this.locationGroupNum;
	}

	@Override
	public int getAgencyCodeNum() {
		return this.agencyCodeNum;
	}

	@Override
	public int getPhysicalFormatId() {
		return physicalFormatId;
	}
	public void setPhysicalFormatId(final int physicalFormatId){
		this.physicalFormatId = physicalFormatId;
	}
	@Override
	public int getTargetAudienceId() {
		return targetAudienceId;
	}
	public void setTargetAudienceId(final int targetAudienceId) {
		this.targetAudienceId = targetAudienceId;
	}
	@Override
	public int getCollectionId() {
		return collectionId;
	}
	public void setCollectionId(final int collectionId) {
		this.collectionId = collectionId;
	}

	/**
	 * The description map is stored as given, not copied, so later changes the caller makes to it
	 * show through getLocationDesc.
	 */
	public LocationHierarchyStub(String locationCode, Map<String, String> locationDesc, 
			int branchCodeNum, String branchLocationCode, int locationGroupNum, int agencyCodeNum, int physicalFormatId, int targetAudienceId, int collectionId){
		this.locationCode = locationCode;
		this.locationDesc = locationDesc;
		this.branchCodeNum = branchCodeNum;
		this.branchLocationCode = branchLocationCode;
		this.locationGroupNum = locationGroupNum;
		this.agencyCodeNum = agencyCodeNum;
		this.physicalFormatId = physicalFormatId;
		this.targetAudienceId = targetAudienceId;
		this.collectionId = collectionId;
	}
}
