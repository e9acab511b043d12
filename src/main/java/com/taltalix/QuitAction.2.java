package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

/**
 * Takes a label, an accelerator and an icon as well, and hands quitting to the panel.
 */
class QuitAction extends iiiaction {
  private final recsummarypanel panel;

  QuitAction(recsummarypanel panel, String name, String tooltip,
             String label, String accel, IconProxy iconproxy){
    super(name, tooltip, label, accel, iconproxy);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.doQuit();
  }
}
