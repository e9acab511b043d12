/*
 * Forwards each action event to the panel given at construction, calling doPreservedSortOrder; the
 * event itself is never read.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class PreservedSortOrderAction extends iiiaction {
  private final recsummarypanel panel;

  PreservedSortOrderAction(recsummarypanel panel, String name, String tooltip){
    super(name, tooltip);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.doPreservedSortOrder();
  }
}
