/*
 * Action that, when fired, creates a fund history panel with method NONE and opens its
 * clear-payment-history dialog over the parent window given at construction.
 */
package com.taltalix;

import com.taltalix.acq.FundHistoryPanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

class ClearPaymentHistoryAction extends iiiaction
{
   ClearPaymentHistoryAction(hierpanel owner, String command, String keyBoardCommand, String toolTipText, String keyStrokeStr, Window parent)
   {
      super(command, keyBoardCommand, toolTipText, keyStrokeStr);
      this.parent = parent;
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ae)
   {
      FundHistoryPanel fhp = new FundHistoryPanel(FundHistoryPanel.Method.NONE);
      // The parent is cast to Frame, so it must be a Frame, or the cast throws ClassCastException.
      fhp.showClearPaymentHistoryDialog((Frame)parent, true);
   } // actionPerformed()
   
   private final Window parent;
   private final hierpanel owner;
} // class ClearPaymentHistoryAction
