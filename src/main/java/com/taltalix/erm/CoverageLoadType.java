/*
 * Gives named values for the kind of load, each holding an internal name and an SQL value. It has
 * no description, so toString returns the internal name. Equality compares internal names through
 * an overload taking this type.
 */
package com.taltalix.erm;

/**
 * This class is meant to standardize the types of load operations.
 */

public class CoverageLoadType {
	public static final CoverageLoadType CATALOG = new CoverageLoadType("catalog", "CATALOG");
	public static final CoverageLoadType COVERAGE = new CoverageLoadType("coverage", "COVERAGE");

	String m_sName;
	String m_sSQLValue;

	// ///////////////////////////////////////////////////////////////////////////

	public CoverageLoadType(String sName, String sSQLValue) {
		m_sName = sName;
		m_sSQLValue = sSQLValue;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String getName() {
		return m_sName;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String getSQLValue() {
		return m_sSQLValue;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public boolean equals(CoverageLoadType source) {
		// Matches by internal name alone; a null argument throws NullPointerException.
		return source.getName().equals(getName());
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String toString() {
		return getName();
	}

	// ///////////////////////////////////////////////////////////////////////////

}
