/*
 * Listener for a UseZ39RecordAction that only closes the record view dialog through
 * cleanupViewRecDialog, without using the shown record.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class milillreqeditor$19
  implements ActionListener
{
  private final milillreqeditor.UseZ39RecordAction action;

  public void actionPerformed(ActionEvent e)
  {
    action.cleanupViewRecDialog();
  }

  milillreqeditor$19(milillreqeditor.UseZ39RecordAction action)
  {
    this.action = action;
  }
}
