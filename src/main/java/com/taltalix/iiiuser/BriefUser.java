/*
 * Read-only summary of one user for listings: names, user group and whether it is independent,
 * counts, workflow menu names, location, accounting unit and last password change as text.
 */
package com.taltalix.iiiuser;

import java.util.Collection;

public interface BriefUser {
    
    String getName();
    String getFullName();
    String getUserGroupCode();
    Boolean isIndependentUserGroup();
    String getApplicationCount();
    Collection<String> getPermissionCounts();
    Collection<String> getWorkflowMenuNames();
    String getLocationGroupPortName();
    String getAccountingUnitName();
    String getLastPasswordChangeGmtAsString();
}
