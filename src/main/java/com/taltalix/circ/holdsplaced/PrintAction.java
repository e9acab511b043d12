/*
 * Action whose only work is to call doPrint on the panel it is built with, while its name,
 * command, help text, tooltip and icon go up to iiiaction.
 */
package com.taltalix.circ.holdsplaced;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class PrintAction
 extends iiiaction
 {
 private final ViewHoldsPlacedPanel panel;
 PrintAction( final ViewHoldsPlacedPanel pPanel, String sName, String sCommand, String sHelpText, String sToolTip, IconProxy iconProxy )
  {
  super( sName, sCommand, sHelpText, sToolTip, iconProxy );
  panel = pPanel;
  }

 /**
  * Invoked when an action occurs.
  */
 public void actionPerformed( ActionEvent e )
  {
  panel.doPrint();
  }  // end actionPerformed()

 }  // end class 	PrintAction
