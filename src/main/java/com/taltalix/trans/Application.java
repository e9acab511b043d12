/*
 * Describes an application record made of a numeric id and a string code.
 */
package com.taltalix.trans;

public interface Application {
  public String getCode();
  public void setCode(String code);
  public Integer getId();
  public void setId(Integer id);
}
