/*
 * Mutable holder implementing SeriesBibRequestCriteria. The constructor fills all five fields, and
 * each getter and setter reads or replaces one field with no checks. Objects passed in are stored
 * as given, including the mattype list, so later changes the caller makes to that list show
 * through here.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.series.SeriesBibRequestCriteria;

import java.util.List;

public class SeriesBibRequestCriteriaStub implements SeriesBibRequestCriteria {

	private PhraseIndexEntry firstEntry;
	private PhraseIndexEntry lastEntry;
    /**
     * The 10 is assigned before the constructor body runs and is then always replaced by the size
     * argument, so passing null leaves size null.
     */
    private Integer size = 10;
    private String scopeCode = null;
    private List<String> mattypeList = null;

    public SeriesBibRequestCriteriaStub (PhraseIndexEntry firstPhraseIndexEntry,
    									 PhraseIndexEntry lastPhraseIndexEntry,
	    								 Integer size,
                                         String scopeCode,
	    								 List<String> mattypes) {
    	firstEntry = firstPhraseIndexEntry;
    	lastEntry = lastPhraseIndexEntry;
    	// A null or non-positive size is stored as is, because nothing here checks the range.
    	this.size = size;
        this.scopeCode = scopeCode;
        mattypeList = mattypes;
	}

	public PhraseIndexEntry getFirstPhraseIndexEntry() {
		return firstEntry;
	}
	public void setFirstPhraseIndexEntry(PhraseIndexEntry firstPhraseIndexEntry) {
		firstEntry = firstPhraseIndexEntry;
	}

	public PhraseIndexEntry getLastPhraseIndexEntry() {
		return lastEntry;
	}
	public void setLastPhraseIndexEntry(PhraseIndexEntry lastPhraseIndexEntry) {
		lastEntry = lastPhraseIndexEntry;
	}

	public Integer getSize() {
		return size;
	}
	public void setSize(Integer itemSize) {
		size = itemSize;
	}

    public String getScopeCode() {
		return scopeCode;
	}
	public void setScopeCode(String scope) {
		scopeCode = scope;
	}

	public List<String> getMattypeList() {
		return mattypeList;
	}
	public void setMattypeList(List<String> mattypes) {
		mattypeList = mattypes;
	}

    @Override
    public String toString() {
        // super.toString() is Object's class-name@hash text, because this class extends nothing
        // else, which lets separate instances be told apart in the output.
        return super.toString() + " - SeriesBibRequestCriteria{" +
                "firstEntry='" + firstEntry + '\'' +
                ", lastEntry='" + lastEntry + '\'' +
                ", size='" + size + '\'' +
                ", scopeCode='" + scopeCode + '\'' +
                ", mattypeList='" + mattypeList + '\'' +
                '}';
    }
}
