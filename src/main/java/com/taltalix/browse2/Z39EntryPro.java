/*
 * Holds one Z39 search result as a browse entry: server, database, material type and index info,
 * with the update-type flag stored in an inherited field. The constructor passes a null String to
 * the superclass and marks the entry loaded at once, because Z39DataLoader fills every field
 * through the setters. The publication date is always an empty string.
 */
package com.taltalix.browse2;

import com.taltalix.indexentryPro;

import org.apache.log4j.Logger;

public class Z39EntryPro extends indexentryPro implements MatTypeRenderable {
	private final static Logger logger = Logger.getLogger(Z39EntryPro.class);
	private String m_sServerName;
	private String m_sDbName;
	private String m_sMaterialType;
	private String m_sIndexInfo;
	
	// Constructor
	//
	public Z39EntryPro() {
		// The cast selects the superclass constructor that takes a String.
		super((String) null);
		setLoaded();
	}

	// Get material type
	public String getMaterialType() {
		return m_sMaterialType;
	}
	
	// Set material type
	public void setMaterialType(String sMatType) {
		m_sMaterialType = sMatType;
	}

	public String getServerName() {
		return m_sServerName;
	}

	public void setServerName(String sServerName) {
		m_sServerName = sServerName;
	}

	public String getDbName() {
		return m_sDbName;
	}

	public void setDbName(String sDbName) {
		m_sDbName = sDbName;
	}

	public boolean getUpdateTypeOCLC() {
		// m_bUpdateTypeOCLC is declared in the superclass, not here.
		return m_bUpdateTypeOCLC;
	}

	public void setUpdateTypeOCLC(boolean bUpdateTypeOCLC) {
		m_bUpdateTypeOCLC = bUpdateTypeOCLC;
	}

	public String getIndexInfo() {
		return m_sIndexInfo;
	}

	public void setIndexInfo(String sIndexInfo) {
		m_sIndexInfo = sIndexInfo;
	}
	public String getPublicationDate() {
		return ""; //$NON-NLS-1$
	}

}
