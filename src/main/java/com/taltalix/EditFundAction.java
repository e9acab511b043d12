/*
 * Action that opens the owning hierpanel's selected fund for editing, or toggles the panel's edit
 * mode when no fund is selected.
 */
package com.taltalix;

import com.taltalix.record.FundRecord;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class EditFundAction extends iiiaction
{
   EditFundAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      System.out.println("is this being called?");
      // A null result means no fund is selected, which sends control to toggleEditMode instead of
      // the fund editor.
      FundRecord frec = owner.getSelectedFund();
      if (frec != null)
         owner.editOrViewFund(frec, true);
      else
         owner.toggleEditMode();
   } // actionPerformed()


   private final hierpanel owner;
} // class EditFundAction
