/*
 * Defines the two record operations, READ and WRITE; the private constructor keeps them the only
 * instances, so callers can compare them by identity.
 */
package com.taltalix.common.record;

/**
 * Operations of Records involving locking, etc.
 */
public class RecordOp
{
	public static final RecordOp READ = new RecordOp("r", "READ");
	public static final RecordOp WRITE = new RecordOp("w", "WRITE");

	//~ CLASS DATA ///////////////////////////////////////////////////////

	private String code;
	private String desc;

	//~ CONSTRUCTORS /////////////////////////////////////////////////////

	private RecordOp(String code, String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	//~ METHODS //////////////////////////////////////////////////////////

	public String getPresentationName()
	{
		return desc;
	}

	/**
	 * Gives the short code, such as r or w.
	 */
	public String toString()
	{
		return code;
	}
}
