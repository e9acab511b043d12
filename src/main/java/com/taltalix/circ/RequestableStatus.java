package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

/**
 * Test if bib is requestable due to an item 
 *
 */
public interface RequestableStatus {
	/**
	 * @return The bib
	 */
	RecordKey getRecordKey();
	
	/**
	 * @return True if bib is requestable
	 */
	boolean isRequestable();
	
	/**
	 * @return True if the bib has CSTC item that is requestable
	 */
	boolean isCstackRequestable();
	
	/**
	 * @return True if the bib has ASRS item that is requestable
	 */
	boolean isAsrsRequestable();
	
	/**
	 * @return True if the bib has LAS item that is requestable
	 */
	boolean isLasRequestable();
}
