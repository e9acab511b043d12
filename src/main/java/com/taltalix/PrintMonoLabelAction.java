/*
 * Calls doPrintMonoLabel on the panel fixed at construction whenever the action fires; the event's
 * details go unused.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class PrintMonoLabelAction extends iiiaction {
  private final recsummarypanel panel;

  PrintMonoLabelAction(recsummarypanel panel, String name, String tooltip){
    super(name, tooltip);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.doPrintMonoLabel();
  }
}
