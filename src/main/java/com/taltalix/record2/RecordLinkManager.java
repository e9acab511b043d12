package com.taltalix.record2;

/**
 * Takes and returns RecordKeys, not loaded Record instances.
 */
public interface RecordLinkManager
{
	/**
	 * Counts the number of classic links of the recordkey.
	 */
	int countClassicLinksFor(RecordKey recordKey);

	/**
	 * Finds all classic links of the given type for the recordkey.
	 */
	Iterable<RecordKey> findClassicLinksOfTypeFor(RecordKey recordKey, RecordType linkedType);
}
