package com.taltalix.bool;

import com.taltalix.record2.RecordType;

import java.util.Locale;

public class LinkId
		extends FieldId
{
	public static LinkId newSoftLinkId(RecordType rectype, char tag)
	{
		return new LinkId(rectype, true, tag);
	}
	/**
	 * Lowercases the input and strips a leading "slk"; a bare "slk" maps to RESOURCE. Otherwise
	 * the remaining text, for example "b" from "SLKb", is looked up as a record type code. Text
	 * without the prefix is looked up whole.
	 */
	public static LinkId newSoftLinkId(String s)
	{
		s = s.toLowerCase(Locale.ENGLISH);
		if (s.startsWith("slk"))
		{
			s = s.substring(3);
			if (s == null || s.equals(""))
			{
				return new LinkId(RecordType.RESOURCE, true);
			}
		}
		RecordType rt = RecordType.getByCodeString(s);
		return new LinkId(rt, true);
	}
	
	private LinkId(RecordType rectype, boolean slk, char tag)
	{
		m_oRecordType = rectype;
		softlink = slk;
		this.tag = tag;
	}
	private LinkId(RecordType rectype, boolean slk)
	{
		m_oRecordType = rectype;
		softlink = slk;
	}
	public LinkId(RecordType oRecordType)
	{
		m_oRecordType = oRecordType;
	}
	
	public RecordType getRecordType ()
	{
		return m_oRecordType;
	}
	
	public char getVar_tag()
	{
		return tag;
	}
	public boolean isSoftlink()
	{
		return softlink;
	}
	
	public String toString()
	{
		return m_oRecordType.toString();
	}
	
	private RecordType m_oRecordType;
	private boolean softlink;
	private char tag;
}
