/*
 * When fired, this action asks the panel given to its constructor to clear itself; the name,
 * tooltip, key, mnemonic and icon pass unchanged to the iiiaction superclass.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

//==========================================================================//
// Action that clears the rapid update panel
//==========================================================================//
class milrapidupdatepanelClearAction extends iiiaction
{
  private final milrapidupdatepanel panel;

//------------------------------------------------------------------------//
  milrapidupdatepanelClearAction(milrapidupdatepanel panel,
    String name, String tooltip, String key, String mnemonic, IconProxy icon)
  {
    super(name, tooltip, key, mnemonic, icon);
    this.panel = panel;
  }

//------------------------------------------------------------------------//
  public void actionPerformed(ActionEvent e)
  {
    // All of the clearing work is done by the panel, and the event itself is ignored.
    panel.clearThePanel();
  } //actionPerformed
}  //end of milrapidupdatepanelClearAction
