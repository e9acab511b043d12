/*
 * When fired, this action reads the text of the panel's record number field and passes it,
 * together with the panel, to the static findRecord method.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

//==========================================================================//
// Action that looks up the record number entered in the panel
//==========================================================================//
class milrapidupdatepanelLookupAction extends iiiaction
{
  private final milrapidupdatepanel panel;
//------------------------------------------------------------------------//
  milrapidupdatepanelLookupAction(milrapidupdatepanel panel, String name,
    String tooltip, String key, String mnemonic, IconProxy icon)
  {
    super(name, tooltip, key, mnemonic, icon);
    this.panel = panel;
  }

//------------------------------------------------------------------------//
  public void actionPerformed(ActionEvent e)
  {
    // The text is read when the event fires and is passed on as is, so findRecord gets whatever
    // the field holds, even if it is empty.
    milrapidupdatepanel.findRecord(panel, panel.m_RecnumFld.getText());
  } //actionPerformed
}  //end of milrapidupdatepanelLookupAction
