package com.taltalix.awssearch;

import java.io.Serializable;

/**
 * Wraps a query string and provides methods for modifying it.
 */
public class AwsRawQuery implements AwsQuery, Serializable {
	/** serial version UID. */
	private static final long serialVersionUID = 1L;
	/** the query string. */
	private String m_sQuery = "";

	/**
	 * Constructs a new instance with the given query string.
	 * 
	 * @param s
	 *            the query string
	 */
	AwsRawQuery(String s) {
		// A null query becomes "", so asString never returns null.
		m_sQuery = s != null ? s : "";
	}

	@Override
	public AwsQuery copy() {
		return new AwsRawQuery(m_sQuery);
	}

	/**
	 * Mutates and returns this object, unlike AwsSliceQuery.add. With an empty left side, AND or
	 * OR simply adopts the other query's text without parentheses, while NOT gets Solr's match-all
	 * "(*:*)" as its left side.
	 */
	@Override
	public AwsQuery add(AwsQuery query, BooleanMatch match) {
		if (match == null)
			return this;

		StringBuilder sb = new StringBuilder();
		if (m_sQuery != null && m_sQuery.length() > 0) {
			m_sQuery = '(' + m_sQuery + ')' + match.format() + '('
					+ query.asString() + ')';
		} else {
			// a "NOT" query is given a left-hand side that matches everything
			if (match == BooleanMatch.NOT) {
				m_sQuery = "(*:*)" + match.format() + '(' + query.asString()
						+ ')';
			} else {
				m_sQuery = query.asString();
			}
		}

		return this;
	}

	@Override
	public String asString() {
		return m_sQuery;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}

		// Only another AwsRawQuery can be equal. A slice query with the same text is not.
		if (obj instanceof AwsRawQuery) {
			return ((AwsRawQuery) obj).asString().equals(this.asString());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return this.asString().hashCode();
	}

	@Override
	public String toString() {
		return this.asString();
	}

}
