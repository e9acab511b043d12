/*
 * Mutable user summary built on BriefUserBase. The constructors and setters here assign fields
 * that this class does not declare, so those fields live in the base type, and this class only
 * adds ways to fill them. Each constructor fills one fixed subset of the fields and leaves the
 * rest as the base type initialises them. Setters can fill or replace any field afterwards, in any
 * order.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.BriefUserBase;

import java.io.Serializable;
import java.util.Collection;

public class BriefUserStub extends BriefUserBase implements Serializable {

	
	public BriefUserStub() {
		super();
	}

	/**
	 * Only the name and full name are set. The group code, the flag and the remaining fields keep
	 * the base type's initial values.
	 */
	public BriefUserStub(String name, String fullName) {
		super();
        this.name = name;
        this.fullName = fullName;		
	}

	public BriefUserStub(String name, String fullName, String userGroupCode, Boolean independentUserGroup) {
		super();
        this.name = name;
        this.fullName = fullName;		
        this.userGroupCode = userGroupCode;
        this.independentUserGroup = independentUserGroup;
	}

	/**
	 * Fills the location, accounting and password-change fields but not the application count or
	 * the two collections, which the constructor below fills instead. Beyond their first four
	 * arguments the two constructors set fields that do not overlap.
	 */
	public BriefUserStub(String name, String fullName, String userGroupCode,
			Boolean independentUserGroup, String locationGroupPortName,
			String accountingUnitName, String lastPasswordChangeGmtAsString) {
		super();
        this.name = name;
        this.fullName = fullName;		
        this.userGroupCode = userGroupCode;
        this.independentUserGroup = independentUserGroup;
        this.locationGroupPortName = locationGroupPortName;
        this.accountingUnitName = accountingUnitName;
        this.lastPasswordChangeGmtAsString = lastPasswordChangeGmtAsString;
	}

	/**
	 * The two collections are stored by reference, so later changes the caller makes to them show
	 * through this object.
	 */
	public BriefUserStub(String name, String fullName, String userGroupCode,
			Boolean independentUserGroup, String applicationCount,
			Collection<String> permissionCounts,
			Collection<String> workflowMenuNames) {
		super();
        this.name = name;
        this.fullName = fullName;		
        this.userGroupCode = userGroupCode;
        this.independentUserGroup = independentUserGroup;
        this.applicationCount = applicationCount;
        this.permissionCounts = permissionCounts;
        this.workflowMenuNames = workflowMenuNames;
	}

	public void setName(String name) {
        this.name = name;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUserGroupCode(String userGroupCode) {
        this.userGroupCode = userGroupCode;
    }

    public void setIndependentUserGroup(Boolean independentUserGroup) {
        this.independentUserGroup = independentUserGroup;
    }

    public void setApplicationCount(String applicationCount) {
        this.applicationCount = applicationCount;
    }

    public void setPermissionCounts(Collection<String> permissionCounts) {
        this.permissionCounts = permissionCounts;
    }
    
    public void setWorkflowMenuNames(Collection<String> workflowMenuNames) {
        this.workflowMenuNames = workflowMenuNames;
    }

	public void setLocationGroupPortName(String locationGroupPortName) {
		this.locationGroupPortName = locationGroupPortName;
	}

	public void setAccountingUnitName(String accountingUnitName) {
		this.accountingUnitName = accountingUnitName;
	}

	/**
	 * The time is kept as a string, with no parsing or format check here.
	 */
	public void setLastPasswordChangeGmtAsString(
			String lastPasswordChangeGmtAsString) {
		this.lastPasswordChangeGmtAsString = lastPasswordChangeGmtAsString;
	}
    
        
}
