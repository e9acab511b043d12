/*
 * Holds the definition of one statistics report row: its kind, its field, section and agency
 * numbers, and the label text shown for it. Several setters derive the label as a side effect by
 * looking it up in fixflds, StatScat or milstring, so whichever of those setters runs last decides
 * m_sRowText.
 */
package com.taltalix.statistics;

import com.taltalix.fixflds;
import com.taltalix.milstring;

import java.util.Vector;

public class StatReportLine 
{
	private boolean 	m_bIsFixedFld;
	private String		m_sRowText;
	private int			m_iFixedFld;
	private String		m_sFixedFldNum;
	private int			m_iScatSection;
	private int			m_iAgency;
	private int			m_idColumn;
	private boolean		m_bIsXTabMoney;
	private boolean		m_bIsAllFields;
	private boolean		m_bIsCollection;
	
	public StatReportLine()
	{
		m_sRowText = "";
		// A new row defaults to a fixed-field row with agency 0 and empty label text.
		m_bIsFixedFld = true;
		m_sFixedFldNum = "";
		m_iFixedFld = 0;
		m_iAgency = 0;
	}
	
	public void set_bIsFixedFld(boolean bIsFixedFld)
	{
		m_bIsFixedFld = bIsFixedFld;
	}
	
	public void set_sRowText(String sRowText)
	{
		m_sRowText = sRowText;
	}
	
	public void set_iFixedFld(int iFixedFld)
	{
		m_iFixedFld = iFixedFld;
		fixflds	oFF;
		
		m_sFixedFldNum = "";
		// Single digits are padded to two characters, so 7 becomes "07" while 12 stays "12"; the
		// padded string is the key passed to fixflds.getName.
		m_sFixedFldNum = String.valueOf(iFixedFld);
		
		// Pad the field number to two digits
		if(m_sFixedFldNum.length() == 1)
			m_sFixedFldNum = "0" + m_sFixedFldNum;

		oFF = fixflds.getInstance();
		m_sRowText = oFF.getName(m_sFixedFldNum);
	}
	
	public void set_iScatSection(int iScatSection, boolean bSetRowText, int idScat)
	{
		m_iScatSection = iScatSection;
		if(bSetRowText)
		{
			Vector	vSection;
			StatScat oScat = StatScat.getInstance();
			
			// iScatSection counts from 1, so section 3 reads element 2; a missing table, or one
			// with fewer sections than requested, gives a placeholder label instead.
			vSection = oScat.getScatSections(idScat);
			if(vSection == null  ||  vSection.size() < iScatSection)
				m_sRowText = "No sections in tbl " + idScat;
			else
			{
				m_sRowText = (String)vSection.elementAt(iScatSection - 1);
				// m_iAgency starts at 0, so the suffix appears unless a negative agency was set;
				// set_iAgency has to be called first for its value to show here.
				if (m_iAgency >= 0)
					m_sRowText = m_sRowText + " (" + m_iAgency + ")";
			}
		}
	}
	
	public void set_iAgency(int iAgency)
	{
		m_iAgency = iAgency;
	}
	
	public void set_idColumn(int id) 
	{
		m_idColumn = id;
	}
	
	public void set_bIsXTabMoney(boolean b)
	{
		m_bIsXTabMoney = b;
	}
	
	public void set_bAllFields(boolean b)
	{
		m_bIsAllFields = b;
		// The label is replaced whatever value b has.
		m_sRowText = milstring.getInstance().getString("All Fields");
	}
	
	public void set_bIsCollection(boolean bIsCollection)
	{
		m_bIsCollection = bIsCollection;
		m_sRowText = milstring.getInstance().getString("Collection Development");
	}
	
	public boolean get_bIsFixedFld()
	{
		return m_bIsFixedFld;
	}
	
	public String get_sRowText()
	{
		return m_sRowText;
	}
	
	public int get_iFixedFld()
	{
		return m_iFixedFld;
	}
	
	public int get_iScatSection()
	{
		return m_iScatSection;
	}
	
	public int get_iAgency()
	{
		return m_iAgency;
	}
	
	public int get_idColumn() {
		return m_idColumn;
	}
	
	public boolean get_bIsXTabMoney()
	{
		return m_bIsXTabMoney;
	}
	
	public boolean isAllFields()
	{
		return m_bIsAllFields;
	}
	
	public boolean isCollection()
	{
		return m_bIsCollection;
	}
}
