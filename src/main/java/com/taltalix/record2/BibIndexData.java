package com.taltalix.record2;

/**
 * Read-only index facts for one bib record, identified by its record key.
 */
public interface BibIndexData {
	/**
	 * Returns the bib recordKey associated with the index data
	 */
	public RecordKey getRecordKey();

	/**
	 * Returns whether any items are available at the library in temporary or
	 * permanent locations.
	 * 
	 * @return If any items are available at the library in temporary or
	 *         permanent locations - returns true, false otherwise.
	 */
	public boolean isAvailableAtLibrary();

	/**
	 * Whether HEK would provide exact results on records under given conditions
	 * such as location, bib level, and subfield code.
	 * 
	 * @return Whether HEK would provide exact results on record under the given
	 *         conditions.
	 */
	public boolean isRightResultExact();
}
