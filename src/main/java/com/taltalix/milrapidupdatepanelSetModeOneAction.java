package com.taltalix;

import java.awt.event.ActionEvent;

//==========================================================================//
// Action that switches the rapid update panel to mode 1 and clears it
//==========================================================================//
class milrapidupdatepanelSetModeOneAction extends iiiaction
{
  private final milrapidupdatepanel panel;
//------------------------------------------------------------------------//
  milrapidupdatepanelSetModeOneAction(milrapidupdatepanel panel, 
    String name, String tooltip)
  {
    super(name, tooltip);
    this.panel = panel;
  }

//------------------------------------------------------------------------//
  public void actionPerformed(ActionEvent e)
  {
    // The mode is set before clearing, so clearThePanel runs with the panel already in mode 1.
    panel.setMode(1);
    panel.clearThePanel();
  } //actionPerformed
}  //end of milrapidupdatepanelSetModeOneAction
