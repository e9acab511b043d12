package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class PrintAction extends iiiaction
{
   PrintAction(hierpanel owner, String command, String actionCommand, String desc, String keyStrokes, IconProxy iconProxy)
   {
      super(command, actionCommand, desc, keyStrokes, iconProxy);
      this.owner = owner;
   } // constructor()


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      // Forwards to the owning panel's print; the event's details are not used.
      owner.print();
   } // actionPerformed()


   private final hierpanel owner;
} // class PrintAction
