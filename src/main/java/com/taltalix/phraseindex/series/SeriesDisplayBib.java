/*
 * Display data for one bib within a series: its phrase index entry, bib number, title, author and
 * mattype code, plus a String-to-String map read and written as a whole through its getter and
 * setter.
 */
package com.taltalix.phraseindex.series;

import com.taltalix.phraseindex.PhraseIndexEntry;

import java.util.Map;

public interface SeriesDisplayBib {

	PhraseIndexEntry getPhraseIndexEntry();
	void setPhraseIndexEntry(PhraseIndexEntry phraseIndexEntry);

	String getBibNum();
	void setBibNum(String bibNum);

	String getBibTitle();
	void setBibTitle(String bibTitle);

	String getAuthor();
	void setAuthor(String author);

	String getMattypeCode();
	void setMattypeCode(String mattypeCode);

	Map<String, String> getMattypeDisplayMap();
	void setMattypeDisplayMap(Map<String, String> displayMap);

}
