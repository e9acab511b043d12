/*
 * Action bound to a panel; firing it clears the panel's table, but only while the panel's
 * m_nHoldCnt is above zero.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milholdoutstdpanel$2 extends iiiaction {
   private final milholdoutstdpanel m_Panel;


   milholdoutstdpanel$2(final milholdoutstdpanel panel, final String sLabel, final String sCommand, final String sToolTip, final String sMnemonic, final IconProxy icon) {
      super(sLabel, sCommand, sToolTip, sMnemonic, icon);
      this.m_Panel = panel;
   }

   public void actionPerformed(final ActionEvent event) {
      // With a count of zero or less the event is ignored and clearTable is never called.
      if(this.m_Panel.m_nHoldCnt > 0) {
         this.m_Panel.clearTable();
      }

   }
}
