/*
 * Parses a MARC field spec into a three-character tag, optional indicators and optional subfields.
 * Given "24510;ab;", the tag part is "24510", giving tag "245", ind1 "1" and ind2 "0", with
 * subfields "ab" after the trailing ';' is dropped.
 */
package com.taltalix.bool;

import org.apache.log4j.Logger;

public class MarcTagId extends FieldId
{
	private static Logger logger = Logger.getLogger(MarcTagId.class);

	public MarcTagId (String sValue)
	{
		// A '|' separator takes precedence over ';'. The trailing ';' is removed under either
		// separator, so "245|ab;" also yields "ab".
		int nSubField = sValue.indexOf("|");
		if (nSubField < 0)
		  nSubField = sValue.indexOf(";");
		String sTag = "";
		if (nSubField >= 0)
		{
			sTag = sValue.substring(0, nSubField);
			if (sValue.endsWith(";"))
				m_sSubfields = sValue.substring(nSubField + 1, sValue.length() - 1);
			else
				m_sSubfields = sValue.substring(nSubField + 1);
		}
		else
		{
		  sTag = sValue;
		}
		// Characters past the fifth are ignored. A four-character tag part such as "2451" gets
		// ind2 " ". A tag part of three or fewer characters leaves both indicators null.
		if (sTag.length() > 3)
		{
			m_sTag = sTag.substring(0, 3);
			m_sInd1 = sTag.substring(3, 4);
			if (sTag.length() > 4)
			{
				m_sInd2 = sTag.substring(4, 5);
			}
			else
			{
				m_sInd2 = " ";
			}
		}
		else
		{
			m_sTag = sTag;
		}
	}

	public String getTag()
	{
		return m_sTag;
	}
	public String getSubfields()
	{
		return m_sSubfields;
	}
	public boolean hasSubfield()
	{
		return m_sSubfields != null;
	}
	public boolean hasInd1()
	{
		return m_sInd1 != null;
	}
	public boolean hasInd2()
	{
		return m_sInd2 != null;
	}
	public String getInd1()
	{
		return m_sInd1;
	}
	public String getInd2()
	{
		return m_sInd2;
	}
	/**
	 * Always writes the ';' form and leaves out the indicators, so "24510|ab" prints as
	 * "!245;ab;".
	 */
	public String toString()
	{
		if (m_sSubfields != null)
		{
			return "!" + m_sTag + ";" + m_sSubfields + ";";
		}
		else
		{
		  return "!" + m_sTag;
		}
	}

	public boolean isErmHolding()
	{
		return m_bErmHolding;
	}
	public void setErmHolding(boolean b)
	{
		m_bErmHolding = b;
	}

	private String m_sTag;
	private String m_sInd1 = null;
	private String m_sInd2 = null;
	private String m_sSubfields = null;
	private boolean m_bErmHolding = false;
}
