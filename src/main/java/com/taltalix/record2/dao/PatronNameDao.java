package com.taltalix.record2.dao;

import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * This interface provides one-stop shopping to get PatronName objects from the DB.
 * @see PatronName
 */
public interface PatronNameDao {

	/**
	 * Batch lookup over many patron keys; the single-key form follows.
	 */
	public Collection<PatronName> getAllPatronNameForRecordKeys(
			Collection<RecordKey> patKey);
	
	public PatronName getPatronNameForRecordKeys(RecordKey patKey);
}
