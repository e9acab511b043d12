/*
 * Mutable holder implementing SeriesInitialRequestCriteria. The constructor takes page size,
 * displayable group size, index tag, target, target bib number and scope code, in that order,
 * which differs from the field order. preferredTitleMattypes has no constructor parameter and
 * stays null until its setter is called. Accessors pass references straight through with no
 * checks.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.series.SeriesInitialRequestCriteria;

import java.util.List;

public class SeriesInitialRequestCriteriaStub implements SeriesInitialRequestCriteria {

	private String indexTag;
    private String target;
    private String targetBibNumber;
    /**
     * Both 10 defaults are written before the constructor body and then always replaced by its
     * arguments, so a null argument gives a null size here.
     */
    private Integer pageSize = 10;
    private Integer displayableGroupSize = 10;
    private List<String> preferredTitleMattypes;
    private String scopeCode = null;

    /**
     * The first two parameters are both Integer and both land in size fields, so swapping them
     * still compiles. For example, passing (25, 10, ...) sets pageSize 25 and displayableGroupSize
     * 10, while (10, 25, ...) reverses them.
     */
    public SeriesInitialRequestCriteriaStub (Integer pageSize,
                                             Integer displayableGroupSize,
    		                                 String indexTag,
                                             String target,
                                             String targetBibNumber,
	    									 String scopeCode) {
    	this.indexTag = indexTag;
    	this.target = target;
        this.pageSize = pageSize;
        this.displayableGroupSize = displayableGroupSize;
        // Stored as given, and a null target bib number is accepted.
        this.targetBibNumber = targetBibNumber;
        this.scopeCode = scopeCode;
	}

    public String getIndexTag() {
    	return indexTag;
    }
    public void setIndexTag(String indexTag) {
    	this.indexTag = indexTag;
    }

    public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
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

	@Override
	public String toString() {
		return "SeriesInitialRequestCriteria{" +
                "indexTag='" + indexTag + '\'' +
				", target='" + target + '\'' +
				"targetBibNumber='" + targetBibNumber + '\'' +
				"pageSize='" + pageSize + '\'' +
				"displayableGroupSize='" + displayableGroupSize + '\'' +
				"preferredTitleMattypes='" + preferredTitleMattypes + '\'' +
				"scopeCode='" + scopeCode + '\'' +
				'}';
	}
}
