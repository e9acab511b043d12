/*
 * Holds a query string taken from an "X" range descriptor; it cannot be iterated, since iterator
 * always throws.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class AwsRange extends Range {
	static final Logger logger = Logger.getLogger(AwsRange.class);

	private String m_sQuery;

	public AwsRange(String sQuery) {
		m_sQuery = sQuery;
	}

	public String getQuery() {
		return m_sQuery;
	}

	public Iterator<RecordKey> iterator() {
		throw new RuntimeException("Not currently supported");
	}

	public String toString() {
		// Prefixing "X" gives back the descriptor RangeTool maps to this class: "Xabc" yields
		// query "abc", whose toString is "Xabc" again.
		return "X" + m_sQuery;
	}
}
