/*
 * Holds one user, the functions assigned and not assigned to that user, and an assigned-function
 * count, all set through the four-argument constructor or the setters. The getters return exactly
 * what was stored, with no null defaults and no copying, so a caller that shares a collection sees
 * later changes to it.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiienv.Function;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.UserFunctionSummary;

import java.util.Collection;

public class UserFunctionSummaryStub implements UserFunctionSummary {

    /**
     * Protected, so subclasses and classes in this package can change these fields without going
     * through the setters.
     */
    protected IIIUser user;
    protected Collection<Function> assignedFunctions;
    protected Collection<Function> unAssignedFunctions;
    /**
     * Stored on its own and never derived from assignedFunctions, so it matches that collection's
     * size only if the caller keeps the two in step.
     */
    protected Integer assignedFunctionCount;

    /**
     * Construct an empty summary.
     */
    public UserFunctionSummaryStub() {
    }

    /**
     * Construct a Summary by specifying the field values.
     * 
     * @param user
     * @param assignedFunctions
     * @param unAssignedFunctions
     * @param assignedFunctionCount
     * 
     */
    public UserFunctionSummaryStub(IIIUser user,
            Collection<Function> assignedFunctions,
            Collection<Function> unAssignedFunctions,
            Integer assignedFunctionCount) {

        // No null checks here: null collections or a null count pass straight through to the
        // getters.
        this.user = user;
        this.assignedFunctions = assignedFunctions;
        this.unAssignedFunctions = unAssignedFunctions;
        this.assignedFunctionCount = assignedFunctionCount;
    }

    public IIIUser getUser() {
        return this.user;
    }

    public Collection<Function> getAssignedFunctions() {
        return this.assignedFunctions;
    }

    public Collection<Function> getUnAssignedFunctions() {
        return this.unAssignedFunctions;
    }

    public Integer getAssignedFunctionCount() {
        return this.assignedFunctionCount;
    }

    public void setUser(IIIUser user) {
        this.user = user;
    }

    public void setAssignedFunctions(Collection<Function> assignedFunctions) {
        this.assignedFunctions = assignedFunctions;
    }

    public void setUnAssignedFunctions(Collection<Function> unAssignedFunctions) {
        this.unAssignedFunctions = unAssignedFunctions;
    }

    public void setAssignedFunctionCount(Integer assignedFunctionCount) {
        this.assignedFunctionCount = assignedFunctionCount;
    }
}
