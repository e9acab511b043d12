package com.taltalix.scat;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.List;

/**
 * Sections carry categories and ranges. Record ranges are fetched apart from them, by key within
 * one section or by many record ids.
 */
public interface ScatManager {
	// retrieve all sections from server
	Collection<? extends ScatSection> getAllScatSections();
	
	// update the server with the provided sections
	void uploadAllScatSections(Collection<ScatSection> sections);
	
	// get all 'record ranges' (matching record key) in the given section code number
	List<RecordScatRange> getRecordScatRanges(RecordKey key, int sectionCodeNum);
	
	// get multiple record range rows by the desired recordIds
	List<RecordScatRange> getRecordScatRangesByIds(Collection<RecordId> ids);
}
