/*
 * Display data for one series: its title, a preferred bib title, the list of SeriesDisplayBib
 * items, and an Integer target bib index that may be left unset.
 */
package com.taltalix.phraseindex.series;

import java.util.List;

public interface SeriesDisplay {
	
	String getSeriesTitle();
	void setSeriesTitle(String seriesTitle);
	
	String getPreferredBibTitle();
	void setPreferredBibTitle(String preferredBibTitle);

	List<SeriesDisplayBib> getDisplayBibs();
	void setDisplayBibs(List<SeriesDisplayBib> seriesDisplayBibList);

	Integer getTargetBibIndex();
	void setTargetBibIndex(Integer index);

}
