/*
 * Unchangeable record of a patron's number, email, patron type and institution, all set in the
 * constructor, with a readable institution name resolved once at construction.
 */
package com.taltalix.nr;

import com.taltalix.common.Constants;
import com.taltalix.fixcodes;
import com.taltalix.record.RecordType;

/**
 * Store email information for a patron
 */
public class NRPatronInfo {
	private final transient int m_nPrecNum;
	private final transient String m_sEmail;
	private final transient String m_sInstCode;
    private final transient String m_sInstName;
    private final transient String m_sPtype;
	
	public NRPatronInfo( int nPrecNum, String sPatronEmail, String sInst, String sPatronType ){
        // The institution name is the description that fixcodes gives for code sInst in the BIB
        // location field; when that lookup returns null, the code itself is used, so getInstName
        // then equals getInstCode.
        String sBranch = fixcodes.getInstance().getDescription(Constants.getLocationFld(RecordType.BIB), sInst);
        m_sInstName = (sBranch == null?sInst:sBranch);
        m_sEmail = sPatronEmail;
		m_nPrecNum = nPrecNum;
		m_sInstCode = sInst;
		m_sPtype = sPatronType;
	}

    public String getPatronType() {
        return m_sPtype;
    }
	
	public String getEmail() {
		return m_sEmail;
	}
	public int getPrecNum() {
		return m_nPrecNum;
	}
	public String getInstCode() {
		return m_sInstCode;
	}
	public String getInstName() {
		return m_sInstName;
	}
}
