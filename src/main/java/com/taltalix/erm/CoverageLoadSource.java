/*
 * Gives named values for how a coverage line was loaded. Each value holds an internal name, a
 * description that toString returns, and an SQL value. Equality compares internal names through an
 * overload taking this type rather than Object.
 */
package com.taltalix.erm;

/**
 * This class is used to indicate how a coverage line was loaded.
 */

public class CoverageLoadSource {
	public static final CoverageLoadSource CASE = new CoverageLoadSource("case", "CASE", "CASE");
	public static final CoverageLoadSource KB = new CoverageLoadSource("kb", "KB", "KB");
	/**
	 * Its description "Manual" differs from its name, so toString shows "Manual". Its SQL value
	 * "NON-CASE" uses a hyphen, unlike the name "non_case".
	 */
	public static final CoverageLoadSource NON_CASE = new CoverageLoadSource("non_case", "Manual", "NON-CASE");
	public static final CoverageLoadSource COVERAGE_EDIT = new CoverageLoadSource("coverage_edit", "Coverage Edit", "COVERAGE_EDIT");

	String m_sName;
	String m_sDescription;
	String m_sSQLValue;

	// ///////////////////////////////////////////////////////////////////////////

	public CoverageLoadSource(String sName, String sDescription, String sSQLValue) {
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

	public boolean equals(CoverageLoadSource operationType) {
		// Internal names only; the argument must be non-null.
		return operationType.getName().equals(getName());
	}

	// ///////////////////////////////////////////////////////////////////////////

	public String toString() {
		return getDescription();
	}

	// ///////////////////////////////////////////////////////////////////////////

}
