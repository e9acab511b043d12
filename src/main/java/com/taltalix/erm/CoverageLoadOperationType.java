/*
 * Gives named values for how a record was modified during a load. Each value carries an internal
 * name, a description that toString returns, and the string used in SQL. The constructor is
 * public, so instances other than the five constants can exist; equality is therefore decided by
 * internal name rather than identity. equals takes this type, not Object, so it overloads
 * Object.equals and applies only when called with this static type.
 */
package com.taltalix.erm;

/**
 * This class is used to indicate how a record was modified.
 */

public class CoverageLoadOperationType {

	public static final CoverageLoadOperationType INSERT = new CoverageLoadOperationType("insert", "Insert", "INSERT");
	public static final CoverageLoadOperationType UPDATE = new CoverageLoadOperationType("update", "Update", "UPDATE");
	public static final CoverageLoadOperationType DELETED = new CoverageLoadOperationType("deleted", "Deleted", "DELETED");
	public static final CoverageLoadOperationType CATALOG = new CoverageLoadOperationType("catalog", "Catalog", "CATALOG");
	public static final CoverageLoadOperationType SKIPPED = new CoverageLoadOperationType("skipped", "Skipped", "SKIPPED");

	String m_sName;
	String m_sDescription;
	String m_sSQLValue;

	// ///////////////////////////////////////////////////////////////////////////

	public CoverageLoadOperationType(String sName, String sDescription, String sSQLValue) {
		m_sName = sName;
		m_sDescription = sDescription;
		m_sSQLValue = sSQLValue;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String getName() {
		return m_sName;
	}
	
	// ///////////////////////////////////////////////////////////////////////////

	public String getDescription() {
		return m_sDescription;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String getSQLValue() {
		return m_sSQLValue;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public boolean equals(CoverageLoadOperationType operationType) {
		// Compares internal names only, so instances with equal names but different descriptions
		// or SQL values count as equal. The argument must be non-null.
		return operationType.getName().equals(getName());
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String toString() {
		return getDescription();
	}

	// ///////////////////////////////////////////////////////////////////////////

}
