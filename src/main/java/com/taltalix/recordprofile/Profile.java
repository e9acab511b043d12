package com.taltalix.recordprofile;

import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.selector.SelectorKey;

import java.util.Collection;

/**
 * Profile. Description of what to pull.
 */
public interface Profile {
	/**
	 * getRecordType
	 * @return record type.
	 */
	public RecordType getRecordType();
	
	/**
	 * getSelectorKeys
	 * @return selectorkey
	 */
	public Collection<SelectorKey> getSelectorKeys();
	
	/**
	 * getChildren.
	 * @return this profile children.
	 */
	public Collection<Profile> getChildren();
}
