/*
 * On each action event, calls sortVol with false on the panel's m_DataModel, which is looked up
 * again each time.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class SortVolumesDescendingAction extends iiiaction {
  private final recsummarypanel panel;

  SortVolumesDescendingAction(recsummarypanel panel, String name, String tooltip){
    super(name, tooltip);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.m_DataModel.sortVol(false);
  }
}
