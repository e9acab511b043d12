/*
 * Action that forwards every trigger to the print method of the panel it was constructed with; the
 * event itself is not inspected.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class PrintAction extends iiiaction
{
   private final ViewFinesPaidPanel panel;
   
   PrintAction(ViewFinesPaidPanel panel, String name, String text, String tooltip, String key, IconProxy icon)
   {
      super(name, text, tooltip, key, icon);
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      panel.doPrint();
   }
}
