/*
 * Holds one language's text for a MessageKey, with its own id and a language id; equals and
 * hashCode are redeclared.
 */
package com.taltalix.trans;

public interface Message {
  @Override
  public boolean equals(Object obj);
  @Override
  public int hashCode();
  public void setId(Integer id);
  public Integer getId();
  public MessageKey getMessageKey();
  public void setMessageKey(MessageKey messageKey);
  public Integer getLangId();
  public void setLangId(Integer langId);
  public String getMessageValue();
  public void setMessageValue(String messageValue);
}
