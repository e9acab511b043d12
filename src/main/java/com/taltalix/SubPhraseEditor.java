/*
 * Keeps one shared editor that shows a single subphrasepanel inside a modal iiidialog. show()
 * blocks while the dialog is visible; the panel's "use" or "quit" action, or closing the window,
 * calls hide(), which lets show() return the chosen entry. The panel and dialog are reused across
 * calls, and the dialog is rebuilt only when the parent window changes.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * This class manages showing and hiding a subphrases editor dialog.
 * @see subphrases
 */
public final class SubPhraseEditor implements ActionListener
{
   private static SubPhraseEditor m_Instance;
   private iiidialog m_Dialog;
   private String m_sTitle;
   private subphrasepanel m_Panel;
   private subphrases.Entry m_SelectedEntry;

   
   private SubPhraseEditor()
   {
      m_sTitle = milstring.getInstance().getString("Substitution Phrases");
   }
   
   public static synchronized SubPhraseEditor getInstance()
   {
      if( m_Instance == null )
      {
         m_Instance = new SubPhraseEditor();
      }
      return m_Instance;
   }
   
   /**
    * Shows the substitution phrases dialog modally for the given record type.
    * @param rectype the record type whose phrases are shown
    * @param parent the component the dialog belongs to
    * @return the entry the user chose to use, or null if none was chosen
    */
   public subphrases.Entry show(RecordType rectype, JComponent parent)
   {
      // The panel is created and started once; later calls only switch its record type.
      if( m_Panel == null )
      {
         m_Panel = new subphrasepanel(rectype);
         m_Panel.startPanel();
      }
      else
      {
         // Set new record type
         m_Panel.setRecordType(rectype);
      }
      
      // Reset on each call so quitting or closing the window returns null instead of an earlier
      // choice.
      m_SelectedEntry = null;
      m_Panel.addActionListener(this);
      m_Dialog = getDialogForComponent(m_Dialog, parent);
      // Set new iiipanel 
      m_Dialog.setIiipanel(m_Panel);
      m_Dialog.setSize(500,400);
      // setVisible on a modal dialog blocks here until hide() runs, so the listener stays
      // registered for exactly the dialog's lifetime.
      m_Dialog.setVisible(true);
      m_Panel.removeActionListener(this);
      return m_SelectedEntry;
   }
   
   private void hide()
   {
      if( m_Dialog != null )
      {
         m_Dialog.setVisible(false);
         // Clearing the title and panel detaches the shared panel from the dialog before it is
         // reused or replaced.
         m_Dialog.setTitle("", "", "");
         m_Dialog.setIiipanel(null);
      }
   }
   
   public void actionPerformed(ActionEvent e)
   {
      String sAction = e.getActionCommand();
      if( sAction.equals("subphrasepanel_quit") )
      {
         hide();
      }
      else if( sAction.equals("subphrasepanel_use") )
      {
         // Stored before hide() because hiding releases show(), which returns this field.
         m_SelectedEntry = m_Panel.getSelectedEntry();
         hide();
      }
   }
   
   private iiidialog getDialogForComponent(iiidialog dialog, JComponent c)
   {
       Window w = SwingUtilities.getWindowAncestor(c);
       // A dialog belonging to another window is disposed and replaced, since a dialog's owner is
       // fixed when it is constructed.
       if( dialog == null || dialog.getParent() != w )
       {
           if( dialog != null )
           {
               dialog.dispose();
           }

           if( w instanceof Frame )
           {
               dialog = new iiidialog((Frame)w, m_sTitle, true);
           }
           else if( w instanceof JDialog )
           {
               dialog = new iiidialog(m_sTitle,
                                      (JDialog)w, 
                                      true);
           }
           else
           {
               // This shouldn't happen!
               throw new IllegalArgumentException("component " + c + " does not belong to Frame or Dialog");
           }
           dialog.addWindowListener(new WindowAdapter()
                                    {
                                        public void windowClosing(WindowEvent e)
                                        {
                                            // Compares against the field, so only the dialog
                                            // currently in use is hidden.
                                            if( e.getSource() == m_Dialog )
                                            {
                                                hide();
                                            }
                                        }
                                    });
       }
       
       dialog.setLocationRelativeTo(c);
       return dialog;
   }
}
