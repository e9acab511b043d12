/*
 * Action that asks the owning hierpanel to show its quick list whenever the action is fired.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class QuickListAction extends iiiaction
{
   QuickListAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      // Nothing from the event is passed on, so the panel alone decides what the quick list shows.
      owner.showQuickList();
   } // actionPerformed()

   private final hierpanel owner;
} // class QuickListAction
