package com.taltalix.recordprofile;

import com.taltalix.record2.RecordType;

import java.util.Collection;

/**CitationGroup**/
public interface CitationGroup {
	
	/**
	 * getRecordType .
	 * @return RecordType.
	 */
	public RecordType getRecordType();
	
	/**
	 * getCitations.
	 * @return Citations 
	 */
	public Collection<Citation> getCitations();
}
