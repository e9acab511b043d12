package com.taltalix.awssearch;

import java.util.List;

/**
 * The result returned from a search. This is simply a list of ids found and the
 * total count of the matches found. These ids reference the entries in the
 * physical database.
 */
public class AwsSearchResult {
	/** the total count of results. */
	private int m_nCount = 0;
	/** the list of result IDs. */
	private List<AwsSearchEntry> m_lEntries = null;

	/**
	 * Constructs a new AwsSearchResult instance. The list of IDs uniquely
	 * identifies a record. These IDs are not necessarily Entry IDs.
	 * 
	 * @param nCount
	 *            the total count of matches found
	 * @param l
	 *            the list of IDs
	 */
	public AwsSearchResult(int nCount, List<AwsSearchEntry> l) {
		// The list is kept by reference, not copied. The count is stored separately and is not
		// checked against the list size.
		m_nCount = nCount;
		m_lEntries = l;
	}

	/**
	 * Get the total number of entries matching the search
	 * 
	 * @return entry count
	 */
	public int getCount() {
		return m_nCount;
	}

	/**
	 * Get the list of entry IDs
	 * 
	 * @return a list of positive entry IDs.
	 */
	public List<AwsSearchEntry> getEntries() {
		return m_lEntries;
	}

	@Override
	public String toString() {
		return "Count: " + getCount() + "\n" + getEntries();
	}
}
