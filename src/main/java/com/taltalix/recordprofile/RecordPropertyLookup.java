package com.taltalix.recordprofile;

import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordType;

/**
 *	RecordPropertyLookup
 */
public interface RecordPropertyLookup
{
	
	/**
	 * getName. Use look up vector to translate id to name.
	 * @param rectype a valid RecordType.
	 * @param key a valid integer.
	 * @param language language of message.
	 * @param currentName current name.
	 * @return name.
	 */
	public String getName(RecordType rectype, int key, String language,	String currentName);
	
	/**
	 * getName. Use look up vector to translate id to name.
	 * @param id a valid RecPropertyId.
	 * @param language language of message.
	 * @param currentName current name.
	 * @return name.
	 */
	public String getName(RecordPropertyId id, String language, String currentName);
	
	
}
