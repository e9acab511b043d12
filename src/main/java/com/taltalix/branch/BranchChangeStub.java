/*
 * Builds BranchChange values directly from constructor arguments.
 */
package com.taltalix.branch;

import java.util.Date;

public class BranchChangeStub extends BranchChangeBase
{

	public BranchChangeStub(Long id, int branchCodeNum, String description, Date changeTime) {
		super();
		super.id = id;
		super.branchCodeNum = branchCodeNum;
		super.description = description;
		super.changeTime = changeTime;
	}
	
	/**
	 * Only the id is set; the code number stays 0, and the description and change time stay null.
	 */
	public BranchChangeStub(Long id) {
		super();
		super.id = id;
	}
	
}
