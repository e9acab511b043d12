/*
 * Looks up record keys either by a query string or by a numeric code, each with a starting offset
 * and a page size.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

public interface BoolMatchFinder {
	Iterable<RecordKey> findMatches(String query, int from, int size);

	Iterable<RecordKey> getRecordKeys(int code, int from, int size);
}
