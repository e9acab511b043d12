/*
 * Acts on a hierpanel's current fund selection: when a fund is selected it opens that record
 * through editOrViewFund with false, otherwise it switches the panel's edit mode.
 */
package com.taltalix;

import com.taltalix.record.FundRecord;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ViewFundAction extends iiiaction
{
   ViewFundAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      System.out.println("is this view being called?");
      // A null result means no fund is selected, so the branch below toggles edit mode instead of
      // opening a record.
      FundRecord frec = owner.getSelectedFund();
      if (frec != null)
         owner.editOrViewFund(frec, false);
      else
         owner.toggleEditMode();
   } // actionPerformed()


   private final hierpanel owner;
} // class ViewFundAction
