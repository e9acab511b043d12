/*
 * Implements GenrecEntry by copying its six constructor arguments into protected fields, which
 * each getter returns as they are. Subclasses such as BraddrGenrecEntryStub extend it with more
 * data. lastModified keeps the caller's Date reference rather than a copy, so later changes to
 * that Date object show through getLastModified.
 */
package com.taltalix.genrec;

import java.util.Date;

public class GenrecEntryStub implements GenrecEntry {

	protected GenrecType type;
	protected Long id;
	protected String code;
	protected int codeNum;
	protected int displayOrder;
	protected Date lastModified;
	
	public GenrecEntryStub(GenrecType type, Long id, String code, int codeNum, int displayOrder, Date lastModified)
	{
		this.type = type;
		this.id = id;
		this.code = code;
		this.codeNum = codeNum;
		this.displayOrder = displayOrder;
		this.lastModified = lastModified;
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
		return this.type;
	}

}
