/*
 * Groups one function with the users assigned to it, those not assigned, and a count of the
 * assigned ones.
 */
package com.taltalix.iiiuser;

import com.taltalix.iiienv.Function;

import java.util.Collection;

public interface FunctionUserSummary {
    
    Function getFunction();
    
    Collection<BriefUser> getAssignedUsers();
    
    Collection<BriefUser> getUnAssignedUsers();
    
    Integer getAssignedUserCount();
}
