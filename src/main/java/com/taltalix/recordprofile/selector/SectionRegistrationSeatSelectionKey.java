/*
 * Selector key that carries a registration status string next to the record type and code. The
 * string is stored as given and returned by getRegStat.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class SectionRegistrationSeatSelectionKey extends SelectorKey {
	
	private String m_regStat;

	public SectionRegistrationSeatSelectionKey(RecordType recordType, String sCode, String regstat) 
	{
		super(recordType, sCode);
		m_regStat = regstat;
	}
	
	public String getRegStat()
	{
		return m_regStat;
	}

}
