/*
 * Declares methods a field implements to report and toggle its expanded state and supply default
 * content.
 */
package com.taltalix.text;

public interface ExpandableField
{
  public boolean isExpanded();
  public int toggleExpand(int tabPos);
  public String getDefaultContent();
}
