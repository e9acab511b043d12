package com.taltalix.xmlrecord;

/**
 * An OAI set of a repository: its code, its name and how many records of it are stored.
 */
public class XmlRepositorySet {

	private final String m_sCode;
	private final String m_sName;
	private final int m_nNumOfRecords;

	public XmlRepositorySet(String code, String name, int numOfRecords) {
		m_sCode = code;
		m_sName = name;
		m_nNumOfRecords = numOfRecords;
	}

	public String getCode() {
		return m_sCode;
	}

	public String getName() {
		return m_sName;
	}

	public int getNumOfRecords() {
		return m_nNumOfRecords;
	}

	@Override
	public String toString() {
		return m_sCode + " (" + m_sName + ", " + m_nNumOfRecords + ")";
	}
}
