/*
 * Listener for a UseZ39RecordAction that prints its record view panel. It does nothing when no
 * view panel is set.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class milillreqeditor$18
  implements ActionListener
{
  private final milillreqeditor.UseZ39RecordAction action;

  public void actionPerformed(ActionEvent e)
  {
    if (action.im_ViewRecPanel != null)
      action.im_ViewRecPanel.print();
  }

  milillreqeditor$18(milillreqeditor.UseZ39RecordAction action)
  {
    this.action = action;
  }
}
