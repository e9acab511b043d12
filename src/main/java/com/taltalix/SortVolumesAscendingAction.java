/*
 * On each action event, calls sortVol with true on the panel's m_DataModel, which is looked up at
 * that moment.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class SortVolumesAscendingAction extends iiiaction {
  private final recsummarypanel panel;

  SortVolumesAscendingAction(recsummarypanel panel, String name, String tooltip){
    super(name, tooltip);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.m_DataModel.sortVol(true);
  }
}
