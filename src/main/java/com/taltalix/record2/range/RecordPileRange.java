/*
 * Holds the name from a "P" range descriptor; iterating it always throws.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.Iterator;

public class RecordPileRange extends Range {
	private final String name;

	public RecordPileRange(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public Iterator<RecordKey> iterator() {
		throw new RuntimeException("Cannot iterate; no database connection");
	}

	public String toString() {
		// Adds back the "P" so the text matches the descriptor RangeTool turns into this class.
		return String.format("P%s", name());
	}
}
