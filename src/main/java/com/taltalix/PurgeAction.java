/*
 * Action that purges the panel's data only after an authorization check on the current user
 * passes; otherwise the trigger does nothing.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class PurgeAction extends iiiaction
{
   private final ViewFinesPaidPanel panel;
   
   PurgeAction(ViewFinesPaidPanel panel, String name, String text,
               String tooltip, String key, IconProxy icon)
   {
      super(name, text, tooltip, key, icon);
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      boolean purgeOk = true;
      
      // Purging paid fines requires authorization, either held or granted by override
      user theUser = user.getCurrentUser();
      // getAuthorization, given the bottom panel, runs only when hasAuthorization is false; a null
      // result there blocks the purge.
      if (!theUser.hasAuthorization(313)
            && theUser.getAuthorization(313, panel.m_bottomPanel) == null)
      {
         purgeOk = false;
      }
      
      if (purgeOk)
      {
         panel.doPurge();
      }
   }
}
