package com.taltalix.awssearch;

import java.util.HashMap;
import java.util.Map;

/**
 * These are the sort orders used by the AwsSearchManager when the search method
 * is called.
 */
public enum AwsSort {
	/** Sort by the title field. */
	TITLE("sort:title", false),
	/** Sort by the title field in reverse order. */
	TITLE_REVERSE("sort:title_reverse", true),
	/** Sort by the publication date. */
	DATE("sort:date", true),
	/** Sort by date, CPRO variant. */
	DATE_CPRO("sort:date_cpro", false),
	/** Sort by relevance. */
	RELEVANCE("#relevance", false),
	/** Sort by the code field. */
	CODE("sort:code", false),
	/** Sort by the description field. */
	DESCRIPTION("sort:description", false),
	/** Sort by the linkcount. */
	LINKCOUNT("sort:linkcount", true),
	/** Sort by the author field. */
	AUTHOR("sort:author", false),
	/** Sort by most recent. */
	RECENT("sort:mostrecent", true);

	/** A map of the sort orders keyed by type. */
	private static final Map<String, AwsSort> BY_TYPE = new HashMap<String, AwsSort>();

	/** Builds the lookup map. */
	static {
		// Enum constants are built before this static block runs, so every value is present in the
		// map. If two constants shared a type key, only the later one would remain.
		AwsSort[] allTypes = values();
		for (AwsSort type : allTypes) {
			BY_TYPE.put(type.getType(), type);
		}
	}

	/** The sort type key. */
	private String m_sType = null;
	/** Whether a reverse sort. */
	private boolean m_bReverse = false;

	/**
	 * Initializes the sort order.
	 * 
	 * @param sType
	 *            name of the field to sort by
	 * @param bReverse
	 *            <em>true</em> if in reverse order; otherwise <em>false</em>
	 */
	AwsSort(String sType, boolean bReverse) {
		m_sType = sType;
		m_bReverse = bReverse;
	}

	/**
	 * Gets the object that represents the sort order for the given field name.
	 * 
	 * @param type
	 *            the name of the field to sort by
	 * @return the sort order that represents the given field name
	 */
	public static AwsSort getByType(String type) {
		// The lookup is exact and case-sensitive. An unknown key gives null, not an exception.
		return BY_TYPE.get(type);
	}

	/**
	 * Gets the sort type key of this sort order.
	 * 
	 * @return the sort type key.
	 */
	public String getType() {
		return m_sType;
	}

	/**
	 * Whether a reverse sort.
	 * 
	 * @return <em>true</em> if in reverse sort; otherwise <em>false</em>.
	 */
	public boolean isReverse() {
		return m_bReverse;
	}
}
