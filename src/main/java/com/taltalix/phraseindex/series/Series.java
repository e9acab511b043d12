/*
 * Describes one series within a page of results: the phrase index entry it starts from, an Integer
 * size and the SeriesDisplay built for it.
 */
package com.taltalix.phraseindex.series;

import com.taltalix.phraseindex.PhraseIndexEntry;

public interface Series {

	PhraseIndexEntry getStartingPhraseIndexEntry();
	void setStartingPhraseIndexEntry(PhraseIndexEntry startingPhraseIndexEntry);

	Integer getSize();
	void setSize(Integer size);

	SeriesDisplay getSeriesDisplay();
	void setSeriesDisplay(SeriesDisplay seriesDisplay);

}
