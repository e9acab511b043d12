/*
 * Read-only scrolling text area that callers clear or append text to.
 */
package com.taltalix;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class milpoststatuspanel extends iiipanel
{
   private JTextArea m_Display = new JTextArea();
   private JScrollPane m_ScrollPane = new JScrollPane(m_Display);

   /**
    * Until pack runs, the scroll pane is not added to the panel.
    */
   public void pack()
   {
      m_Display.setEditable(false);
      add(m_ScrollPane);
   }

   public void clear()
   {
      m_Display.setText("");
   }

   public void append(String sText)
   {
      m_Display.append(sText);
   }
}
