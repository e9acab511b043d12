/*
 * Describes a message key of an application: its id, code, owning application id, English default
 * text, and the normEngMsg and svnRevision strings, with equals and hashCode redeclared.
 */
package com.taltalix.trans;

public interface MessageKey {
  public void setId(Integer id);
  public Integer getId();
  public String getCode();
  public void setCode(String code);
  public Integer getApplicationId();
  public void setApplicationId(Integer applicationId);
  public String getEnglishDefault();
  public void setEnglishDefault(String englishDefault);
  public String getNormEngMsg();
  public void setNormEngMsg(String normEngMsg);
  public String getSvnRevision();
  public void setSvnRevision(String svnRevision);
  @Override
  public boolean equals(Object obj);
  @Override
  public int hashCode();
}
