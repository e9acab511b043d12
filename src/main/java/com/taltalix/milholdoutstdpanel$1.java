/*
 * Action bound to a panel; firing it calls the panel's doPrint, while label, command, tooltip,
 * mnemonic and icon go unchanged to the iiiaction constructor.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class milholdoutstdpanel$1 extends iiiaction {
   private final milholdoutstdpanel m_Panel;


   milholdoutstdpanel$1(final milholdoutstdpanel panel, final String sLabel, final String sCommand, final String sToolTip, final String sMnemonic, final IconProxy icon) {
      super(sLabel, sCommand, sToolTip, sMnemonic, icon);
      this.m_Panel = panel;
   }

   public void actionPerformed(final ActionEvent event) {
      this.m_Panel.doPrint();
   }
}
