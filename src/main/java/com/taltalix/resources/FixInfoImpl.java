/*
 * Parses one '|'-separated line from fixfld or ndxfixfld into the attributes of a fix field.
 * Parsing stops at the first missing column, so every later attribute keeps its default. For NDX
 * lines it also records the record types the field belongs to. addRecordType merges the types of
 * another NDX entry with the same number into this one, and validForType checks against that
 * merged list.
 */
package com.taltalix.resources;

import com.taltalix.record.RecordType;

import java.io.Serializable;

/**
 * The default implementation of FieldsResource.FixInfo.
 */
public class FixInfoImpl implements FieldsResource.FixInfo, Serializable
{
	/** The field information for field definitions. */
	private String m_sFixnum = "";
	private String m_sName = "";
	/**
	 * Stays -1 when the offset column is missing or not a number.
	 */
	private int m_nOffset = -1;
	private int m_nValidity = 0;
	/**
	 * A value of 0 means no tag. On NDX lines it starts as the record type's tag, and a non-empty
	 * tag column later in the line overrides it.
	 */
	private char m_cTag = 0;
	private char m_cType = 0;
	private int m_nDivision = 0;
	private String m_sLongName = "";
	
	private boolean m_bNdx;
	/**
	 * Null for non-NDX lines. For NDX lines it starts with one entry and grows through
	 * addRecordType.
	 */
	private RecordType [] m_NDXTypes;
	private int m_nNDXLen = 0;
	
	public static FixInfoImpl createInfo(String sLine)
	{
		FixInfoImpl info = new FixInfoImpl();
		info.initialize(sLine, false);
		return info;
	}
	
	public static FixInfoImpl createNDXInfo(String sLine)
	{
		FixInfoImpl info = new FixInfoImpl();
		info.initialize(sLine, true);
		return info;
	}
	
	/**
	 * Parses a '|' separated line of fix field information.
	 *
	 * @param sLine The downloaded line.
	 * @param isNDX True when the line comes from ndxfixfld.
	 */
	protected void initialize(String sLine, boolean isNDX)
	{
		m_bNdx = isNDX;
		
		int index = 0;
		// The bar is escaped because split takes a regular expression. String.split drops trailing
		// empty strings, so empty columns at the end count as missing.
		String[] tokens = sLine.split("\\|");
		
		// Each guard like this returns early on a short line, leaving the remaining fields at
		// their initial values.
		if (!(index < tokens.length)) return;
		m_sFixnum = tokens[index++];
		
		if (!(index < tokens.length)) return;
		m_sName = tokens[index++];
		m_sLongName = m_sName;
		
		// NDX lines carry three extra columns after the name: record type identifier, type
		// character and NDX length. The columns shared with fixfld lines follow these.
		if (m_bNdx)
		{
			if (!(index < tokens.length)) return;
			String token = tokens[index++];
			RecordType rectype = RecordType.getRecordType(token);
			m_NDXTypes = new RecordType[]{rectype};
			m_cTag = rectype.getTag();
			
			if (index < tokens.length)
			{
				token = tokens[index++];
				if (token.length() > 0)
				{
					m_cType = token.charAt(0);
				}
			}
			if (index < tokens.length)
			{
				// A non-numeric length leaves 0 but still uses up the column, so the next column
				// is read as the offset.
				try {m_nNDXLen = Integer.parseInt(tokens[index++]);} catch (NumberFormatException e) { };
			}
		}
		
		if (!(index < tokens.length)) return;
		try {m_nOffset = Integer.parseInt(tokens[index++]);} catch (NumberFormatException e) { };
		
		if (!(index < tokens.length)) return;
		try {m_nValidity = Integer.parseInt(tokens[index++]);} catch (NumberFormatException e) { };
		
		if (!(index < tokens.length)) return;
		// On NDX lines this can replace the tag taken from the record type. The type column below
		// can likewise replace the NDX type read earlier.
		String token = tokens[index++];
		if (token.length() > 0)
		{
			m_cTag = token.charAt(0);
		}
		
		if (!(index < tokens.length)) return;
		token = tokens[index++];
		if (token.length() > 0)
		{
			m_cType = token.charAt(0);
		}
		
		if (!(index < tokens.length)) return;
		try {m_nDivision = Integer.parseInt(tokens[index++]);} catch (NumberFormatException e) { };
		
		// skip the unused column
		if (!(index < tokens.length)) return;
		// This column is stepped over without being read.
		index++;
		
		if (!(index < tokens.length)) return;
		// Replaces the copy of the short name made earlier, so getName returns the short name when
		// this column is absent.
		m_sLongName = tokens[index++];
	}
	
	public String getNum()
	{
		return m_sFixnum;
	}
	public String getName()
	{
		return m_sLongName;
	}
	public String getShortName()
	{
		return m_sName;
	}
	public char getTag()
	{
		return m_cTag;
	}
	public int getOffset()
	{
		return m_nOffset;
	}
	public char getType()
	{
		return m_cType;
	}
	public int getValidity()
	{
		return m_nValidity;
	}
	public int getDivision()
	{
		return m_nDivision;
	}
	public boolean isNDX()
	{
		return m_bNdx;
	}
	public int getNDXLength()
	{
		return m_nNDXLen;
	}
	/**
	 * Always false for non-NDX entries, because they have no record type array.
	 */
	public boolean validForType(RecordType rectype)
	{
		if (m_NDXTypes == null)
		{
			return false;
		}
		else
		{
			for (int i=0; i<m_NDXTypes.length; i++)
			{
				if (m_NDXTypes[i] == rectype)
				{
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * Appends the other entry's record types after this entry's and keeps duplicates, so [A]
	 * merged with [B] gives [A,B]. Nothing changes when either side has no types.
	 */
	protected void addRecordType(FixInfoImpl info)
	{
		RecordType [] newTypes = info.m_NDXTypes;
		if (m_NDXTypes == null || newTypes == null)
		{
			return;
		}
		else
		{
			int origLen = m_NDXTypes.length;
			int len = newTypes.length;
			RecordType [] tmp = new RecordType[origLen+len];
			
			System.arraycopy(m_NDXTypes, 0, tmp, 0, origLen);
			System.arraycopy(newTypes, 0, tmp, origLen, len);
			
			m_NDXTypes = tmp;
		}
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("FixInfoImpl[");
		buf.append(getNum());
		buf.append(',');
		buf.append(getShortName());
		buf.append(',');
		buf.append(getOffset());
		buf.append(',');
		buf.append(getValidity());
		buf.append(',');
		buf.append(getTag());
		buf.append(',');
		buf.append(getType());
		buf.append(',');
		buf.append(getDivision());
		buf.append(',');
		buf.append(getName());
		buf.append(',');
		buf.append(isNDX());
		buf.append(',');
		if (m_NDXTypes != null)
		{
			buf.append('(');
			for (int i=0; i<m_NDXTypes.length; i++)
			{
				if (i > 0) buf.append(',');
				buf.append(m_NDXTypes[i].getIdentifier());
			}
			buf.append(')');
		}
		else buf.append("<none>");
		buf.append(',');
		buf.append(getNDXLength());
		buf.append("]");
		return buf.toString();
	}
}
