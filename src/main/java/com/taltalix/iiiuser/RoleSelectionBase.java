/*
 * Holds one role's id, name, category code and category name plus the isRoleSelected and isIIIOnly
 * flags, exposed through read-only getters; the fields are protected with no setters here, so
 * values come from subclasses or same-package code, and toString prints each field on its own
 * line.
 */
package com.taltalix.iiiuser;

import java.io.Serializable;

public class RoleSelectionBase implements RoleSelection, Serializable {

	protected Integer roleId;

	protected String roleName;

	protected String roleCategoryCode;

	protected String roleCategoryName;

	protected Boolean isRoleSelected;

	protected Boolean isIIIOnly;

	public Integer getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleCategoryCode() {
		return roleCategoryCode;
	}

	public String getRoleCategoryName() {
		return roleCategoryName;
	}

	public Boolean getIsRoleSelected() {
		return isRoleSelected;
	}

	public Boolean isIIIOnly() {
		return isIIIOnly;
	}

	/**
	 * Calls toString() on roleId, isRoleSelected and isIIIOnly, so those three must be non-null or
	 * a NullPointerException is thrown; the three String fields simply print as "null" when unset.
	 */
	public String toString() {

		StringBuilder buffer = new StringBuilder(1000);
		buffer.append(this.getClass().getName());
		buffer.append(" {\n");
		buffer.append(" roleId = ");
		buffer.append(roleId.toString());
		buffer.append("\n");
		buffer.append(" roleName = ");
		buffer.append(roleName);
		buffer.append("\n");
		buffer.append(" roleCategoryCode = ");
		buffer.append(roleCategoryCode);
		buffer.append("\n");
		buffer.append(" roleCategoryName = ");
		buffer.append(roleCategoryName);
		buffer.append("\n");		
		buffer.append(" isRoleSelected = ");
		buffer.append(isRoleSelected.toString());
		buffer.append("\n");
		buffer.append(" isIIIOnly = ");
		buffer.append(isIIIOnly.toString());

		buffer.append("}");
		return buffer.toString();
	}

}
