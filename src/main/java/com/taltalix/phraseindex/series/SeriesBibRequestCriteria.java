package com.taltalix.phraseindex.series;

import com.taltalix.phraseindex.PhraseIndexEntry;

import java.util.List;

/**
 * SeriesBibRequestCriteria contains the first and last
 * phrase index entries and size which determines how many bibs to retrieve,
 * as well as optional information like scope and mattype.
 *
 */
public interface SeriesBibRequestCriteria {

	PhraseIndexEntry getFirstPhraseIndexEntry();
	void setFirstPhraseIndexEntry(PhraseIndexEntry phraseIndexEntry);

	PhraseIndexEntry getLastPhraseIndexEntry();
	void setLastPhraseIndexEntry(PhraseIndexEntry phraseIndexEntry);

	/**
	 * Size is boxed, so it may be null. The stub sets whatever its constructor receives.
	 */
	Integer getSize();
	void setSize(Integer size);

	String getScopeCode();
	void setScopeCode(String scopeCode);

	/**
	 * Optional, like scope. The stub leaves the list null when none is given.
	 */
	List<String> getMattypeList();
	void setMattypeList(List<String> mattypeList);

}
