/*
 * Action that forwards each trigger to the owning hierpanel's doNewFund, so the panel itself
 * creates the fund.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class NewFundAction extends iiiaction
{
   NewFundAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      // The event is not read, so whatever fires the action makes this same call on one panel.
      owner.doNewFund();
   } // actionPerformed()

   private final hierpanel owner;
} // class NewFundAction
