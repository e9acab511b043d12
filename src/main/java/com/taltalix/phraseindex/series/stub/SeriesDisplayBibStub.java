/*
 * Mutable holder implementing SeriesDisplayBib. The constructor sets the phrase index entry, bib
 * number, title, author and mattype code. The mattype display map has no constructor parameter and
 * stays null until setMattypeDisplayMap is called. Getters return and setters store references
 * exactly as given.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.series.SeriesDisplayBib;

import java.util.Map;

public class SeriesDisplayBibStub implements SeriesDisplayBib {

    // processed information to be returned.
	private PhraseIndexEntry entry;
    private String bibNum;
    private String bibTitle;
    private String author;
    private String mattypeCode;
	private Map<String, String> mattypeDisplayTextMap;

    public SeriesDisplayBibStub(PhraseIndexEntry phraseIndexEntry,
								String bibNum,
								String bibTitle,
								String author,
								String mattypeCode) {
		// Fields are assigned in place, and none is checked for null or empty values.
		entry = phraseIndexEntry;
		this.bibNum = bibNum;
		this.bibTitle = bibTitle;
		this.author = author;
		this.mattypeCode = mattypeCode;
	}

	public PhraseIndexEntry getPhraseIndexEntry() {
		return entry;
	}
	public void setPhraseIndexEntry(PhraseIndexEntry phraseIndexEntry) {
		entry = phraseIndexEntry;
	}

	public String getBibNum() {
		return bibNum;
	}
	public void setBibNum(String bibNum) {
		this.bibNum = bibNum;
	}

	public String getBibTitle() {
		return bibTitle;
	}
	public void setBibTitle(String bibTitle) {
		this.bibTitle = bibTitle;
	}

	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getMattypeCode() {
		return mattypeCode;
	}
	public void setMattypeCode(String mattypeCode) {
		this.mattypeCode = mattypeCode;
	}

	public Map<String, String> getMattypeDisplayMap() {
        // Returns the stored map itself, so a caller that changes it also changes this object's
        // state.
        return mattypeDisplayTextMap;
    }

	public void setMattypeDisplayMap(Map<String, String> mattypeDisplayTextMap) {
        this.mattypeDisplayTextMap = mattypeDisplayTextMap;
    }

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, so a null field prints as 'null', and the map is
		// rendered by its own toString.
		return "SeriesDisplayBib{" +
				"entry='" + entry + '\'' +
				", bibNum='" + bibNum + '\'' +
				", bibTitle='" + bibTitle + '\'' +
				", author='" + author + '\'' +
				", mattypeCode='" + mattypeCode + '\'' +
				", mattypeDisplayMap='" + mattypeDisplayTextMap + '\'' +
				'}';
	}
}
