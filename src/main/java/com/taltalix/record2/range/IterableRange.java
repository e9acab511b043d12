package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.Iterator;

/**
 * Class to wrap an underlying Iterable of RecordKeys into a range.
 */

public class IterableRange extends Range {
	/**
	 * Every call to iterator() asks this iterable for a new iterator.
	 */
	public Iterable<RecordKey> it;

	public IterableRange(Iterable<RecordKey> it) {
		this.it = it;
	}

	public Iterator<RecordKey> iterator() {
		return it.iterator();
	}
}
