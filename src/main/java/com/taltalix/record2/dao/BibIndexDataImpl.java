/*
 * Bib-level indexing flags loaded from storage. Nullable Boolean fields are turned into fixed
 * defaults when read.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibIndexData;
import com.taltalix.record2.RecordKey;

/**
 * Bib-scoped data for indexing.
 *
 */
public class BibIndexDataImpl implements BibIndexData {

	/**
	 * No setters exist, so these fields are filled only by the persistence mapping.
	 */
	private Long id;
	private RecordKey recordKey;
	private Boolean availableAtLibrary;
	private Boolean rightResultExact;

	public RecordKey getRecordKey() {
		return recordKey;
	}

	public boolean isRightResultExact() {
		// Defaults to false.
		if (rightResultExact != null) {
			// Unboxes the stored value; only null falls back to false.
			return rightResultExact;
		} else {
			return false;
		}
	}

	public boolean isAvailableAtLibrary() {
		// Defaults to true.
		if (availableAtLibrary != null) {
			// Unlike rightResultExact, a null here means available, so the default is true.
			return availableAtLibrary;
		} else {
			return true;
		}
	}
}
