package com.taltalix.iiiuser;

import com.taltalix.iiienv.Function;

import java.util.Collection;

/**
 * A collection of functions assigned or unassigned to a specific user.
 */
public interface UserFunctionSummary {

    /**
     * Returns the user for which the summary was run.
     */
    IIIUser getUser();

    /**
     * Returns a collection of functions that are assigned to the user.
     */
    Collection<Function> getAssignedFunctions();

    /**
     * Returns a collection of functions that are not assigned to the user.
     */
    Collection<Function> getUnAssignedFunctions();

    /**
     * Returns the number of assigned functions.
     */
    Integer getAssignedFunctionCount();

}
