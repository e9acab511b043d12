/*
 * Action that shows detail for the row currently selected in the panel's table by passing that row
 * index to the panel's viewDetail method.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ViewDetailAction extends iiiaction
{
   private final ViewFinesPaidPanel panel;
   
   ViewDetailAction(ViewFinesPaidPanel panel, String name, String text,
                    String tooltip, String key, IconProxy icon)
   {
      super(name, text, tooltip, key, icon);
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      panel.viewDetail(panel.m_Table.getSelectedRow());
   }
}
