/*
 * Read-only bib summary with key, title, level and material codes, publish year, and best title
 * and author forms.
 */
package com.taltalix.record2;

public interface BibRecordProperty {
  public RecordKey getRecordKey();
  
  public String getTitle();
  
  public String getBibLevelCode();
  
  public String getMaterialCode();
  
  public Integer getPublishYear();
  
  public String getBestTitleNorm();
  
  public String getBestAuthor();
  
  public String getBestAuthorNorm();
}
