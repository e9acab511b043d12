/*
 * Action that forwards each trigger to the owning hierpanel's doInsertGrouping, so the panel
 * handles the new grouping.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class InsertGroupingAction extends iiiaction
{
   InsertGroupingAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      // Label, action command, description, key strokes and icon all go to iiiaction unchanged;
      // this class stores only the owner.
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      owner.doInsertGrouping();
   } // actionPerformed()

   private final hierpanel owner;
} // class InsertGroupingAction
