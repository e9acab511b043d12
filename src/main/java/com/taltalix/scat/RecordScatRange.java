/*
 * Pairs one record's key with the range code numbers assigned to it.
 */
package com.taltalix.scat;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface RecordScatRange {
	RecordKey getRecordKey();	// e.g. i12345a
	Collection<Integer> getRangeCodeNums();		// e.g. [1, 6, 14, 18]
}
