/*
 * Mutable description of one series: the phrase index entry it starts from, how many entries it
 * holds and how it is displayed. The constructor sets all three, so null arguments are stored as
 * null, and the setters can replace any of them later.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.series.Series;
import com.taltalix.phraseindex.series.SeriesDisplay;

public class SeriesStub implements Series {

  private PhraseIndexEntry startEntry;
  private Integer size = 10;
  private SeriesDisplay seriesDisplay;

  public SeriesStub(PhraseIndexEntry startingPhraseIndexEntry,
                    Integer size, SeriesDisplay seriesDisplay) {
    this.startEntry = startingPhraseIndexEntry;
    this.size = size;
    this.seriesDisplay = seriesDisplay;
  }

  public PhraseIndexEntry getStartingPhraseIndexEntry() {
    return startEntry;
  }

  public void setStartingPhraseIndexEntry(PhraseIndexEntry startEntry) {
    this.startEntry = startEntry;
  }

  public Integer getSize() {
    return size;
  }

  public void setSize(Integer size) {
    this.size = size;
  }

  public SeriesDisplay getSeriesDisplay() {
    return seriesDisplay;
  }

  public void setSeriesDisplay(SeriesDisplay seriesDisplay) {
    this.seriesDisplay = seriesDisplay;
  }

  /**
   * Each value, null included, is wrapped in single quotes; the start entry and the display are
   * rendered with their own toString.
   */
  @Override
  public String toString() {
    return "Series{" +
        "startEntry='" + startEntry + '\'' +
        ", size='" + size + '\'' +
        ", seriesDisplay='" + seriesDisplay + '\'' +
        '}';
  }

}
