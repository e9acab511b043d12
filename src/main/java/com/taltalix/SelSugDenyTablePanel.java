/*
 * Shows a modal dialog listing recommendations to be denied, where the user picks one of four
 * denial reasons per row, toggles email notification and types a message for the "other" reason. A
 * custom table UI handles mouse presses directly and writes choices into SelSugDenyTableModel,
 * with text edits committed through the cell editor listener methods. On OK the panel checks that
 * every row has a reason and asks for confirmation. It then sends one email per notified address,
 * built from the shared i_NotifyPrintableData buffer. Finally it removes the suggestions by block
 * number and fires action events to its listeners. Print renders the table as plain text rows.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SelSugDenyTablePanel extends iiipanel implements milprintable, ListSelectionListener, ActionListener, CellEditorListener {
  public static final String REMOVE_DENIED_SUGGESTIONS = "RemoveDeniedRecommendations";
  public static final String TITLE                     = "Deny Recommendations";

  private JTable im_Table;

  private JButton im_OkBtn;
  private JButton im_PrintBtn;
  private JButton im_CancelBtn;

  private iiidialog im_Dialog;
  private SelSugDenyTableModel im_TableModel;
  /**
   * Shared buffer filled with the rows for a single email address, read by i_NotifyPrintable while
   * that email prints, then cleared before the next address is collected.
   */
  private i_NotifyPrintableData im_NotifyPrintableData = new i_NotifyPrintableData();

  private static milstring m_String = milstring.getInstance();

  private String im_sLibname;
    
  /**
   * The order matters here: the table and its model must exist before setTable configures columns
   * and before pack places the table in a scroll pane.
   */
  public SelSugDenyTablePanel(Vector vSuggestions, boolean bHasSelectorAccount) {
    im_TableModel = new SelSugDenyTableModel(vSuggestions, bHasSelectorAccount);
    im_Table = new JTable(im_TableModel);
    // Swaps in a table UI whose mouse handler sets reasons and notify flags itself instead of
    // using the default selection and editor handling.
    im_Table.setUI(new i_DenyTableUI());
    
    im_OkBtn = computil.getJButton("&OK");
    im_PrintBtn = computil.getJButton("&Print");
    im_CancelBtn = computil.getJButton("&Cancel");

    im_OkBtn.addActionListener(this);
    im_PrintBtn.addActionListener(this);
    im_CancelBtn.addActionListener(this);
    
    // Get library name
    milproto.Request req = new milproto.Request("libname");
    Map response = new milproto().sendGet(req);
    // The library name is fetched once per panel and reused as the sign-off line of every
    // notification email.
    im_sLibname = (String)response.get("value");

    setTable();
    pack();
  }

  /** This displays the dialog */

  public void showDialog(Frame parentFrame) {
    im_Dialog = new iiidialog(this, parentFrame, m_String.getString(TITLE), true);
    im_Dialog.setSize(800,400);
    im_Dialog.getModeLabel().setText(computil.m_String.getString(TITLE));

    // Actions registered here are removed only in quit, so every way of closing the dialog goes
    // through quit.
    setupActions(iiiactionmanager.getManager(this));
    im_Dialog.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          quit();
        }
      }
    );
    im_Dialog.show();
  }
  private void quit() {
    removeActions(iiiactionmanager.getManager(this));
    im_Dialog.dispose();
  }

  private void setTable() {
    // Renderers

    i_NumberRenderer numberRenderer = new i_NumberRenderer();
    i_RadioButtonRenderer radiobuttonRenderer = new i_RadioButtonRenderer();
    i_CheckBoxRenderer checkboxRenderer = new i_CheckBoxRenderer();
    i_MessageRenderer messageRenderer = new i_MessageRenderer();

    // Set table

    im_Table.getTableHeader().setReorderingAllowed(false);

    // Column 0 shows the row number as a fixed 30-pixel header-styled button that cannot be
    // resized.
    TableColumn t = im_Table.getColumnModel().getColumn(0); // Number column
    t.setMaxWidth(30);
    t.setPreferredWidth(30);
    t.setCellRenderer(numberRenderer);
    
    t.setResizable(false);

    
    
    t = im_Table.getColumnModel().getColumn(1); // Check box column
    t.setMaxWidth(50);
    t.setPreferredWidth(50);
    // The check box renderer greys out rows without an email, matching the mouse handler, which
    // ignores clicks on those rows.
    t.setCellRenderer(checkboxRenderer);

    t.setResizable(true);

    
    t = im_Table.getColumnModel().getColumn(2);
    t.setPreferredWidth(100);
    t.setResizable(true);
    
    t = im_Table.getColumnModel().getColumn(3);
    t.setPreferredWidth(200);
    t.setResizable(true);

    
    
    t = im_Table.getColumnModel().getColumn(4); // Duplicate radio button column
    t.setPreferredWidth(64);
    // Columns 4 to 7 share one radio renderer, which works out its reason code from the column
    // index: 4 is 1, 5 is 2, 6 is 3, 7 is 4.
    t.setCellRenderer(radiobuttonRenderer);

    t.setResizable(false);

    
    
    t = im_Table.getColumnModel().getColumn(5); // Cost radio button column
    t.setPreferredWidth(40);
    t.setCellRenderer(radiobuttonRenderer);

    t.setResizable(false);

    
    
    t = im_Table.getColumnModel().getColumn(6); // Library scope radio button column
    t.setPreferredWidth(44);
    t.setCellRenderer(radiobuttonRenderer);

    t.setResizable(false);

    
    
    t = im_Table.getColumnModel().getColumn(7); // Other radio button column
    t.setPreferredWidth(40);
    t.setCellRenderer(radiobuttonRenderer);

    t.setResizable(false);

    
    t = im_Table.getColumnModel().getColumn(8); // Other message column
    t.setPreferredWidth(300);
    // The message renderer draws an empty panel when a row has no message, so the column looks
    // blank until text is entered.
    t.setCellRenderer(messageRenderer);

    t.setResizable(true);
    
    im_Table.getSelectionModel().addListSelectionListener(this);
    im_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  public void pack() {
    setLayout(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane(im_Table);
    add(scrollPane, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(im_OkBtn);
    buttonPanel.add(im_PrintBtn);
    buttonPanel.add(im_CancelBtn);

    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Starts editing the message cell and registers this panel as the editor's listener, so
   * editingStopped can copy the typed text into the model with setMessageAtRow. Focus is then
   * requested on the editor component so keystrokes go straight into it.
   */
  private void editCellAt(int nRow, int nColumn) {
    im_Table.editCellAt(nRow, nColumn);
    TableCellEditor cellEditor = im_Table.getCellEditor(nRow, nColumn);
    cellEditor.addCellEditorListener(this);
    cellEditor.getTableCellEditorComponent(im_Table, cellEditor.getCellEditorValue(), false, nRow, nColumn).requestFocus();
  }

  /** Cell Editor Listener */

  public void editingCanceled(ChangeEvent e) {
    // The listener is removed on both cancel and stop, so repeated edits with the same column
    // editor do not stack duplicate registrations.
    TableCellEditor cellEditor = im_Table.getCellEditor();
    cellEditor.removeCellEditorListener(this);
  }

  public void editingStopped(ChangeEvent e) {
    TableCellEditor cellEditor = im_Table.getCellEditor();
    // Reads the editing row and the editor value before deregistering, which depends on the table
    // still reporting the active edit when this listener is called.
    im_TableModel.setMessageAtRow(im_Table.getEditingRow(), (String)cellEditor.getCellEditorValue());
    cellEditor.removeCellEditorListener(this);
  }

  /** Action Listener */

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Any open edit is stopped first, so a typed "other" message reaches the model before the
    // completeness check, the emails or printing read it.
    TableCellEditor cellEditor = im_Table.getCellEditor();

    if (cellEditor != null) {
      cellEditor.stopCellEditing();
    }

    if (source == im_OkBtn) {
      if (!im_TableModel.isComplete()) {
        milmsgbox msgbox = new milmsgbox(milmsgbox.WARNING_DIALOG);
        msgbox.addMessage(m_String.getString("Please select a reason for denial for each title."));
        msgbox.showDialog(this);

        return;
      }
      
      milmsgbox msgbox = new milmsgbox(milmsgbox.YESORNO_DIALOG);
      msgbox.addMessage(m_String.getString("This action will remove these recommendations from the file.  Are you sure you wish to proceed?"));
      // The dialog result 0 is taken as yes. Any other result returns here before any email is
      // sent or any suggestion is removed.
      if (((Integer)msgbox.showDialog(this)).intValue() != 0) {
        // Don't delete anything
        return;
      }

      
      // Send out notification emails
      for (int i = 0; i < im_TableModel.getRowCount(); i++) {
        SelSugDenyTableModel.i_DenyTableRow tableRow = im_TableModel.getRowAt(i);

        // Each notified row that is not yet processed starts a group for its email address.
        // Example: rows A (a@x), B (b@y) and C (a@x), all notified. At i=0, A and C go into one
        // email to a@x and both are marked processed. At i=1, B gets its own email. At i=2, C is
        // skipped.
        if (tableRow.isNotify() && !tableRow.isProcessed()) {
          im_NotifyPrintableData.add(tableRow);
          tableRow.setProcessed(true);

          // Only later rows are scanned, because earlier rows are either processed already or not
          // notified.
          for (int j = i + 1; j < im_Table.getRowCount(); j++) {
            SelSugDenyTableModel.i_DenyTableRow tableRowAlt = im_TableModel.getRowAt(j);

            if (tableRowAlt.isNotify() && !tableRowAlt.isProcessed() && tableRowAlt.getEmail().equals(tableRow.getEmail())) {
              // Found a match
              im_NotifyPrintableData.add(tableRowAlt);
              tableRowAlt.setProcessed(true);
            }
          }

          // The data we wanted to collect is collected, send the email
          milprinter.Email emailPrinter = milprinter.getEmailPrinter();
          emailPrinter.setEmailAddress(tableRow.getEmail());
          // The printable reads im_NotifyPrintableData when print runs, so clear must come after
          // print and not before.
          i_NotifyPrintable nofityPrintable = new i_NotifyPrintable();
          emailPrinter.print(nofityPrintable);
          im_NotifyPrintableData.clear();
        }
      }

      // Remove the denied suggestions
      milpayprotocol.getInstance().removeSuggestions(im_TableModel.getBlocknum());

      // Listeners get REMOVE_DENIED_SUGGESTIONS while the dialog is still open. They get
      // "CloseWindow" after quit has disposed it. Cancel sends only "CloseWindow".
      fireActionEvent(REMOVE_DENIED_SUGGESTIONS);
      quit();
      fireActionEvent("CloseWindow");
    } else if (source == im_PrintBtn) {
      print();
    } else if (source == im_CancelBtn) {
      quit();
      fireActionEvent("CloseWindow");
    }
  }

  public void valueChanged(ListSelectionEvent e) {
  }

  /** Printable interface */

  public boolean print() {
    // Printing passes this panel to PrintDoc, which gathers its content through addPrintData
    // below.
    milprinter printer = milprinter.getStandardPrinter();
    printer.setParent(this);
    PrintDoc doc = new PrintDoc(this);
    doc.setCharacterMargin(1);
        
    return printer.print(doc);
  }

  /**
   * Adds a title string, then a vector of column names, then one vector of strings per row. Check
   * boxes and reasons become "X" or a blank. Example: a row with reason 2 prints " ", "X", " ", "
   * " in columns 4 to 7.
   */
  public void addPrintData(List prtData) {
    int nColumns = im_Table.getColumnCount();

    // A table with no columns prints nothing, not even the title.
    if (nColumns == 0) {
      return;
    }

    // Title

    prtData.add(m_String.getString("Denied Recommendations"));

    // Column headers

    Vector vHeader = new Vector(nColumns);

    for (int i = 0; i < nColumns; i++) {
      vHeader.addElement(im_Table.getColumnName(i));
    }

    prtData.add(vHeader);

    int nRows = im_Table.getRowCount();

    for (int i = 0; i < nRows; i++) {
      // Row data
      Vector vColumns = new Vector(nColumns);

      for (int j = 0; j < nColumns; j++) {
        switch(j) {
          case 1: // Check box column
            vColumns.addElement(((Boolean)im_Table.getValueAt(i, j)).booleanValue() ? "X" : " ");
            break;
          case 4: // Duplicate radio button column
            vColumns.addElement(((SelSugDenyTableModel.i_DenyReason)im_Table.getValueAt(i, j)).getReason() == 1 ? "X" : " ");
            break;
          case 5: // Cost radio button column
            vColumns.addElement(((SelSugDenyTableModel.i_DenyReason)im_Table.getValueAt(i, j)).getReason() == 2 ? "X" : " ");
            break;
          case 6: // Library scope radio button column
            vColumns.addElement(((SelSugDenyTableModel.i_DenyReason)im_Table.getValueAt(i, j)).getReason() == 3 ? "X" : " ");
            break;
          case 7: // Other radio button column
            vColumns.addElement(((SelSugDenyTableModel.i_DenyReason)im_Table.getValueAt(i, j)).getReason() == 4 ? "X" : " ");
            break;
          case 8: // Other message column
            // A null message prints as an empty string. Columns handled by the default case use
            // toString, so their values must be non-null.
            vColumns.addElement(im_Table.getValueAt(i, j) != null ? im_Table.getValueAt(i, j) : "");
            break;
          default:
            vColumns.addElement(im_Table.getValueAt(i, j).toString());
            break;
        }

      }

      prtData.add(vColumns);
    }
  }

  /** ActionEvent Class */

  
  protected void fireActionEvent(String sAction) {
    // The listener array holds class and listener pairs, so the loop steps by two from the end and
    // calls the most recently added action listener first.
    ActionEvent newAction = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i]==ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(newAction);
      }
    }
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }
  
  /** Table Cell Renderer classes */

  private class i_NumberRenderer extends SierraJToggleButton implements TableCellRenderer {
    private i_NumberRenderer() {
      computil.installHeaderCellBorder(this);
    }

    public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      // The fixed width keeps the number column's preferred size in line with the 30-pixel column
      // set in setTable.
      d.width = 30;
      return d;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // One renderer instance paints every cell, so the selected state and text are reset on each
      // call rather than kept from the previous cell.
      setSelected(false);
      setText(value != null ? value.toString() : "");

      return this;
    }
  }

  private class i_RadioButtonRenderer extends JRadioButton implements TableCellRenderer {
    private i_RadioButtonRenderer() {
      computil.installHeaderCellBorder(this);
    }

    public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      d.width = 15;
      return d;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      setHorizontalAlignment(SwingConstants.CENTER);
      setForeground(table.getForeground());

      setBackground(table.getBackground());

      // The cell value must be an i_DenyReason. Only columns 4 to 7 use this renderer, and for
      // each one the button shows as selected when the row's reason matches that column's code.
      int nReason = ((SelSugDenyTableModel.i_DenyReason)value).getReason();

      switch (column) {
        case 4:
          setSelected(nReason == 1);
          break;
        case 5:
          setSelected(nReason == 2);
          break;
        case 6:
          setSelected(nReason == 3);
          break;
        case 7:
          setSelected(nReason == 4);
          break;
      }

      return this;
    }
  }

  private class i_CheckBoxRenderer extends SierraJCheckBox implements TableCellRenderer {
    private i_CheckBoxRenderer() {
      computil.installHeaderCellBorder(this);
    }

    public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      d.width = 15;
      return d;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      setHorizontalAlignment(SwingConstants.CENTER);
      setForeground(table.getForeground());

      setBackground(table.getBackground());

      setSelected(((Boolean)value).booleanValue());
      // Enabled state follows whether the model has an email for the row, so rows without an
      // address draw a disabled box.
      setEnabled(im_TableModel.getEmailAtRow(row) != null);

      return this;
    }
  }

  private class i_MessageRenderer extends SierraJLabel implements TableCellRenderer {
    JPanel im_EmptyPanel = new JPanel();

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value == null) {
        return im_EmptyPanel;
      }

      setForeground(table.getForeground());
      setBackground(table.getBackground());

      setText((String)value);

      return this;
    }
  }

  /** Table UI class */

  private class i_DenyTableUI extends BasicTableUI {
    public void installUI(JComponent comp) {
      table = (JTable)comp;
      super.installUI(comp);
    }

    public void uninstallUI(JComponent comp) {
      super.uninstallUI(comp);
      table = null;
    }

    /**
     * Returning this handler replaces BasicTableUI's default mouse listener, so presses no longer
     * change the row selection or start the default editors.
     */
    protected MouseInputListener createMouseInputListener() {
      return new CustomMouseInputHandler();
    }

    private class CustomMouseInputHandler extends MouseInputAdapter {
      public void mousePressed(MouseEvent e) {
        int nRow = im_Table.rowAtPoint(e.getPoint());
        int nColumn = im_Table.columnAtPoint(e.getPoint());

        // Stop any editing
        TableCellEditor cellEditor = im_Table.getCellEditor();

        if (cellEditor != null) {
          // Any open message edit is committed first, so clicking another cell keeps what was
          // typed instead of discarding it.
          cellEditor.stopCellEditing();
        }

        SelSugDenyTableModel.i_DenyReason reason = null;

        // The reason stays null for columns that do not hold an i_DenyReason. Only cases 4 to 7
        // dereference it.
        if (im_TableModel.getValueAt(nRow, nColumn) instanceof SelSugDenyTableModel.i_DenyReason) {
          reason = (SelSugDenyTableModel.i_DenyReason)im_TableModel.getValueAt(nRow, nColumn);
        }

        switch (nColumn) {
          case 1: // Notify column
            // Notify toggles only when the row has an email, so a row without an address can never
            // be flagged for notification through the mouse.
            if (im_TableModel.getEmailAtRow(nRow) != null) {
              // Else nothing to do
              boolean bNotify = im_TableModel.getNotifyAtRow(nRow);
              im_TableModel.setNotifyAtRow(nRow, !bNotify);
            }

            break;
          case 4: // Duplicate
              reason.setReason(1);
              break;
           case 5: // Cost
            reason.setReason(2);
            break;
           case 6: // Scope
            reason.setReason(3);
            break;
           case 7: // Other
            reason.setReason(4);
            // Choosing Other opens the row's message cell in column 8 straight away for typing.
            editCellAt(nRow, 8);
            break;
           case 8: // Other message
            editCellAt(nRow, nColumn);
            break;
        }
      }
    }
  }

  /**
   * Collects titles for one email address, grouped by reason code. Other titles and their messages
   * are kept in two parallel vectors, so the same index pairs a title with its text.
   */
  private class i_NotifyPrintableData {
    private Vector im_vDuplicate = new Vector();
    private Vector im_vCost = new Vector();
    private Vector im_vScope = new Vector();
    private Vector im_vOther = new Vector();
    private Vector im_vOtherText = new Vector();

    public i_NotifyPrintableData() {
    }

    public void clear() {
      im_vDuplicate.clear();
      im_vCost.clear();
      im_vScope.clear();
      im_vOther.clear();
      im_vOtherText.clear();
    }

    public Vector getDuplicate() {
      return im_vDuplicate;
    }

    public Vector getCost() {
      return im_vCost;
    }

    public Vector getScope() {
      return im_vScope;
    }

    public Vector getOther() {
      return im_vOther;
    }

    public Vector getOtherText() {
      return im_vOtherText;
    }

    public void add(SelSugDenyTableModel.i_DenyTableRow tableRow) {
      // Codes 1 to 4 map to duplicate, cost, scope and other. A row with any other code adds
      // nothing to the email.
      switch (tableRow.getReason().getReason()) {
        case 1:
          addDuplicate(tableRow.getTitle());
          break;
        case 2:
          addCost(tableRow.getTitle());
          break;
        case 3:
          addScope(tableRow.getTitle());
          break;
        case 4:
          addOther(tableRow.getTitle(), tableRow.getReason().getText());
          break;
      }
    }

    private void addDuplicate(String sTitle) {
      im_vDuplicate.add(sTitle);
    }

    private void addCost(String sTitle) {
      im_vCost.add(sTitle);
    }

    private void addScope(String sTitle) {
      im_vScope.add(sTitle);
    }

    private void addOther(String sTitle, String sMessage) {
      im_vOther.add(sTitle);
      im_vOtherText.add(sMessage);
    }
  }

  /**
   * Builds the body of one notification email from im_NotifyPrintableData. Each output line is a
   * one-element vector, and the same vSpace vector is reused for every blank line.
   */
  private class i_NotifyPrintable implements milprintable {
    public void addPrintData(List prtData) {
      Vector vDuplicate = im_NotifyPrintableData.getDuplicate();
      Vector vCost = im_NotifyPrintableData.getCost();
      Vector vScope = im_NotifyPrintableData.getScope();
      Vector vOther = im_NotifyPrintableData.getOther();
      Vector vOtherText = im_NotifyPrintableData.getOtherText();
      Vector vBuf;
      Vector vSpace = new Vector(1);
      vSpace.add("");

      //
      // Print the information
      //

      vBuf = new Vector(1);
      vBuf.add(m_String.getString("The following recommendation(s) will not be ordered by the library"));
      prtData.add(vBuf);

      // A reason section, with its blank line and heading, is written only when at least one title
      // has that reason.
      if (vDuplicate.size() > 0) {
        prtData.add(vSpace);
        vBuf = new Vector(1);
        vBuf.add(m_String.getString("Already in the library's collection:"));
        prtData.add(vBuf);

        for (int i = 0; i < vDuplicate.size(); i++) {
          vBuf = new Vector(1);
          vBuf.add(vDuplicate.elementAt(i));
          prtData.add(vBuf);
        }
      }

      if (vCost.size() > 0) {
        prtData.add(vSpace);
        vBuf = new Vector(1);
        vBuf.add(m_String.getString("Exceeds the library's budget for this kind of material:"));
        prtData.add(vBuf);

        for (int i = 0; i < vCost.size(); i++) {
          vBuf = new Vector(1);
          vBuf.add(vCost.elementAt(i));
          prtData.add(vBuf);
        }
      }

      if (vScope.size() > 0) {
        prtData.add(vSpace);
        vBuf = new Vector(1);
        vBuf.add(m_String.getString("Outside the scope of the library's collection:"));
        prtData.add(vBuf);

        for (int i = 0; i < vScope.size(); i++) {
          vBuf = new Vector(1);
          vBuf.add(vScope.elementAt(i));
          prtData.add(vBuf);
        }
      }

      // Each Other entry is printed as a blank line, then its message, then its title. Example: a
      // title T with the message "Out of print" gives "", "Out of print", "T".
      if (vOther.size() > 0) {
        for (int i = 0; i < vOther.size(); i++) {
            prtData.add(vSpace);
            vBuf = new Vector(1);
            vBuf.add(vOtherText.elementAt(i));
            prtData.add(vBuf);

          vBuf = new Vector(1);
          vBuf.add(vOther.elementAt(i));
          prtData.add(vBuf);
        }
      }

      // The email closes with two blank lines, a thank-you line and the library name fetched in
      // the constructor.
      prtData.add(vSpace);
      prtData.add(vSpace);
      vBuf = new Vector(1);
      vBuf.add(m_String.getString("Thank you for your recommendations."));
      prtData.add(vBuf);
      vBuf = new Vector(1);
      vBuf.add(im_sLibname);
      prtData.add(vBuf);
    }
  }
}
