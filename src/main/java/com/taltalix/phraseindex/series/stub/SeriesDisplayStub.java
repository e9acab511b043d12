/*
 * Mutable holder implementing SeriesDisplay. The constructor sets only the series title and the
 * preferred bib title. The bib list and the target bib index start null and are filled through
 * their setters.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.series.SeriesDisplay;
import com.taltalix.phraseindex.series.SeriesDisplayBib;

import java.util.List;

public class SeriesDisplayStub implements SeriesDisplay {

	private String seriesTitle;
	private String preferredBibTitle;
    /**
     * setDisplayBibs stores the list by reference and getDisplayBibs returns that same list, so
     * changes made through either side show in the other.
     */
    private List<SeriesDisplayBib> displayBibs;
    /**
     * null means no index has been set, since the constructor never assigns this field.
     */
    private Integer targetBibIndex = null;

    public SeriesDisplayStub(String seriesTitle,
                             String preferredTitle) {
    	this.seriesTitle = seriesTitle;
    	preferredBibTitle = preferredTitle;
	}

    public String getSeriesTitle() {
		return seriesTitle;
	}
	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}

	public String getPreferredBibTitle() {
		return preferredBibTitle;
	}
	public void setPreferredBibTitle(String preferredTitle) {
		preferredBibTitle = preferredTitle;
	}

    public List<SeriesDisplayBib> getDisplayBibs() {
		return displayBibs;
	}
	public void setDisplayBibs(List<SeriesDisplayBib> seriesDisplayBibList) {
		displayBibs = seriesDisplayBibList;
	}

    public Integer getTargetBibIndex() {
        return targetBibIndex;
    }
    public void setTargetBibIndex(Integer index) {
        targetBibIndex = index;
    }

    @Override
	public String toString() {
		// targetBibIndex is not part of this text, so two displays differing only in that index
		// print the same.
		return "SeriesDisplay{" +
				"seriesTitle='" + seriesTitle + '\'' +
				", preferredBibTitle='" + preferredBibTitle + '\'' +
				", displayBibs='" + displayBibs + '\'' +
				'}';
	}

}
