package com.taltalix.bool;

import com.taltalix.record.RecordType;

/**
* Store info about boollistexp
*
*/
public class boollistexpinfo
{
	private String m_sName;
	private boollistexp m_List;
	private RecordType m_rectype;
	private boolean m_bTemplate = false;

	public boollistexpinfo()
	{
		this(null, null, (String)null, (RecordType)null);
	}

	public boollistexpinfo(String sName)
	{
		this(sName, null, (String)null, (RecordType)null);
	}

	public boollistexpinfo(String sName, boollistexp list)
	{
		this(sName, list, (String)null, (RecordType)null);
	}

	/**
	 * Create a listexpinfo template
	 *
	 * @param sName
	 * @param list
	 * @param bTemplate
	 *            true if is a template
	 */
	public boollistexpinfo(String sName, boollistexp list, boolean bTemplate)
	{
		this(sName, list, (String)null, (RecordType)null);
		m_bTemplate = bTemplate;
	}

	/**
	 * Create a listexpinfo template
	 *
	 * @param sName
	 * @param bTemplate
	 *            true if is a template
	 */
	public boollistexpinfo(String sName, boolean bTemplate)
	{
		this(sName, null, (String)null, (RecordType)null);
		m_bTemplate = bTemplate;
	}

	/**
	 * sRange is not stored. A null rectype becomes RecordType.BIB through setRecordType.
	 */
	public boollistexpinfo(String sName, boollistexp list, String sRange, RecordType rectype)
	{
		m_sName = sName;
		m_List = list;
		setRecordType(rectype);
	}

	public static boollistexpinfo newInstance(boollistexpinfo info)
	{
		// The boollistexp is shared with info, not copied.
		boollistexpinfo copy = new boollistexpinfo(info.getName(), // name
				info.getListExp(), // boollistexp
				"",
				info.getRecordType());
		copy.setTemplate(info.isTemplate()); // preserve template state
		return copy;
	}

	public String getName()
	{
		return m_sName;
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	public boollistexp getListExp()
	{
		return m_List;
	}

	/**
	 * @param list
	 */
	public void setListExp(boollistexp list)
	{
		m_List = list;
	}

	public RecordType getRecordType()
	{
		return m_rectype;
	}

	/**
	 * clears the record type to null
	 */
	public void clearRecordType()
	{
		// This is the only way to get a null record type, because setRecordType replaces null with
		// BIB.
		m_rectype = null;
	}

	/**
	 * sets to default recordtype if given recordtype is null
	 */
	public void setRecordType(RecordType rectype)
	{
		m_rectype = rectype != null ? rectype : RecordType.BIB;
	}

	public boolean isTemplate()
	{
		return m_bTemplate;
	}

	public void setTemplate(boolean b)
	{
		// Assigns only when the value changes. The end state is the same either way.
		if (isTemplate() != b)
			m_bTemplate = b;
	}

	public String toString()
	{
		return m_sName + ", listexp: " + m_List.toString() + ", template: " + m_bTemplate;
	}

	public Object clone()
	{
		boollistexpinfo listInfo = new boollistexpinfo(this.getName(), (boollistexp) this.getListExp().clone());
		// Assigned directly so that a cleared, null record type stays null instead of becoming
		// BIB.
		listInfo.m_rectype = m_rectype;
		listInfo.m_bTemplate = m_bTemplate;
		return listInfo;
	}
}
