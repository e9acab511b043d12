/*
 * Opens a modal dialog with a description label, a text field and a copy button that fills the
 * field with the description. OK stores the field text, while Cancel or closing the window stores
 * null. Both the dialog and the result live in static fields, so the calls must follow this order:
 * construct, then the static showDialog (which blocks while the dialog is modal and visible), then
 * getString. Each new instance replaces the dialog that showDialog acts on.
 */
package com.taltalix.statistics;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.resources.ResourceManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextCopyDialog extends iiidialog
{
  /**
   * Set by each constructor; showDialog fails with a NullPointerException if no instance was
   * created first.
   */
  private static JDialog m_jDialog;
  private iiipanel iiiPanel = new iiipanel(); 

  private JLabel jLabel1 = new JLabel();
  private JTextField m_jTextField = new SierraJTextField();
  private JButton m_jButtonCopy = computil.getJButton( "");
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JButton m_jButtonOk = computil.getJButton( "&OK");
  private JButton m_jButtonCancel = computil.getJButton( "&Cancel");

  private String m_sDescription;

  /**
   * Static, so the result is shared by every instance and holds the last dialog's outcome.
   */
  private static String m_sOutput;

  public TextCopyDialog(String sTitle, String sDescription, Component owner)
  {
    // The owner must be a Frame, or this cast throws ClassCastException.
    super((Frame)owner, sTitle, true);
    m_jDialog = this;
    m_sDescription = sDescription;
    StatDerivedColDlg.setMillenniumIcon(this);

    try 
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  // component initialization
  private void jbInit() throws Exception
  {
    jLabel1.setText(m_sDescription);
    iiiPanel.setLayout(gridBagLayout1);

    computil.applyComponentOrientation(this);

    m_jButtonCopy.setIcon(ResourceManager.getInstance().getIcon( "statcopyname.gif"));
    m_jButtonCopy.setToolTipText(milstring.getInstance().getString( "Copy"));
    m_jButtonCopy.setBorderPainted(false);
    m_jButtonCopy.addActionListener(  new ActionListener() 
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          jButtonCopy_actionPerformed(e); 
        } 
      });

    m_jButtonOk.addActionListener(  new ActionListener() 
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          jButtonOK_actionPerformed(e); 
        } 
      });
    m_jButtonCancel.addActionListener(  new ActionListener() 
      { 
        public void actionPerformed(ActionEvent e) 
        { 
          m_jButtonCancel_actionPerformed(e); 
        } 
      });

    setWorkPanel(iiiPanel);

    iiiPanel.add(jLabel1
      ,new iiigbc(0, 0, 2, 1, 0.0, 0.0, 
        computil.isLeftToRight(this) ? iiigbc.WEST : iiigbc.EAST, iiigbc.NONE,
        new Insets(0,10,10,0), 0, 0));
    iiiPanel.add(m_jTextField
      ,new iiigbc(0, 1, 2, 1, 1.0, 0.0
        ,iiigbc.WEST, iiigbc.HORIZONTAL, new Insets(10,10,0,0), 0, 0));
    iiiPanel.add(m_jButtonCopy
      ,new iiigbc(2, 0, 1, 2, 0.0, 0.0
        ,iiigbc.CENTER, iiigbc.NONE, new Insets(0,10,0,10), 0, 0));
    // OK and Cancel share grid cell (0,2) across three columns; their opposite 100-pixel side
    // insets push them apart.
    iiiPanel.add(m_jButtonOk
      ,new iiigbc(0, 2, 3, 1, 0.0, 0.0
        ,iiigbc.CENTER, iiigbc.NONE, new Insets(20,0,0,100), 0, 0));
    iiiPanel.add(m_jButtonCancel
      ,new iiigbc(0, 2, 3, 1, 0.0, 0.0
        ,iiigbc.CENTER, iiigbc.NONE, new Insets(20,100,0,0), 0, 0));

  }

  public static void showDialog (Component comp)
  {
    m_jDialog.setSize(600, 160);
    m_jDialog.setLocationRelativeTo(comp);
    // closing the window discards any entered text
    m_jDialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e) 
      {
        m_sOutput = null;
      }
    });
    // The dialog is modal, so this call returns only after OK, Cancel or a window close hides it.
    m_jDialog.setVisible(true);
  }

  private void jButtonOK_actionPerformed(ActionEvent e)
  {
    // The text is read before dispose so that getString has it once showDialog returns.
    m_sOutput = m_jTextField.getText();
    m_jDialog.setVisible(false);
    m_jDialog.dispose();
  }
  public String getString()
  {
    return m_sOutput;
  }
  private void jButtonCopy_actionPerformed(ActionEvent e)
  {
    m_jTextField.setText(m_sDescription);
    m_jTextField.requestFocus();
    // Puts the caret after the copied text so that typing appends to it.
    m_jTextField.setCaretPosition(m_sDescription.length());
  }

  void m_jButtonCancel_actionPerformed(ActionEvent e)
  {
    m_sOutput = null;
    m_jDialog.setVisible(false);
    m_jDialog.dispose();
  }
}
