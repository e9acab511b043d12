package com.taltalix.branch;

import java.util.Date;

/**
 * One recorded change, with its own id, tied to a branch by code number rather than by Branch
 * object.
 */
public interface BranchChange
{

	/**
	 * Get the unique id of this change.
	 *
	 * @return id
	 */
	public Long getId();

	/**
	 * Get the branch code number for which this is a change
	 * @return the branch code number
	 */
	public int getBranchCodeNum();

	/**
	 * Get the human-readable description of the change
	 * @return the human readable description
	 */
	public String getDescription();

	/**
	 * Get the time at which the change was made
	 * @return the time at which the change was made
	 */
	public Date getChangeTime();

}
