/*
 * Concrete location built either fully, from ids, names, codes, flags and optional ids, or from a
 * code alone. It keeps names as a map from language code to name, and its branch getters read
 * through the Branch object instead of the base fields. The full constructor builds that Branch
 * from the resolved branch code number; the code-only constructor leaves branch, names and parent
 * codes null.
 */
package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/* A stub object for Locations */

public class LocationStub extends LocationBase implements Serializable {
	
	static final Logger logger = Logger.getLogger( LocationBase.class );
	private Map<String, String> names;
	
	/**
	 * The code must not be null since it is trimmed, and branchId must not be null when
	 * branchCodeNum is -1; for example, branchId 12 with branchCodeNum -1 stores 12 and builds
	 * BranchStub(12). A non-empty parentLocationCodes collection is kept as given and takes
	 * precedence over parentLocationCode; otherwise a non-empty single code becomes a one-element
	 * list, and with neither the parent codes stay null.
	 */
	public LocationStub(Long id, Map<String, String> names, String code, Long branchId,int branchCodeNum,
			String parentLocationCode,Collection<String> parentLocationCodes, boolean isCourseReserve, boolean isILLType, 
			boolean isInnReachType, boolean isPublic, Integer physicalFormatId, Integer targetAudienceId, Integer collectionId) {
		
		this.id = id;
		
		// Fall back to branchId when no branchCodeNum (-1) is given
		this.branchCodeNum = (branchCodeNum != -1 ? branchCodeNum : branchId.intValue());
		
		this.names = names;
		this.code = code.trim();
        if (parentLocationCodes != null && parentLocationCodes.size() > 0) {
            this.parentLocationCodes = parentLocationCodes;
        }
        else if (parentLocationCode!=null && !parentLocationCode.equals("")) {
            this.parentLocationCodes = new ArrayList<String>();
            this.parentLocationCodes.add(parentLocationCode);
        }
        this.isCourseReservesType = isCourseReserve;
        this.isILLType = isILLType;
		this.isInnReachType = isInnReachType;
		this.isPublic = isPublic;
        this.branch = new BranchStub(this.branchCodeNum);
        this.targetAudienceId = targetAudienceId;
        this.physicalFormatId = physicalFormatId;
        this.collectionId = collectionId;
	}
	
	public LocationStub(String sCode) {
		this.code = sCode;
	}
	
	public Map<String, String> getNames() {
		return this.names;
	}

	public String getName(IIILanguage lang) {
		return this.names.get(lang.getCode());
	}
	
	/**
	 * Merges into the current map instead of replacing it, so the stub must already have a names
	 * map.
	 */
	public void setNames(Map<String, String> names) {
		this.names.putAll(names);
	}
	
	public void setName(IIILanguage lang, String name) {
		this.names.put(lang.getCode(), name);
	}
    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public void setCode(String code) {
        this.code = code;
    }
    /**
     * Both branch getters ask the Branch object, so after setBranch they follow the new branch
     * rather than the number given to the constructor, and they need a branch to be set.
     */
    public Long getBranchId() {
    	return this.branch.getId();
    }
    
	public int getBranchCodeNum() {
		return this.branch.getCodeNum();
	}

	public boolean isCourseReservesType() {
		return isCourseReservesType;
	}

	public void setCourseReservesType(boolean type) {
		this.isCourseReservesType = type;
	}

	public boolean isILLType() {
		return isILLType;
	}

	public void setILLType(boolean type) {
		this.isILLType = type;
	}

	public boolean isInnReachType() {
		return isInnReachType;
	}

	public void setInnReachType(boolean type) {
		this.isInnReachType = type;
	}
	
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	
	public Integer getPhysicalFormatId() {
		return physicalFormatId;
	}

	public void setPhysicalFormatId(Integer physicalFormatId){
		this.physicalFormatId = physicalFormatId;
	}

	public Integer getTargetAudienceId() {
		return targetAudienceId;
	}
	
	public void setTargetAudienceId(Integer targetAudienceId){
		this.targetAudienceId = targetAudienceId;
	}
	
	public Integer getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(Integer collectionId) {
		this.collectionId = collectionId;
	}
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("codeNum:");
		sb.append(this.id);
		sb.append(", code:");
		sb.append(this.code);
		sb.append(", parents:");
		sb.append(this.getParentLocationCodes());
		return sb.toString();
	}
}
