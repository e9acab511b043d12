/*
 * Concrete scope menu built wholly from constructor arguments, with menu lines and display names
 * held in maps keyed by language code.
 */
package com.taltalix.scope;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

public class ScopeMenuStub extends ScopeMenuBase
{
  private Map<String, String>       menuLines;
  private Map<String, String>       displayNames;
  
  /**
   * Stores the maps as passed, without copying them, so later changes the caller makes to them
   * show through the getters.
   */
  public ScopeMenuStub(
              int                           locationGroupPortNumber, 
              boolean                       publicScope, 
              String                        bitmask,
              String                        code,
              int                           publicOrder, 
              int                           lineNumber, 
              Map<String, String>           menuLines, 
              Map<String, String>           displayNames )
  {
    this.locationGroupPortNumber = locationGroupPortNumber; 
    this.publicScope = publicScope; 
    this.bitmask = bitmask;
    this.code = code;
    this.publicOrder = publicOrder; 
    this.lineNumber = lineNumber; 
    this.menuLines = menuLines; 
    this.displayNames = displayNames;
  }

  @Override
  public Map<String, String> getMenuLines() { return menuLines; }

  @Override
  public Map<String, String> getDisplayNames() { return displayNames; }

  @Override
  public String getMenuLine( IIILanguage lang ) { return menuLines.get( lang.getCode() ); }

  @Override
  public String getDisplayName( IIILanguage lang ) { return displayNames.get( lang.getCode() ); }
  
}
