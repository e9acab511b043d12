package com.taltalix.recordprofile;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * A record's key and fields, plus linked citations collected in CitationGroups.
 */
public interface Citation {
	/**
	 * getRecordKey
	 * @return record key.
	 */
	public RecordKey getRecordKey();
	
	/**
	 * getFields
	 * @return fields
	 */
	public Collection<Field> getFields();
	
	/**
	 * getGroups
	 * @return group.
	 */
	public Collection<CitationGroup> getGroups();
}
