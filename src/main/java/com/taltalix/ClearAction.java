/*
 * Resets the panel it was built with: empties the results table only when it holds rows, then
 * always clears the summary and parameter panels.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ClearAction extends iiiaction
{
   private final ViewFinesPaidPanel panel;
   
   ClearAction(ViewFinesPaidPanel panel, String name, String text, String tooltip, String key, IconProxy icon)
   {
      super(name, text, tooltip, key, icon);
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      if (panel.m_nTableCnt > 0)
      {
         panel.clearTable();
      }
      panel.clearSummaryPanel();
      panel.clearParametersPanel();
   }
}
