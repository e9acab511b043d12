/*
 * Carries a branch-address genrec entry: id, code, codeNum, display order, last-modified date and
 * the Branch itself. The Branch-based constructor, the id-only constructor and setBranch all set
 * id, codeNum and displayOrder from one id value. compareTo orders entries by displayOrder, so
 * sorting follows display order.
 */
package com.taltalix.genrec.braddr;

import com.taltalix.branch.Branch;
import com.taltalix.genrec.BraddrGenrecEntry;
import com.taltalix.genrec.GenrecType;

import java.util.Date;

public class ClientBraddrGenrecEntryImpl implements BraddrGenrecEntry, Comparable<Object>{

	private Long id;
	private String code;
	private int codeNum;
	private int displayOrder;
	private Date lastModified;
	private Branch branch;
	
	public ClientBraddrGenrecEntryImpl(BraddrGenrecEntry clientBraddrGenrecEntry) {
		
		this.id = clientBraddrGenrecEntry.getId();
		this.code = clientBraddrGenrecEntry.getCode();
		this.codeNum = clientBraddrGenrecEntry.getCodeNum();
		this.displayOrder = clientBraddrGenrecEntry.getDisplayOrder();
		this.lastModified = clientBraddrGenrecEntry.getLastModified();
		this.branch = clientBraddrGenrecEntry.getBranch();
		
	}
	
	public ClientBraddrGenrecEntryImpl(Long id, String code, int codeNum,
			int displayOrder, Date lastModified, Branch branch) {
		
		this.id = id;
		this.code = code;
		this.codeNum = codeNum;
		this.displayOrder = displayOrder;
		this.lastModified = lastModified;
		this.branch = branch;
	}
	
	public ClientBraddrGenrecEntryImpl(Branch branch, Date lastModified) {
		
		// Unboxing the branch's Long id throws NullPointerException when the id is null.
		long branchId = branch.getId();
		
		this.id = branchId;
		// No code is derived from the branch, so it stays null until setCode is called.
		this.code = null;
		this.codeNum = (int)branchId;
		this.displayOrder = (int)branchId;
		this.lastModified = lastModified;
		this.branch = branch;
	}
	
	public ClientBraddrGenrecEntryImpl(Long id) {
		
		this.id = id;
		this.code = null;
		// The id must be non-null; an id of 7 gives codeNum 7 and display order 7.
		this.codeNum = id.intValue();
		this.displayOrder = id.intValue();
		this.lastModified = null;
		this.branch = null;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setCodenum(int codenum) {
		this.codeNum = codenum;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	
	/**
	 * Also overwrites id, display order and codeNum from the branch id. Code and lastModified are
	 * left unchanged.
	 */
	public void setBranch(Branch branch) {
		this.branch = branch;
		this.id = branch.getId();
		this.displayOrder = branch.getId().intValue();
		this.codeNum = branch.getId().intValue();
	}

	public Branch getBranch() {
		return this.branch;
	}
	
	public String getCode() {
		return this.code;
	}

	public int getCodeNum() {
		return this.codeNum;
	}

	public int getDisplayOrder() {
		return this.displayOrder;
	}

	public Long getId() {
		return this.id;
	}

	public Date getLastModified() {
		return this.lastModified;
	}

	public GenrecType getType() {
		return GenrecType.BRADDR;
	}
	
	public int compareTo(Object obj) {

		// Comparing with any other type is rejected rather than ordered.
		if (!(obj instanceof ClientBraddrGenrecEntryImpl))
			throw new IllegalArgumentException("obj must be an instance of ClientBraddrGenrecEntryImpl");

		ClientBraddrGenrecEntryImpl braddrGenrecEntryImpl = (ClientBraddrGenrecEntryImpl)obj;

		// Only display order is compared, so two entries with equal display order compare as 0
		// even if their ids differ.
		return new Integer(this.getDisplayOrder()).compareTo(Integer.valueOf(braddrGenrecEntryImpl.getDisplayOrder()));
	}

}
