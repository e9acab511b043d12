package com.taltalix.awssearch;

import java.io.Serializable;

/**
 * Identifies a search result entry.
 * <p>
 * A search result is a list of entries, where each entry identifies
 * a single result and the relevance of its match.
 * </p>
 */
public class SimpleSearchEntry implements AwsSearchEntry<String>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ID from search engine.
	 */
	private String m_sId;
	
	/**
	 * Relevance from the search engine.
	 */
	private float m_fRelevance;
	
	/**
	 * Creates the search result entry for the indicated result.
	 * <p>
	 * Relevance should be greater than 0.0 to indicate a matching result.
	 * </p>
	 * @param id ID of record from search engine; <code>null</code> is stored as an empty string.
	 * @param relevance Relevance to the search query.
	 */
	public SimpleSearchEntry(String id, float relevance)
	{
		super();
		
		// Null becomes "", so getId never returns null and equals, hashCode and toString can call
		// it directly. A null id equals an empty one.
		m_sId = id != null ? id : "";
		m_fRelevance = relevance;
	}
	
	/**
	 * Returns the internal record ID from the search engine.
	 * 
	 * @return Internal record ID.
	 */
	public String getId() {
		return m_sId;
	}

	/**
	 * Returns the relevance value.
	 * 
	 * @return Relevance to the search query.
	 */
	public float getRelevance() {
		return m_fRelevance;
	}

	/**
	 * Two record entries are equal only if they are the exact same instance,
	 * or they have equal IDs and equal relevance values.
	 * @param obj Object to compare.
	 * @return <code>true</code> if equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (obj instanceof SimpleSearchEntry)
		{
			SimpleSearchEntry entry = (SimpleSearchEntry) obj;
			// Floats are compared with ==, so a NaN relevance never matches another instance,
			// while 0.0f and -0.0f do match.
			return entry.getId().equals(getId()) && (entry.getRelevance() == getRelevance());
		}
		
		return false;
	}

	/**
	 * Hash code is value of search ID.
	 * @return Hashcode for the underlying search ID.
	 */
	public int hashCode()
	{
		// Hash uses only the id, so it stays consistent with equals.
		return this.getId().hashCode();
	}

	/**
	 * Readable string content of entry. Returns the string
	 * search ID for the document, a colon, and the floating
	 * point representation of the relevance.
	 * @return Search entry as string.
	 */
	public String toString()
	{
		// Id "abc" with relevance 0.75 gives "abc:0.75".
		return getId() + ':' + getRelevance();
	}

}
