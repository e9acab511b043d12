/*
 * Shows the notice history as a paged, sortable table inside a dialog and offers Print and Close
 * actions. showDialog builds the dialog or reuses it, reloads the table model through startPanel,
 * and registers the actions through setupActions. Print is enabled only when the logging row count
 * is positive. Closing, whether by the Close action or the title-bar X through the window
 * listener, goes through quit, which clears the model, closes the MySQL connection and hides the
 * dialog. For printing, addPrintData supplies a title, the current date, the column headings and
 * every table row as strings.
 */
package com.taltalix.circ.sentnotices;

import com.taltalix.MySQLUtil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiimageloader;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/** ****************************************************************************
 *  This class is the basic panel for the notice History feature.
 **************************************************************************** */
public class SentNoticesPanel extends iiipanel implements milprintable
{
  private String m_ErrorMessage;

  /**
   * Both actions are created once, in the first setupActions call, and reused on every later
   * showing.
   */
  private iiiaction m_CloseAction;
  private iiiaction m_PrintAction;

  public static milstring m_String = milstring.getInstance();

  private JScrollPane        m_ScrollPane;
  private SentNoticesTable      m_Table;
  private SentNoticesTableModel m_TableModel;

  /**
   * The dialog is replaced only when the owning window changes; the same listener is moved from
   * one dialog to the next.
   */
  private iiidialog        m_Dialog;
  private WindowListener   m_WindowListener;

  /***************************************************************************
   * Constructor
   ***************************************************************************/
  public SentNoticesPanel()
  {
    setName("Notice History");

    // The model feeds the table; the scroll pane is added to the panel later, in pack.
    m_TableModel = new SentNoticesTableModel();
    m_Table      = new SentNoticesTable(m_TableModel);
    m_ScrollPane = new JScrollPane(m_Table);

    //--------------------------------------------------------
    // This window listener is added to the Dialog that contains
    // this panel and looks for the user to close the dialog window
    // using the title bar X.  It will then quit the panel.
    //--------------------------------------------------------
    m_WindowListener = new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // This is the only path from the title-bar X to cleanup, because the dialog's default
        // close operation is disabled.
        quit();
      }
    };

  }

  /******************************************************************************
   * Method: pack
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void pack()
  {
    //--------------------------------------------------------------------------
    // Create Main Panel - Color, Border and Layout
    //--------------------------------------------------------------------------
    Border roomForNameTop    = BorderFactory.createEmptyBorder(0,3,0,0); // Top,Left,Bottom,Right
    Border innerBorder = BorderFactory.createEtchedBorder();

    // The outer border is a 10-pixel line in the panel's own background colour, around an etched
    // border with a 3-pixel inset on the left.
    this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.getBackground(), 10),
            BorderFactory.createCompoundBorder(innerBorder, roomForNameTop)));

    this.setLayout(new BorderLayout());

    add(m_ScrollPane,BorderLayout.CENTER);
  }

  /******************************************************************************
   * Method: setupActions
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void setupActions(iiiactionmanager actionMgr)
  {
    new iiiimageloader();

    // The identifiers "Clear" and "PrintTable" are the keys that removeActions uses to take these
    // actions off the menu again.
    if(m_CloseAction == null)
    {
      m_CloseAction = new iiiaction("Clear", "&Close"
                                , "Close", "Close", "close_file.png")
      { public void actionPerformed(ActionEvent e) { SentNoticesPanel.this.quit(); } };
    }

    if(m_PrintAction == null)
    {
      m_PrintAction = new iiiaction("PrintTable", "&Print (Standard Printer)"
                                , "Print", "Print (Standard Printer)", "print.png")
      { public void actionPerformed(ActionEvent e) { SentNoticesPanel.this.printTable(); } };
    }
    //--------------------------------------------------------
    // Add actions to the menu and tool bar
    //--------------------------------------------------------
    actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
    actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
    //--------------------------------------------------------
    m_CloseAction.setEnabled(true);
    // getExpectedSize runs a COUNT query on every call. An empty table (0) and a failed query (-1)
    // both leave Print disabled.
    if(m_TableModel.getExpectedSize() > 0)
    {
      m_PrintAction.setEnabled(true);
    }
    else
    {
      m_PrintAction.setEnabled(false);
    }

    super.setupActions(actionMgr);
  }

  /******************************************************************************
   * Method: removeActions
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void removeActions(iiiactionmanager actionMgr)
  {
    // Each action is removed by its identifier, and only if it was ever created.
    if(m_CloseAction != null)
      actionMgr.remove("Clear");
    if(m_PrintAction != null)
      actionMgr.remove("PrintTable");
    super.removeActions(actionMgr);
  }

  /******************************************************************************
   * Method: quit
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void quit()
  {
    // This expects showDialog to have created the dialog already. The model is cleared before the
    // connection closes, so the next showing starts with an empty table and then reloads it.
    resetPanel();
    MySQLUtil.closeMySQLConnection();
    m_Dialog.setVisible(false);
  }

  /******************************************************************************
   * Method: startPanel
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void startPanel()
  {
    super.startPanel();
    // The data is fetched again on each showing, so rows logged since the last view appear.
    m_TableModel.reload();
  }

  /******************************************************************************
   * Method: printTable
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void printTable()
  {
    print();
  }

  /******************************************************************************
   * Method: resetPanel
   *------------------------------------------------------------------------------
   ******************************************************************************/
  public void resetPanel()
  {
    m_TableModel.clear();
    // A structure-change event makes the table drop its columns and rows, not just repaint them.
    m_TableModel.fireTableStructureChanged();

    // Change button
    m_PrintAction.setEnabled(false);
    // The print action exists by now only if setupActions has run; this clears any result text
    // left in the status bar.
    statusbar.getStatusBar(this).setResultsTray("");
  }

  /******************************************************************************
   * Method: print
   *------------------------------------------------------------------------------
   ******************************************************************************/
