package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.RoleSelectionBase;

/**
 * Bean class that provides information about a Role.
 * 
 */
public class RoleSelectionStub extends RoleSelectionBase {

    /**
     * Sets the ID for this role.
     * 
     * @param roleId
     *          ID for this role.
     */
    public void setRoleId(Integer roleId) {
        // RoleSelectionBase holds the fields; the stub adds setters for them. Each setter stores
        // its argument unchecked, null included.
        this.roleId = roleId;
    }

    /**
     * Sets the name.
     * 
     * @param roleName
     *          name for this role
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Sets the category code.
     * 
     * @param roleCategoryCode
     *          category code for this role
     */
    public void setRoleCategoryCode(String roleCategoryCode) {
        this.roleCategoryCode = roleCategoryCode;
    }

    /**
     * Sets the category name.
     * 
     * @param roleCategoryName
     *          category name for this role
     */
    public void setRoleCategoryName(String roleCategoryName) {
        this.roleCategoryName = roleCategoryName;
    }

    /**
     * Sets whether this role is selected.
     * 
     * @param isRoleSelected
     *          true if the role is selected to the user, false otherwise
     */
    public void setIsRoleSelected(Boolean isRoleSelected) {
        this.isRoleSelected = isRoleSelected;
    }

    /**
     * Sets whether this role is iii only.
     * 
     * @param isIIIOnly
     *          true if this role is iii only, false otherwise
     */
    public void setIIIOnly(Boolean isIIIOnly) {
        // The setter is named setIIIOnly, but the field it writes is isIIIOnly.
        this.isIIIOnly = isIIIOnly;
    }
}
