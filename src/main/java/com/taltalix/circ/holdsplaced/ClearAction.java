/*
 * Action that clears the holds table of the panel it is built with, passing its name, command,
 * help text, tooltip and icon up to iiiaction.
 */
package com.taltalix.circ.holdsplaced;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ClearAction
 extends iiiaction
 {
 private final ViewHoldsPlacedPanel panel;
 ClearAction( final ViewHoldsPlacedPanel pPanel, String sName, String sCommand, String sHelpText, String sToolTip, IconProxy iconProxy )
  {
  super( sName, sCommand, sHelpText, sToolTip, iconProxy );
  panel = pPanel;
  }

 /**
  * Invoked when an action occurs.
  */
 public void actionPerformed( ActionEvent e )
  {
  // Skipped while the panel's hold count is zero.
  if (panel.m_nHoldCnt > 0) panel.clearTable();
  }  // end actionPerformed()

 }  // end class 	ClearAction
