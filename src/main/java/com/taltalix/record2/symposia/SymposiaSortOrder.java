package com.taltalix.record2.symposia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to denote a sort order.
 */
public enum SymposiaSortOrder implements Serializable {
	BY_TITLE (1, "sort by title") ,
	BY_TITLE_REVERSE (2, "sort by title in reverse order"),
	BY_DATE (3, "sort by date"),
	BY_DATE_REVERSE (4, "sort by date in reverse order"),
	/**
	 * This constant has code 0 but is declared last, so its ordinal differs from its code. Persist
	 * getCode(), never ordinal().
	 */
	BY_RELEVANCE (0, "sort by relevance");
	
	// the code used in the persistent store
	private int m_nSortBy;
	private String m_sDesc;
	private static final Map<Integer, SymposiaSortOrder> BY_CODE = new HashMap<Integer, SymposiaSortOrder>();
	static {
		for (SymposiaSortOrder sortOrder : values()) {
			BY_CODE.put(sortOrder.getCode(), sortOrder);
		}
	}

	SymposiaSortOrder(int nSortBy, String sDesc) {
		m_nSortBy = nSortBy;
		m_sDesc = sDesc;
	}

	/**
	 * get the SymposiaSortOrder by the integer code used to represent the sort order.
	 * @param nCode - the integer used to represent the SymposiaSortOrder in the persistence store and most everywhere else.
	 * @return the SymposiaSortOrder value represented by the integer nCode.
	 */
	public static SymposiaSortOrder getByCode(int nCode) {
		// Any code outside 0 to 4 returns null.
		return (BY_CODE.get(nCode));
	}

	/**
	 * Get the integer code used to denote the SymposiaSortOrder.
	 */
	public int getCode() {
		return (m_nSortBy);
	}

	/**
	 * This returns the description, not the name, so valueOf(toString()) throws.
	 */
	public String toString() {
		return (m_sDesc);
	}
}
