/*
 * Gives one display name and one menu line, without a language argument.
 */
package com.taltalix.scope;

public interface ScopeMenuName
{
  public String getDisplayName();
  public String getMenuLine();
}
