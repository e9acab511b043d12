/*
 * A record that ties a language id, a translator id and an application id together under its own
 * id, with equals and hashCode redeclared.
 */
package com.taltalix.trans;

public interface LangAuth {
  @Override
  public boolean equals(Object obj);
  @Override
  public int hashCode();
  public void setId(Integer id);
  public Integer getId();
  public Integer getLangId();
  public void setLangId(Integer langId);
  public Integer getTranslatorId();
  public void setTranslatorId(Integer translatorId);
  public Integer getApplicationId();
  public void setApplicationId(Integer applicationId);
}
