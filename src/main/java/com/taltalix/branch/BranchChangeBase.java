/*
 * Exposes one branch change read-only through protected fields that subclasses assign; nothing
 * here checks them or sets defaults.
 */
package com.taltalix.branch;

import java.util.Date;

public abstract class BranchChangeBase implements BranchChange {

	protected Long id;
	protected int branchCodeNum;
	protected String description;
	protected Date changeTime;

	@Override
	public Long getId()
	{
		return id;
	}

	@Override
	public int getBranchCodeNum()
	{
		return branchCodeNum;
	}
	
	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public Date getChangeTime()
	{
		return changeTime;
	}

}
