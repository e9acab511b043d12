package com.taltalix.print;

import com.google.common.collect.Lists;
import com.taltalix.milprinter;

import java.util.List;

/**
 * An object representing the body of streamable data that is to be printed.
 */
public class PrintableData {

  /**
   * Entries are untyped objects whose layout is built by milprinter's add methods.
   */
  private List<Object> prtData = Lists.newArrayList();

  /**
   * Add a line that will be left justified when printed.
   */
  public void addLeftJustifiedLine(String text) {
    milprinter.addLeftJustifiedLine(text, prtData);
  }

  /**
   * Add a line that will be centered when printed.
   */
  public void addCenteredLine(String text) {
    milprinter.addCenteredLine(text, prtData);
  }

  /**
   * Get a List that holds all of the data.
   */
  public List<Object> asList() {
    // A new list on each call, so callers cannot change this one. The entries themselves are
    // shared.
    return Lists.newArrayList(prtData); // defensive copy
  }
}
