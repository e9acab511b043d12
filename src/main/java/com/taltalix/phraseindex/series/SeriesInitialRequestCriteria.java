package com.taltalix.phraseindex.series;

import java.util.List;

/**
 * SeriesInitialRequestCriteria contains the display-relevant criteria used to
 * specify which phrase index entry's series is being looked up -
 * index config, target - etc., as well as optional information about
 * the scope, and mattypes used for determining preferred bib title for display.
 *
 */
public interface SeriesInitialRequestCriteria {

	String getIndexTag();
	void setIndexTag(String indexTag);

	String getTarget();
	void setTarget(String target);

	String getTargetBibNumber();
	void setTargetBibNumber(String targetBibNumber);

	/**
	 * Both sizes are boxed. The stub's default of 10 is replaced by the constructor argument, even
	 * a null one.
	 */
	Integer getPageSize();
	void setPageSize(Integer pageSize);

	Integer getDisplayableGroupSize();
	void setDisplayableGroupSize(Integer displayableGroupSize);

	/**
	 * Not taken by the stub constructor, so it is null until set.
	 */
	List<String> getPreferredTitleMattypes();
	void setPreferredTitleMattypes(List<String> preferredTitleMattypes);

	String getScopeCode();
	void setScopeCode(String scopeCode);

}
