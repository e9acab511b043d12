package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * A collection of ItemScopes for a BibRecord
 */
public class BibItemScopes {

	private Long id;
	private Long bibHash;
	private RecordKey bib;
	
	private Collection<RecordScopeImpl> itemScopes;

	/**
	 * Returns the stored collection itself; changes made by callers land in this object.
	 */
	public Collection<RecordScopeImpl> getItemScopes() {
		return itemScopes;
	}
	
}
