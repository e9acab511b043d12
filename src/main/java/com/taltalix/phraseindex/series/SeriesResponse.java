package com.taltalix.phraseindex.series;

import java.util.List;

/**
 * SeriesResponse contains for a series request
 * contains list of series data
 * and optional series unit offset,
 * which indicates where the target bib, if any, is located within the first to
 * last Series in the SeriesList
 *
 */
public interface SeriesResponse {

	/**
	 * Optional, so it is null when no target bib is located across the listed Series.
	 */
	Integer getTargetBibOffset();
	void setTargetBibOffset(Integer targetBibOffset);

	/**
	 * Boxed, so it may be null.
	 */
	Integer getDisplayPageNum();
	void setDisplayPageNum(Integer displayPage);

	List<Series> getSeriesList();
	void setSeriesList(List<Series> seriesList);

}
