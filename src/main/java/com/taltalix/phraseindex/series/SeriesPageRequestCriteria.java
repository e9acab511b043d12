package com.taltalix.phraseindex.series;

import com.taltalix.phraseindex.PhraseIndexEntry;

import java.util.List;

/**
 * SeriesPageRequestCriteria contains the display-relevant criteria used to
 * return a page of series - includes the starting phrase index entry for
 * the page,
 * optional information about the scope, and mattypes used for determining
 * preferred bib title for display.
 *
 */
public interface SeriesPageRequestCriteria {

	/**
	 * The entry the returned page starts from.
	 */
	PhraseIndexEntry getStartingPhraseIndexEntry();
	void setStartingPhraseIndexEntry(PhraseIndexEntry startingPhraseIndexEntry);

	String getTargetBibNumber();
	void setTargetBibNumber(String targetBibNumber);

	Integer getPageSize();
	void setPageSize(Integer pageSize);

	Integer getDisplayableGroupSize();
	void setDisplayableGroupSize(Integer displayableGroupSize);

	/**
	 * Not taken by the stub constructor, so this and scopeCode stay null until set.
	 */
	List<String> getPreferredTitleMattypes();
	void setPreferredTitleMattypes(List<String> preferredTitleMattypes);

	String getScopeCode();
	void setScopeCode(String scopeCode);

	/**
	 * Boxed and optional. The stub constructor stores the argument as given, so it may be null.
	 */
	Integer getTotalPagePhraseCount();
	void setTotalPagePhraseCount(Integer totalPagePhraseCount);

}
