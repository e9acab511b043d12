/*
 * Holds start and end bounds parsed from an "I" range descriptor. The end always gets "~"
 * appended, and iteration is not supported.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class PhraseRange extends Range {
	static final Logger logger = Logger.getLogger(PhraseRange.class);

	private String m_sStart;
	private String m_sEnd;

	public PhraseRange(String sName) {
		// Pieces after the second comma-separated one are ignored.
		String sSplit[] = sName.split(",");
		if (sSplit.length >= 2) {
			m_sStart = sSplit[0];
			// "abc,abd" gives start "abc" and end "abd~"; without a comma, "abc" gives start "abc"
			// and end "abc~".
			m_sEnd = sSplit[1] + "~";
		} else {
			m_sStart = sName;
			m_sEnd = m_sStart + "~";
		}
	}

	public String getStart() {
		return m_sStart;
	}

	public String getEnd() {
		return m_sEnd;
	}

	public Iterator<RecordKey> iterator() {
		throw new RuntimeException("Not currently supported");
	}

	public String toString() {
		// Prints the stored end, which already carries the "~".
		return "I" + m_sStart + "," + m_sEnd;
	}
}
