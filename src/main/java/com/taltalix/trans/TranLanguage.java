/*
 * Describes a language by numeric id and code, redeclaring equals and hashCode.
 */
package com.taltalix.trans;

public interface TranLanguage {
  @Override
  public boolean equals(Object obj);
  @Override
  public int hashCode();
  public void setId(Integer id);
  public Integer getId();
  public String getCode();
  public void setCode(String code);
}
