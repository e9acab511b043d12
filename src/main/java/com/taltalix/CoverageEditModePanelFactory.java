/*
 * Lazily creates one MatchEditPanel, starting it once, and hands the same instance to every
 * caller.
 */
package com.taltalix;

public class CoverageEditModePanelFactory {
  private static MatchEditPanel panel = null;
  
  public static MatchEditPanel getInstance() {
    if(panel == null) {
      panel = new MatchEditPanel();
      panel.startPanel();
    }
    return panel;
  }
}
