package com.taltalix.record2;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A bib record with location fields, codes, MARC structure, and index and circulation flags.
 */
public interface BibRecord extends LocatableRecord<LocationField<BibRecord>> {
	
  public String getLang();
  public void setLang(String lang);
  
  public String getBibLevel();
  
  public char getBcode1();
  public void setBcode1(char code1);
  
  public String getMaterialType();
  
  public String getBcode2();
  public void setBcode2(String code2);
  
  public char getBcode3();
  public void setBcode3(char code3);
  
  public String getCountry();
  public void setCountry(String country);
	
  /**
   * Both the getter and the setter use a primitive boolean, unlike setIsOnCourseReserve and
   * setRightResultExact, which take a boxed Boolean.
   */
  public boolean getIsAvailableAtLibrary();
  public void setIsAvailableAtLibrary(boolean isAvailableAtLibrary);


  public Set<String> getCallNumberPrefixes();
 
  public void setCallNumberPrefixes(Set<String> callNumberPrefixes);
	
  /**
   * Marks the record to be updated after an indexing run.
   */
  public void markIndexChanged();

  /**
   * Returns whether or not any associated items are on course reserve.
   *
   * @return <code>true</code> if at least on associated item is on course
   * reserve.
   */
  public boolean getIsOnCourseReserve();

  /**
   * Sets whether or not any associated items are on course reserve.
   *
   * @param isOnCourseReserve <code>true</code> if at least on associated 
   * item is on course reserve.
   */
  public void setIsOnCourseReserve(Boolean isOnCourseReserve);

  /**
   * The getter returns a primitive boolean while the setter takes a Boolean.
   */
  public boolean isRightResultExact();
  
  public void setRightResultExact(Boolean rightResultExact);
  
  public Integer getSkipNum();
  
  public void setSkipNum(Integer skipNum);
  
  public Date getCatalogingDate();
  
  public void setCatalogingDate(Date catalogingDate);
  
  /**
   * Boxed here, while AuthorityRecord uses a primitive char for its MARC type.
   */
  public Character getMarcType();
  
  public void setMarcType(Character marcType);
  
  public LeaderField getLeaderField();
  
  public void setLeaderField(LeaderField leaderField);
  
  public List<ControlField> getControlFields();
  
  public void setControlFields(List<ControlField> controlFields);
  
  public List<BibLocalDeletion> getBibLocalDeletions();
  
  public void setBibLocalDeletions(List<BibLocalDeletion> bibLocalDeletions);
  
  /**
   * There is no setter, so this interface exposes match keys as read-only.
   */
  public List<SkyMatchKey> getSkyMatchKeys();
  
  public void setRecordLastUpdated(Date value);
  
  public Date getRecordLastUpdated();

}
