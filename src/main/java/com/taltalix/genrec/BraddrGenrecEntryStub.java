/*
 * Holder for a braddr entry. The constructor fixes the type to BRADDR and passes the common fields
 * up, while the branch can still be replaced afterwards.
 */
package com.taltalix.genrec;

import com.taltalix.branch.Branch;

import java.util.Date;

public class BraddrGenrecEntryStub extends GenrecEntryStub implements
		BraddrGenrecEntry {

	protected Branch branch;

	public BraddrGenrecEntryStub(Long id, String code, int codeNum,
			int displayOrder, Date lastModified, Branch branch) {
		super(GenrecType.BRADDR, id, code, codeNum, displayOrder, lastModified);
		this.branch = branch;
	}

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public Branch getBranch() {
		return this.branch;
	}

}
