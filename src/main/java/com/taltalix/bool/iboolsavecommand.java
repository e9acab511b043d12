/*
 * Callback with an empty default saveAction for each kind of saved info: query, sort, list and
 * list expression, each with or without a list. It also has an empty closeDialog. Subclasses
 * override only what they need.
 */
package com.taltalix.bool;

import java.util.List;

public abstract class iboolsavecommand
{
  public void saveAction(String chosenName, boolqueryinfo queryInfo) {}
  public void saveAction(String chosenName, boolsortinfo queryInfo) {}
  public void saveAction(String chosenName, boollistinfo listInfo) {}
  public void saveAction(String chosenName, boollistexpinfo listExpInfo) {}
  /**
   * Java picks the overload from the static type of the info argument and whether a list is
   * passed.
   */
  public void saveAction(String chosenName, boolqueryinfo queryInfo, List lQueryInfo) {}
  public void saveAction(String chosenName, boolsortinfo queryInfo, List lQueryInfo) {}
  public void saveAction(String chosenName, boollistinfo listInfo, List lListInfo) {}
  public void saveAction(String chosenName, boollistexpinfo listExpInfo, List lListInfo) {}
  public void closeDialog() {}
}
