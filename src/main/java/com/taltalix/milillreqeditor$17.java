/*
 * Listener for a UseZ39RecordAction that takes the record shown in its view panel and overlays it
 * onto the editor's request. It then passes the same record to the browse component with false and
 * closes the view dialog.
 */
package com.taltalix;

import com.taltalix.record.WorkRec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class milillreqeditor$17
  implements ActionListener
{
  private final milillreqeditor.UseZ39RecordAction action;

  public void actionPerformed(ActionEvent e)
  {
    WorkRec rec = action.im_ViewRecPanel.getRecord();
    action.editor.overlayZ39Record(rec);
    action.im_Browse.useZ39Record(rec, false);
    action.cleanupViewRecDialog();
  }

  milillreqeditor$17(milillreqeditor.UseZ39RecordAction action)
  {
    this.action = action;
  }
}
