/*
 * Pairs each outcome with a numeric code and a text description. At class load a static map is
 * built from every constant so that a raw code can be turned back into its constant. The codes
 * fall into bands: 0–8 for content results, 101 and 201 for system results, and 1001–1004 for
 * successes.
 */
package com.taltalix.record2.symposia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ContentProErrorCode contains all the error code that
 * generated from content pro middle tier or above
 */

public enum ContentProErrorCode implements Serializable
{

	NOERROR(0, "all successful return"), 
	SLIDE_NOT_EXIST 	(1, "the slide show does not exist"),
	BLOB_NOT_EXIST 		(2, "the blob in the slide does not exist"),
	BLOB_ALREADY_EXIST  (3, "the blob is in the slide show already"),
	SLIDE_ALREADY_EXIST (4, "the same name slide show already exist"),
	DIGITAL_RECORD_NOT_EXIST (5, "the digital record does not exist"), 
	DIGITAL_RECORD_PASSWORDED (6, "the digital record is password protected"), 
	DIGITAL_NO_ITEM_SELECTED (7, "user doesn't select any item"), 
	NO_ITEN_TO_ADD (8, "nothing to be added"), 
	// system return code
	DATABASE_ERROR (101, "generic database error"), 
	
	NO_SYMPOSIA_MANAGER_ERROR (201, "generic database error"), 
	
	// success 
	ADD_TO_SLIDESHOW_NO_ERROR (1001, "no error while submit item to slide show"),
	CREATE_SLIDESHOW_NO_ERROR (1002, "no error while submit item to slide show"),
	DELETE_SLIDESHOW_NO_ERROR (1003, "no error while submit item to slide show"),
	EDIT_SLIDESHOW_NO_ERROR   (1004, "no error while submit item to slide show");

	/**
	 * Filled in the static block below, which runs after all constants exist. If two constants
	 * ever shared a code, the later one in declaration order would win.
	 */
	private static final Map<Integer, ContentProErrorCode> BY_CODE = new HashMap<Integer, ContentProErrorCode>();
	static
	{
		ContentProErrorCode[] allCodes = ContentProErrorCode.values();
		for (ContentProErrorCode code : allCodes)
		{
			BY_CODE.put(code.getCode(), code);
		}
	}

	private int m_code;
	private String m_sDesc;

	ContentProErrorCode(int code, String desc)
	{
		this.m_code = code;
		this.m_sDesc = desc;
	}

	/**
	 * Looks up the map, so getByCode(101) gives DATABASE_ERROR, and a number with no constant,
	 * such as 9, gives null.
	 */
	public static ContentProErrorCode getByCode(int code)
	{
		return BY_CODE.get(code);
	}

	public int getCode()
	{
		return m_code;
	}

	public String getDesc()
	{
		return m_sDesc;
	}

	@Override
	public String toString()
	{
		// Returns the description rather than the constant name, so string concatenation shows the
		// text.
		return getDesc();
	}
}
