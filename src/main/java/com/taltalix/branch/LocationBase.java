/*
 * Holds the state shared by locations: id, code, branch, branch code number, parent location
 * codes, type and public flags, optional format, audience and collection ids, and a requestable
 * flag. Most fields have no setter here, so subclasses such as LocationStub fill them when they
 * are built.
 */
package com.taltalix.branch;

import java.util.Collection;

public abstract class LocationBase implements Location {
	protected Long id;
	protected String code;
	protected Branch branch;
	protected int branchCodeNum;
	protected Collection<String>parentLocationCodes;
	protected boolean isCourseReservesType;
	protected boolean isILLType;
	protected boolean isInnReachType;
	protected boolean isPublic;
	protected Integer physicalFormatId;
	protected Integer targetAudienceId;
	protected Integer collectionId;
	/**
	 * Whether the location is requestable
	 */
	protected Boolean isRequestable;

	@Override
	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public Branch getBranch() {
		return branch;
	}

	/**
	 * Returns the stored branchCodeNum widened to a long, not the id of the branch object; for
	 * example, a code number of 7 gives 7L.
	 */
	public Long getBranchId() {
		return (long)branchCodeNum;
	}

    /**
     * Returns the first code the collection's iterator yields, which for a list is its first
     * element, or an empty string when the parent codes are null or empty.
     */
    public String getParentLocationCode() {
        //TODO more than one parent location
        if (parentLocationCodes != null && parentLocationCodes.size() > 0)
            return parentLocationCodes.iterator().next();
        else return "";
    }

    public Collection<String> getParentLocationCodes() {
	    return parentLocationCodes;
    }

	public int getBranchCodeNum() {
		return branchCodeNum;
	}

	public boolean isCourseReservesType() {
		return isCourseReservesType;
	}

	public boolean isILLType() {
		return isILLType;
	}

	public boolean isInnReachType() {
		return isInnReachType;
	}
	
	public boolean isPublic() {
		return isPublic;
	}

	public Integer getPhysicalFormatId() {
		return physicalFormatId;
	}
	public void setPhysicalFormatId(final Integer physicalFormatId){
		this.physicalFormatId = physicalFormatId;
	}
	public Integer getTargetAudienceId() {
		return targetAudienceId;
	}
	public void setTargetAudienceId(final Integer targetAudienceId){
		this.targetAudienceId = targetAudienceId;
	}
	public Integer getCollectionId() {
		return collectionId;
	}
	public void setCollectionId(final Integer collectionId){
		this.collectionId = collectionId;
	}

	@Override
	public Boolean isRequestable() {
		return isRequestable;
	}

	@Override
	public void setRequestable(Boolean isRequestable) {
		this.isRequestable = isRequestable;
	}
}
