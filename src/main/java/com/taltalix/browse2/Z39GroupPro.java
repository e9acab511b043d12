package com.taltalix.browse2;

import java.util.ArrayList;

/**
 * Compact-view group for Z39 hits, holding the source server and database plus the entries added
 * to it.
 */
public class Z39GroupPro extends CompactGroupPro {
	private String m_sData;
	private ArrayList<Z39EntryPro> m_vEntries = new ArrayList<Z39EntryPro>();

	public String m_sProtocolConst; // Protocol constant

	public String m_sOrigServer;
	public String m_sOrigDatabase;

	// Constructor
	//
	public Z39GroupPro() {
		// This constructor leaves m_sData null, so toString returns null until setData is called.
		m_sProtocolConst = "B";
		m_sOrigServer = ""; //$NON-NLS-1$
		m_sOrigDatabase = ""; //$NON-NLS-1$
	}

	// Constructor
	//
	public Z39GroupPro(String sData, int dEntryCount, String sServerName, String sDatabaseName) {
		super(false);
		m_sProtocolConst = "B";
		m_sData = sData;
		// This is the count reported with the group. It is kept apart from m_vEntries, which grows
		// only through addEntry.
		m_dEntryCount = dEntryCount;
		m_sOrigServer = sServerName;
		m_sOrigDatabase = sDatabaseName;
		m_iExpandStatus = 1;
	}

	// Get protocol constant
	public String getProtocolConst() {
		return m_sProtocolConst;
	}

	// Set updateType
	//
	public void setUpdateTypeOCLC(boolean b) {this.m_bUpdateTypeOCLC = b;}

	// Get updateType
	//
	public boolean isUpdateTypeOCLC() {return m_bUpdateTypeOCLC;}

	// Set server
	//
	public void setServerName(String sServerName) {
		m_sOrigServer = sServerName;
	}

	// Get the server name
	//
	public String getServerName() {
		return m_sOrigServer;
	}

	public void setDatabaseName(String sDatabaseName) {
		m_sOrigDatabase = sDatabaseName;
	}

	// Get the database name
	public String getDatabaseName() {
		return m_sOrigDatabase;
	}

	// Get the display data
	public String getDisplay() {
		return m_sData;
	}

	// Get the data
	public String getData() {
		return m_sData;
	}

	// Set the data
	public void setData(String sData) {
		m_sData = sData;
	}

	// Adding entries
	public void addEntry(Z39EntryPro entry) {
		m_vEntries.add(entry);
	}

	// getting entries
	public ArrayList<Z39EntryPro> getEntries(){
		// Returns the live list, so changes made by the caller change the group.
		return m_vEntries;
	}

	// Return the display data
	public String toString() {
		return getDisplay();
	}
}