public boolean print()
{

  // This always reports true; it does not reflect whether printing succeeded.
  milprinter.getStandardPrinter().print(this);

  // Return
  //----------------
  return true;
} // end of print()

  /******************************************************************************
   * Method: addPrintData
   *------------------------------------------------------------------------------
   ******************************************************************************/
public void addPrintData(List prtData)
{
  Vector      rowVectorList;
  int         col;
  int         nbrCols;
  int         nbrRows;
  int         row;
  String      value;
  Date today = new Date();

  //------------------------------------
  // title then date
  //------------------------------------
  prtData.add(m_String.getString("Notice History"));
  // The date uses Date.toString, not the configured date format that LoggingSQLRec applies.
  prtData.add(today.toString());

  //------------------------------------
  // column names
  //------------------------------------
  nbrCols = 7;
  // Seven columns, matching the model's indices 0 (row number) through 6 (count).
  Vector columnNames = new Vector(nbrCols);

  for(int index = 0; index < nbrCols; index++)
  {
    columnNames.add(m_TableModel.getColumnName(index));
  }
  prtData.add(columnNames);

  //------------------------------------
  // The table data
  //------------------------------------
  nbrRows = m_Table.getRowCount();

  // The row count comes from the table, and the values come from the model with the same row
  // index. Column 0 yields row+1, so the first row prints as "1".
  for(row = 0; row < nbrRows; row++)
  {
    // Get the row's columns
    //----------------------
    rowVectorList = new Vector();
    for(col = 0; col < nbrCols; col++)
    {
      value = m_TableModel.getValueAt(row, col).toString();
      rowVectorList.add(value);
    }

    // Add the whole row
    //---------------------
    prtData.add(rowVectorList);

  }

} // end of addPrintData()

  /***************************************************************************
   * Method: showDialog
   ***************************************************************************/
  public void showDialog(Component parent)
  {
    // The dialog is rebuilt only when the owning window changes. With the same owner, the
    // existing dialog is shown again and its data is reloaded in startPanel.
    Window lastWindow   = (m_Dialog != null) ? m_Dialog.getOwner() : null;
    // A parent component without a window falls back to JOptionPane's shared root frame.
    Window w = SwingUtilities.getWindowAncestor(parent);

    if(w == null)
      w = JOptionPane.getRootFrame();

    // With the same owner, only the data is reloaded and the existing dialog is shown again.
    if(w != lastWindow)
    {
      if(m_Dialog != null)
      {
        // The listener is detached before the old dialog is disposed, so only the current dialog
        // can trigger quit.
        m_Dialog.removeWindowListener(m_WindowListener);
        m_Dialog.dispose();
      }

      String sTitle = m_String.getString("Notice History");

      // Only a Frame or JDialog can own the dialog; for any other window, the method returns
      // without showing anything.
      if(w instanceof Frame)
        m_Dialog = new iiidialog((Frame)w, sTitle,true);
      else if(w instanceof JDialog)
        m_Dialog = new iiidialog(sTitle, (JDialog)w, true);
      else
        return;

      m_Dialog.addWindowListener(m_WindowListener);
      // Disabling the default close makes the X go through the listener and quit rather than
      // simply hiding the dialog.
      m_Dialog.setDefaultCloseOperation(iiidialog.DO_NOTHING_ON_CLOSE);

      //----------------------------------------------
      // Load the notice history data
      //----------------------------------------------
      startPanel();

      m_Dialog.setIiipanel(this);
      m_Dialog.setLocationRelativeTo(w);
    }
    else
    {
      startPanel();
    }

    // Actions are set up on every showing, so the Print state matches the current row count.
    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
    setupActions(actionMgr);

    m_Dialog.pack();
    // The size is fixed at 800 by 600 after pack, overriding the size pack computed.
    m_Dialog.setSize(800, 600);
    m_Dialog.show();
  }

}
