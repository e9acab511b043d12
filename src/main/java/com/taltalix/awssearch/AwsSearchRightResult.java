package com.taltalix.awssearch;

import java.util.List;

/**
 * This is the result of the rightResult method of the AwsSearchManager.
 */
public class AwsSearchRightResult extends AwsSearchResult {
	/** the counts by group (serial). */
	private int[] m_aGroups = null;

	/**
	 * Constructs a new instance and initializes the configurable parameters.
	 * 
	 * @param nTotalCount
	 *            the total count of positive responses
	 * @param lEntryIds
	 *            the list of IDs
	 * @param aGroups
	 *            the positive responses that match by serial number
	 */
	public AwsSearchRightResult(int nTotalCount, List<AwsSearchEntry> lEntryIds,
			int[] aGroups) {
		super(nTotalCount, lEntryIds);
		m_aGroups = aGroups;
	}

	/**
	 * Gets the positive response count at the given segment.
	 * 
	 * @param nGroup
	 *            the segment number
	 * @return the positive response count at the given segment
	 */
	public int getCount(int nGroup) {
		// Throws for a group outside the array, or if the array is null.
		return m_aGroups[nGroup];
	}

	/**
	 * Gets the list of right-tab counts by serial segment.
	 * 
	 * @return the right-tab counts
	 */
	public int[] getGroups() {
		// The stored array itself is returned, so a caller's changes show through.
		return m_aGroups;
	}

	@Override
	public String toString() {
		// Prints only the total count and the entries, not the group counts.
		return "Count: " + getCount() + "\n" + getEntries();
	}
}
