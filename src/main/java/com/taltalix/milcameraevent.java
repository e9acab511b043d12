/*
 * Carries an integer kind code from its source, optionally with a data object and record-number
 * and picture-type strings; after the two-argument constructor those three getters return null.
 */
package com.taltalix;

import java.util.EventObject;

public class milcameraevent extends EventObject
{
	protected int id;
	protected Object m_Data = null; // stores the actual data
	protected String m_sRecnum; //used for album picture save
	protected String m_sPictype; //used to distinguish pictures within one form

	public static final int SAVEPICTURE = 1;
	public static final int PICTURETAKEN = 2;
	public static final int SAVESIGNATURE = 3;
		
	public milcameraevent(Object source, int id)
	{
		super(source);

		this.id = id;			
	}
	
	/**
	 * Chains to the two-argument constructor, so source and id are set the same way in both.
	 */
	public milcameraevent(Object source, int id, Object data, String sRecnum, String sPictype)
	{
		this(source, id);

		m_Data = data;			
		m_sRecnum = sRecnum;
		m_sPictype = sPictype;
	}

	public int getID()
	{
		return this.id;			
	}
	public String getRecnum()
	{
		return this.m_sRecnum;			
	}
	public String getPictype()
	{
		return this.m_sPictype;			
	}

	public Object getData()
	{
		return this.m_Data;			
	}
    public void prepareForGc() {	  
    }
	
}
