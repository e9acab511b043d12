/*
 * Calls doQueueMonoLabel on the panel fixed at construction whenever the action fires, ignoring
 * the event's contents.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class QueueMonoLabelAction extends iiiaction {
  private final recsummarypanel panel;

  QueueMonoLabelAction(recsummarypanel panel, String name, String tooltip){
    super(name, tooltip);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.doQueueMonoLabel();
  }
}
