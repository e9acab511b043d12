/*
 * Gives print content to the browser print path, either as raw items for a table layout or as
 * preformatted text lines.
 */
package com.taltalix.print;

import java.io.IOException;
import java.util.List;

import javax.print.attribute.DocAttributeSet;

public interface BrowserPrintDoc {
  public DocAttributeSet getAttributes();
  /**
   * If not supported return null.
   */
  public List<Object> createUnFormattedLines() throws IOException;
  public List<String> createFormattedLines() throws IOException;

}
