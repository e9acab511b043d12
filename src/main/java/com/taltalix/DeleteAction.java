/*
 * Action that hands each trigger straight to the owning hierpanel's doDelete, so the panel decides
 * what gets deleted.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class DeleteAction extends iiiaction
{
   DeleteAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      // The event is not read, so every source fires the same delete.
      owner.doDelete();
   } // actionPerformed()

   private final hierpanel owner;
} // class DeleteAction
