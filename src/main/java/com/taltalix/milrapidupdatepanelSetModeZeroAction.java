/*
 * When fired, this action switches the panel given to its constructor to mode 0; only a name and
 * tooltip pass to the iiiaction superclass.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

//==========================================================================//
// Action that switches the rapid update panel to mode 0
//==========================================================================//
class milrapidupdatepanelSetModeZeroAction extends iiiaction
{
  private final milrapidupdatepanel panel;

//------------------------------------------------------------------------//
  milrapidupdatepanelSetModeZeroAction(milrapidupdatepanel panel,
    String name, String tooltip)
  {
    super(name, tooltip);
    this.panel = panel;
  }

//------------------------------------------------------------------------//
  public void actionPerformed(ActionEvent e)
  {
    // Unlike the mode 1 action, this one does not clear the panel after switching.
    panel.setMode(0);
  } //actionPerformed
}  //end of milrapidupdatepanelSetModeZeroAction
