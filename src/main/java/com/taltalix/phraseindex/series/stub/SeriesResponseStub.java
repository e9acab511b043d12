/*
 * Mutable holder for one series response: a target bib offset, a display page number and a list of
 * series, each replaceable through its setter. The no-argument constructor leaves all three null,
 * and the two-argument constructor leaves the list null until setSeriesList is called. The list
 * reference is stored and returned as given.
 */
package com.taltalix.phraseindex.series.stub;

import com.taltalix.phraseindex.series.Series;
import com.taltalix.phraseindex.series.SeriesResponse;

import java.util.List;

public class SeriesResponseStub implements SeriesResponse {

  private Integer targetBibOffset;
  private Integer displayPageNum;

  private List<Series> seriesList;

  public SeriesResponseStub() {
  }

  public SeriesResponseStub(Integer targetBibOffset, Integer displayPageNum) {
    this.targetBibOffset = targetBibOffset;
    this.displayPageNum = displayPageNum;
  }

  public Integer getTargetBibOffset() {
    return targetBibOffset;
  }

  public void setTargetBibOffset(Integer targetBibOffset) {
    this.targetBibOffset = targetBibOffset;
  }

  public Integer getDisplayPageNum() {
    return displayPageNum;
  }

  public void setDisplayPageNum(Integer displayPageNum) {
    this.displayPageNum = displayPageNum;
  }

  public List<Series> getSeriesList() {
    return seriesList;
  }

  public void setSeriesList(List<Series> seriesList) {
    this.seriesList = seriesList;
  }

  /**
   * The offset is printed under the label targetBibPosition, and each value, null included, is
   * wrapped in single quotes.
   */
  @Override
  public String toString() {
    return "SeriesResponse{" +
        "targetBibPosition='" + targetBibOffset + '\'' +
        ", displayPageNum='" + displayPageNum + '\'' +
        ", seriesList='" + seriesList + '\'' +
        '}';
  }

}
