/*
 * Plain holder implementing BriefUser, where each getter returns its protected field as stored, so
 * a field left unset reads as null. There are no setters or constructor arguments, so the values
 * must be written straight into the fields by subclasses or by code in the same package.
 */
package com.taltalix.iiiuser;

import java.util.Collection;

public class BriefUserBase implements BriefUser {
    
    protected String name;
    protected String fullName;
    protected String userGroupCode;
    protected Boolean independentUserGroup;
    protected String applicationCount;
    /**
     * The collection getters hand out these same references, so a caller that changes a returned
     * collection changes this object's state.
     */
    protected Collection<String> permissionCounts;
    protected Collection<String> workflowMenuNames;
    protected String locationGroupPortName;
    protected String accountingUnitName;
    protected String lastPasswordChangeGmtAsString;
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getFullName() {
        return fullName;
    }
    
    @Override
    public String getUserGroupCode() {
        return userGroupCode;
    }
    
    @Override
    public Boolean isIndependentUserGroup() {
        return independentUserGroup;
    }
    
    @Override
    public String getApplicationCount() {
        return applicationCount;
    }
    
    @Override
    public Collection<String> getPermissionCounts() {
        return permissionCounts;
    }
    
    @Override
    public Collection<String> getWorkflowMenuNames() {
        return workflowMenuNames;
    }
    
    @Override
    public String getLocationGroupPortName() {
        return locationGroupPortName;
    }
    
    @Override
    public String getAccountingUnitName() {
        return accountingUnitName;
    }
    
    @Override
    public String getLastPasswordChangeGmtAsString() {
        return lastPasswordChangeGmtAsString;
    }
    
    /**
     * Prints only name, fullName, userGroupCode and independentUserGroup, one per line after the
     * class name, and leaves the other six fields out. StringBuilder.append writes a null field as
     * the text null, so a fresh object prints every value as null.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(1000);
        buffer.append(this.getClass().getName());
        buffer.append(" {\n");
        
        buffer.append(" name = ");
        buffer.append(name);
        buffer.append("\n");

        buffer.append(" fullName = ");
        buffer.append(fullName);
        buffer.append("\n");
        
        buffer.append(" userGroupCode = ");
        buffer.append(userGroupCode);
        buffer.append("\n");
        
        buffer.append(" independentUserGroup = ");
        buffer.append(independentUserGroup);
        // The closing brace follows the last value with no newline between them, e.g. "
        // independentUserGroup = true}".
        buffer.append("}");
        
        return buffer.toString();
    }
}
