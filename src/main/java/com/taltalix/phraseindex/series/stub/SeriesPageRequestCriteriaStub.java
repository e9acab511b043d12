/*
 * Mutable holder implementing SeriesPageRequestCriteria. The constructor sets the target bib
 * number, page size, displayable group size, starting phrase index entry and total page phrase
 * count. scopeCode and preferredTitleMattypes have no constructor parameter and stay null until
 * their setters are called. Getters return the stored references, and setters replace them without
 * checks.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.series.SeriesPageRequestCriteria;

import java.util.List;

public class SeriesPageRequestCriteriaStub implements SeriesPageRequestCriteria {

	private PhraseIndexEntry startEntry;
    private String targetBibNumber;
    /**
     * As with the other criteria stub, these 10 defaults are always overwritten by the constructor
     * arguments, so passing null yields null sizes.
     */
    private Integer pageSize = 10;
    private Integer displayableGroupSize = 10;
    private List<String> preferredTitleMattypes;
    private String scopeCode = null;
    /**
     * Also overwritten by the constructor, so null here is only what a null argument leaves
     * behind, with no other default.
     */
    private Integer totalPagePhraseCount = null;

    /**
     * Here targetBibNumber comes first and the two Integer sizes follow, unlike
     * SeriesInitialRequestCriteriaStub. For example, ("b1", 20, 5, entry, null) gives pageSize 20,
     * displayableGroupSize 5 and a null totalPagePhraseCount.
     */
    public SeriesPageRequestCriteriaStub (String targetBibNumber,
                                          Integer pageSize,
                                          Integer displayableGroupSize,
			                              PhraseIndexEntry phraseIndexEntry,
                                          Integer totalPagePhraseCount) {
    	// The entry reference is kept as given, so changes made to that entry elsewhere are seen
    	// through getStartingPhraseIndexEntry.
    	startEntry = phraseIndexEntry;
        this.targetBibNumber = targetBibNumber;
        this.pageSize = pageSize;
        this.displayableGroupSize = displayableGroupSize;
        this.totalPagePhraseCount = totalPagePhraseCount;
	}

	public PhraseIndexEntry getStartingPhraseIndexEntry() {
        return startEntry;
    }
    public void setStartingPhraseIndexEntry(PhraseIndexEntry phraseIndexEntry) {
        startEntry = phraseIndexEntry;
    }

    public String getTargetBibNumber() {
        return targetBibNumber;
    }
    public void setTargetBibNumber(String targetBibNumber) {
        this.targetBibNumber = targetBibNumber;
    }

	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getDisplayableGroupSize() {
		return displayableGroupSize;
	}
	public void setDisplayableGroupSize(Integer displayableGroupSize) {
		this.displayableGroupSize = displayableGroupSize;
	}

    public List<String> getPreferredTitleMattypes() {
        return preferredTitleMattypes;
    }
    public void setPreferredTitleMattypes(List<String> preferredTitleMattypes) {
        this.preferredTitleMattypes = preferredTitleMattypes;
    }

    public String getScopeCode() {
        return scopeCode;
    }
    public void setScopeCode(String scopeCode) {
        this.scopeCode = scopeCode;
    }

    public Integer getTotalPagePhraseCount() {
        return totalPagePhraseCount;
    }
    /**
     * Accepts null, which the constructor may also store, so readers of getTotalPagePhraseCount
     * must allow for a missing count.
     */
    public void setTotalPagePhraseCount(Integer totalPagePhraseCount) {
        this.totalPagePhraseCount = totalPagePhraseCount;
    }

    @Override
	public String toString() {
        return "SeriesPageRequestCriteria{" +
                "startEntry='" + startEntry + '\'' +
                "targetBibNumber='" + targetBibNumber + '\'' +
                "pageSize='" + pageSize + '\'' +
                "displayableGroupSize='" + displayableGroupSize + '\'' +
                "preferredTitleMattypes='" + preferredTitleMattypes + '\'' +
                "scopeCode='" + scopeCode + '\'' +
                "totalPagePhraseCount='" + totalPagePhraseCount + '\'' +
				'}';
	}
 
}
