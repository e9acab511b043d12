/*
 * Base for every range kind: an Iterable of record keys whose display form defaults to toString,
 * which subclasses override.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.Iterator;

public abstract class Range implements Iterable<RecordKey> {
	public abstract Iterator<RecordKey> iterator();

	public String toDisplayForm() {
		return this.toString();
	}
}
