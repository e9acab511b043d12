/*
 * Describes a theme as a name plus a map of its options.
 */
package com.taltalix;

import java.util.Map;

public interface uitheme
{
  public String getThemeName();
  public Map getOptions();
}
