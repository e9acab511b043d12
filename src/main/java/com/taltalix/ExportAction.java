/*
 * Action holding the panel given at construction; each trigger delegates to that panel's export
 * method and ignores the event's details.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ExportAction extends iiiaction
{
   private final ViewFinesPaidPanel panel;
   
   ExportAction(ViewFinesPaidPanel panel, String name, String text, String tooltip, String key, IconProxy icon)
   {
      super(name, text, tooltip, key, icon);
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      panel.doExport();
   }
}
