package com.taltalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
	Keeps track of the toggle columns of a mode and the primary
	field of each toggle column.
***/
public class milillcolumnmanager implements Cloneable {
	//
	// Instance Data Members
	private Map m_ToggleColumns;
	private Map m_PrimaryColumns;
	//
	/***
		Our constructor.
	***/
	public milillcolumnmanager( ) {
		initializeToggleColumnMap();
		initializePrimaryColumnMap();
	}
	//
	/***
		Retrieve the so-named column list, returned as a List object
		containing a set of field IDs.
		@param nIndex	The column id (as an int).
		@return a List of field IDs identifying the columns for 
				this perspective.
	***/
	public List getToggleColumnList(int nIndex) {
		// Keys are the decimal text of the column number, so every method here looks up column 3
		// as "3".
		String sIndex = String.valueOf(nIndex);
		return (List)m_ToggleColumns.get(sIndex);
	}
	/***
		Add the specified field id to the retrieved column list.
		@param nIndex		The column index being used.
		@param sFieldId	The field ID to add to that column.
	***/
	public void addToggleColumn(int nIndex, String sFieldId) {
		addToggleColumn(nIndex, sFieldId, false);
	}
	/***
		Add the specified field id to the retrieved column list,
		indicating whether this is the primary field for this column.
		@param nIndex		The column index being used.
		@param sFieldId	The field ID to add to that column.
		@param bIsPrimary	true if this is the primary field for
									this column.
	***/
	public void addToggleColumn(int nIndex, String sFieldId, boolean bIsPrimary) {
		String sIndex = String.valueOf(nIndex);
		List list = (List)m_ToggleColumns.get(sIndex);
		if (list == null) {
			list = new ArrayList();
			m_ToggleColumns.put(sIndex, list);
		}
		// Field IDs are appended in call order with no duplicate check. Adding the same field
		// twice lists it twice.
		list.add(sFieldId);

		// A later primary for the same column replaces the earlier one.
		if (bIsPrimary)
			setPrimary(nIndex, sFieldId);
	}
	/***
		Define the primary field for a toggle column.
		@param nIndex		The column number.
		@param sFieldId	The field that is the primary field for
									this column.
	***/
	public void setPrimary(int nIndex, String sFieldId) {
		m_PrimaryColumns.put(String.valueOf(nIndex), sFieldId);
	}
	/***
		Returns true if the passed field is the primary field for
		the specified toggle column number.
		@param nIndex		The column index to check.
		@param sFieldId	The field to check for primary status.
		@return true if passed index is the primary field for the
						specified toggle column.  false otherwise.
	***/
	public boolean isPrimary(int nIndex, String sFieldId) {
		String sIndex = String.valueOf(nIndex);
		String sPrimary = (String)m_PrimaryColumns.get(sIndex);
		// Returns false when the column has no primary field set.
		if (sPrimary != null && sPrimary.equals(sFieldId))
			return true;
		else
			return false;
	}
	/***
		Returns true if the passed column number was defined as
		a toggle column. false otherwise.
		@param nIndex	The table column number.
		@return true if passed column number was defined as a
						toggle column.  false otherwise.
	***/
	public boolean isToggleColumn(int nIndex) {
		return m_ToggleColumns.containsKey(String.valueOf(nIndex));
	}
	/***
		Create the hash table to hold toggle column data.
	***/
	protected void initializeToggleColumnMap( ) {
		// The null checks keep an existing map if these hooks run again.
		if (m_ToggleColumns == null)
			m_ToggleColumns = new HashMap();
	}
	/***
		Create the hash table to hold primary column data.
	***/
	protected void initializePrimaryColumnMap( ) {
		if (m_PrimaryColumns == null)
			m_PrimaryColumns = new HashMap();
	}
	/**
	 * The HashMap copies are shallow, so each column's List is shared with the original. A field
	 * added to an existing column of one copy shows in the other. New columns and primary changes
	 * do not.
	 */
	public synchronized Object clone()	{
		milillcolumnmanager rule = null;
		try	{
			rule = (milillcolumnmanager)super.clone();
			if (rule.m_ToggleColumns != null) 
				rule.m_ToggleColumns = (Map)((HashMap)rule.m_ToggleColumns).clone();

			if (rule.m_PrimaryColumns != null) 
				rule.m_PrimaryColumns = (Map)((HashMap)rule.m_PrimaryColumns).clone();
		}
		catch( CloneNotSupportedException cns )
		{
		    // Cannot occur, since this class implements Cloneable. If it did, null would be
		    // returned.
		    cns.printStackTrace( );
		}
		return (Object)rule;
	}
}
