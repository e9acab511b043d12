package com.taltalix.iiiuser.stub;

import com.taltalix.iiienv.Function;
import com.taltalix.iiiuser.BriefUser;
import com.taltalix.iiiuser.FunctionUserSummary;

import java.util.Collection;

/**
 * Summary of one function's users. Unlike most stubs in this package it is not Serializable.
 */
public class FunctionUserSummaryStub implements FunctionUserSummary {
    protected Function function;

    protected Collection<BriefUser> assignedUsers;

    protected Collection<BriefUser> unAssignedUsers;

    /**
     * Held separately from assignedUsers and never computed from it, so it can differ from
     * assignedUsers.size().
     */
    protected Integer assignedUserCount;

	public FunctionUserSummaryStub() {
	}
	
	
	
	/**
	 * All four values are stored as given, nulls included. The collections are kept by reference,
	 * not copied.
	 */
	public FunctionUserSummaryStub(Function function,
			Collection<BriefUser> assignedUsers,
			Collection<BriefUser> unAssignedUsers, Integer assignedUserCount) {
		super();
		this.function = function;
		this.assignedUsers = assignedUsers;
		this.unAssignedUsers = unAssignedUsers;
		this.assignedUserCount = assignedUserCount;
	}



	/**
	 * @return the function
	 */
	public Function getFunction() {
		return function;
	}


	/**
	 * @return the assignedUsers
	 */
	public Collection<BriefUser> getAssignedUsers() {
		return assignedUsers;
	}


	/**
	 * @return the unAssignedUsers
	 */
	public Collection<BriefUser> getUnAssignedUsers() {
		return unAssignedUsers;
	}


	/**
	 * @return the assignedUserCount
	 */
	public Integer getAssignedUserCount() {
		return assignedUserCount;
	}



	/**
	 * @param function the function to set
	 */
	public void setFunction(Function function) {
		this.function = function;
	}



	/**
	 * @param assignedUsers the assignedUsers to set
	 */
	public void setAssignedUsers(Collection<BriefUser> assignedUsers) {
		this.assignedUsers = assignedUsers;
	}



	/**
	 * @param unAssignedUsers the unAssignedUsers to set
	 */
	public void setUnAssignedUsers(Collection<BriefUser> unAssignedUsers) {
		this.unAssignedUsers = unAssignedUsers;
	}



	/**
	 * @param assignedUserCount the assignedUserCount to set
	 */
	public void setAssignedUserCount(Integer assignedUserCount) {
		this.assignedUserCount = assignedUserCount;
	}
    
	
	
	
}
