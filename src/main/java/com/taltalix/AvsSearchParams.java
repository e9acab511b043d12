/*
 * Holds one field's search settings and builds field-qualified query strings from them; the
 * optional record type is kept as an immutable one-element set.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class AvsSearchParams
{
	public AvsSearchParams(String sField, String sRank,
			String sPrepend, String sAppend, RecordType rectype, String sDispTags)
	{
		m_sField 	 = sField;
		m_sRank 	 = sRank;
		m_sPrepend   = sPrepend;
		m_sAppend 	 = sAppend;
		m_sDispTags  = sDispTags;
		if (rectype != null)
			m_rectypes = Collections.singleton(rectype); //set containing rectype
	}

	/**
	 * Drops sText's first character and prefixes the first character of m_sTags, so tag "#", field
	 * "ti", prepend "(", append ")" and text "xfoo" give "#ti:(foo)"; sText must be non-empty.
	 */
	public String getSearchString(String sText)
	{
		return m_sTags.charAt(0)+m_sField+":"+m_sPrepend+sText.substring(1)+m_sAppend;
	}

	public String getRank()
	{
		return m_sRank;
	}

	public String getDispTags()
	{
		return m_sDispTags;
	}

	/**
	 * Null when the constructor got no record type.
	 */
	public Set getRectypes()
	{
		return m_rectypes;
	}
	
	public String getRectypesString() {
		String sRectypes = "";
		// With no record type the result stays empty.
		if (m_rectypes != null)
			for (Iterator iter = m_rectypes.iterator(); iter.hasNext();)
				sRectypes += ((RecordType)iter.next()).getIdentifier();

		return sRectypes;
	}

	private String m_sField;
	private String m_sRank;
	private String m_sPrepend;
	private String m_sAppend;
	private String m_sDispTags;
	private Set m_rectypes;
	
	private static String m_sTags = (String)eo.getEO("avs_tag", "s", "");
}
