/*
 * Describes a translator account with an id, a username and a password, redeclaring equals and
 * hashCode.
 */
package com.taltalix.trans;

public interface Translator {
  @Override
  public boolean equals(Object obj);
  @Override
  public int hashCode();
  public void setId(Integer id);
  public Integer getId();
  public String getUsername();
  public void setUsername(String username);
  public String getPassword();
  public void setPassword(String password);
}
