/*
 * Parses one pipe-separated line into the metadata a VarInfo reports; createNDXInfo differs from
 * createInfo only by reading an NDX record type and a maximum length right after the tag. Columns
 * missing from a short line leave the fields at their defaults.
 */
package com.taltalix.resources;

import com.taltalix.record.RecordType;

import java.io.Serializable;

/**
 * Default implementation of VarInfo.
 */
public class VarInfoImpl implements FieldsResource.VarInfo, Serializable {
	private boolean m_bNDX;
	private String m_sTag = "";
	private String m_sName = "";
	private String m_sMARCTag = "";
	private String m_sRectypes = "";
	private String m_sDivision = "";
	private String m_sLongName = "";	

	private RecordType m_NDXType;	
	private int m_nNDXLen = 0;

	public static VarInfoImpl createInfo(String line) {
		VarInfoImpl info = new VarInfoImpl();
		info.initialize(line, false);
		return info;
	}

	public static VarInfoImpl createNDXInfo(String line) {
		VarInfoImpl info = new VarInfoImpl();
		info.initialize(line, true);
		return info;
	}

	protected void initialize(String line, boolean isNDX) {
		m_bNDX = isNDX;

		// String.split drops trailing empty columns, so a line ending in empty columns simply ends
		// the parse early.
		String[] tokens = line.split("\\|");
		int i = 0;

		// Both names start from the first column, so getName returns the short name unless the
		// last column supplies a long one.
		if (i >= tokens.length) return; m_sLongName = m_sName = tokens[i++]; 

		if (i >= tokens.length) return; m_sTag = tokens[i++]; 

		if (m_bNDX){
			if (i >= tokens.length) return;
			String token = tokens[i++];
			m_NDXType = RecordType.getRecordType(token);

			if (i < tokens.length){
				try {
					// A non-numeric length leaves m_nNDXLen at 0, which getMaxLength then reports.
					m_nNDXLen = Integer.parseInt(tokens[i++]);
				} 
				catch (NumberFormatException e){}
			}
		}
		
		// For a plain line such as Name|200|x|12|bib|d|x|Long Name, index 2 is skipped, 3 gives
		// the MARC tag, 4 the rectypes, 5 the division, 6 is skipped and 7 the long name; NDX
		// lines shift these by two.
		i++;  // skip unused field

		if (i >= tokens.length) return;

		m_sMARCTag = tokens[i++];	

		// pad the MARC tag with leading zeros to three characters
		if ((m_sMARCTag != null) && (m_sMARCTag.length() < 3)) {
			StringBuffer buf = new StringBuffer(3);
			int cnt = 3 - m_sMARCTag.length();
			for(int j = 0; j < cnt; j++){
				buf.append('0');
			}

			buf.append(m_sMARCTag);
			m_sMARCTag = buf.toString();
		}  

		if (i >= tokens.length) return;

		m_sRectypes = tokens[i++]; 

		if (i >= tokens.length) return;

		m_sDivision = tokens[i++]; 
		
		i++;  // skip unused field

		if (i >=  tokens.length) return; m_sLongName = tokens[i++];
	}

	// VarInfo methods
	public String getTag(){ return m_sTag; }
	public String getName(){ return m_sLongName; }
	public String getShortName(){ return m_sName; }
	public String getMARCTag(){ return m_sMARCTag; }
	public String getDivision(){ return m_sDivision; }
	public int getMaxLength(){ return isNDX() ? m_nNDXLen : 10000; }
	public String getRectypes(){ return m_sRectypes; }

	// NDX methods
	public boolean isNDX(){ return m_bNDX; }
	public RecordType getNDXType(){ return m_NDXType;  }

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("VarInfoImpl[");
		buf.append(getTag());
		buf.append(',');
		buf.append(getShortName());
		buf.append(',');	
		buf.append(getMARCTag());
		buf.append(',');	
		buf.append(getRectypes());
		buf.append(',');
		buf.append(getDivision());
		buf.append(','); 
		buf.append(getName());
		buf.append(','); 
		buf.append(isNDX());
		buf.append(',');
		buf.append(getNDXType());
		buf.append(',');
		buf.append(getMaxLength());
		buf.append("]");
		return buf.toString();
	}
}
