/*
 * Read-only view of one scope menu entry: code, bitmask, public flag and order, line and port
 * numbers, and menu lines and display names, either whole or per language.
 */
package com.taltalix.scope;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

public interface ScopeMenu
{
  public int getLocationGroupPortNumber();
  public boolean isPublicScope();
  public String getCode();
  public String getBitmask();
  public int getPublicOrder();
  public int getLineNumber();
  public String getMenuLine( IIILanguage language );
  public String getDisplayName( IIILanguage language );
  public int[] getScopesByType( char cScopeType );
  public Map<String, String> getMenuLines();
  public Map<String, String> getDisplayNames();
}
