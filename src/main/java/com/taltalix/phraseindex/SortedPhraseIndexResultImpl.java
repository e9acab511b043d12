/*
 * Mutable result holder. Both values are set through setters and read back through the interface
 * getters.
 */
package com.taltalix.phraseindex;

import java.util.Collection;

public class SortedPhraseIndexResultImpl implements SortedPhraseIndexResult {
	/**
	 * Until set, totalFound is 0 and entries is null. getEntries returns the stored collection
	 * itself, not a copy.
	 */
	private int totalFound;
	private Collection<SortedPhraseIndexEntry> entries;
	
	@Override
	public int getTotalFound() {
		return totalFound;
	}
	public void setTotalFound(int totalFound) {
		this.totalFound = totalFound;
	}
	@Override
	public Collection<SortedPhraseIndexEntry> getEntries() {
		return entries;
	}
	public void setEntries(Collection<SortedPhraseIndexEntry> entries) {
		this.entries = entries;
	}
}
