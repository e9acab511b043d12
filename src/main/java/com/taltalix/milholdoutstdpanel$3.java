/*
 * Text field that lets Enter trigger a given OK button while that button is enabled, and passes
 * every other key to normal JTextField handling.
 */
package com.taltalix;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

class milholdoutstdpanel$3 extends JTextField {
   private final milholdoutstdpanel m_Panel;
   private final JButton m_OkButton;


   milholdoutstdpanel$3(final milholdoutstdpanel panel, final int nColumns, final JButton okButton) {
      super(nColumns);
      this.m_Panel = panel;
      this.m_OkButton = okButton;
   }

   public void processKeyEvent(final KeyEvent event) {
      // Enter presses the OK button when it is enabled
      if(event.getKeyCode() == KeyEvent.VK_ENTER && this.m_OkButton.isEnabled()) {
         // Only the press clicks the button, so one keystroke gives one click; the Enter release
         // is still consumed below.
         if(event.getID() == KeyEvent.KEY_PRESSED) {
            this.m_OkButton.doClick();
         }
         event.consume();
      } else {
         // Enter with a disabled button also lands here, so the field handles it as usual.
         super.processKeyEvent(event);
      }

   }
}
