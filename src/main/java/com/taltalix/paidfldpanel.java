/*
 * Shows the payment entries of an order record in an editable table, with Save and Use buttons
 * above it and read-only totals of copies and amount paid below it. enter() calls updateView,
 * which copies the record's paid fields into a Vector, and loadTable hands that Vector to the
 * table model, sums the totals and selects the first row. Model changes come back through
 * tableChanged, which enables Save only while the record is locked and the model reports changes.
 * Escape, Enter, Space and mouse clicks drive cell editing, and a popup menu offers Delete,
 * limited by a configured cutoff month and year. pack() must run after the constructor, because it
 * places the scroll pane made in initializeTable and creates the popup menu that doDelete and
 * popupMenuWillBecomeVisible read.
 */
package com.taltalix;

import com.taltalix.acq.invoice.InvoiceWorkspace;
import com.taltalix.connect.money;
import com.taltalix.ils.ILSUtils;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.text.PaidField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

public class paidfldpanel extends RecordTabPanel
                         implements TableModelListener, popuplistener,
                             PopupMenuListener, ActionListener,
                             MouseListener, ListSelectionListener,
                             milprintable {

  static public final String VERSION = "150@(#) paidfldpanel.java 205.2@(#) 3/25/04 12:48:39";

  /**
   * Read once at class load, with a default of false, and returned by canEditPay.
   */
  static public boolean can_edit_pay = EOFactory.getEOBoolean("can_edit_pay", false);
  /**
   * Together with pay_delete_year, this sets the cutoff that doDelete applies: only payments dated
   * before the first day of this month and year may be removed.
   */
  static private int pay_delete_month = EOFactory.getEOInt("pay_delete_month", 0);
  /**
   * The configured year goes through setYear2FourDigits, so 3 becomes 2003, 98 becomes 1998 and
   * 2010 stays 2010.
   */
  static private int pay_delete_year = setYear2FourDigits(EOFactory.getEOInt("pay_delete_year", 0));
  private static final String ESCAPE_ACTION = "escape";
  private static final String ENTER_ACTION = "enter";
  private static final String SPACE_ACTION = "space";
  /**
   * Applied as the maximum length of the note column's editor in initializeTable.
   */
  private static final int MAX_NOTE_LENGTH = 34;

  /**
   * Rebuilt on each updateView, and the same Vector reference is passed to the table model by
   * loadTable.
   */
  private Vector m_paidFields;
  private boolean m_bCanEdit = true;
  /**
   * Decides which of Use and Save is visible; see setSelectMode.
   */
  private boolean m_bSelectMode = false;
  private JButton m_Save;
  private JButton m_Use;
  private iiitextfield m_fldTotalCopies = new iiitextfield();
  private amountfield m_afldTotalPaid = new amountfield();
  private JScrollPane m_Scrollpane;
  private paidfldtable m_Table;
  /**
   * quit installs this button as the root pane's default button, so the default button the panel
   * had before stops being the default.
   */
  private JButton m_DummyBtn = new JButton(); // placeholder default button
  private iiipopupmenu m_PopupMenu;
  private iiimenuitem m_Delete;
  private iiimenuitem m_ViewInvoice;
  private UndoManager m_UndoManager;
  private UndoableEditSupport m_UndoSupport;
  /**
   * Capacity of the two heading rows in addPrintData, each of which holds eight entries.
   */
  static final int PRINT_COLS = 8;

  // expand a two-digit year to four digits
  private static int setYear2FourDigits(int year) {
    // Values below 75 map into the 2000s and 75 to 99 into the 1900s, so 74 becomes 2074 and 75
    // becomes 1975; values of 100 or more are returned unchanged.
    int intyear = year;
    if (intyear < 75)
      intyear = intyear + 2000;
    else if (intyear < 100)
    	intyear = intyear + 1900;
    return intyear;
  }


  /**
   * Builds the table and its scroll pane first, then the buttons. Escape is bound while any child
   * has focus, and Space and Enter are bound whenever the window has focus; all three reach
   * actionPerformed through their command strings. Layout is deferred to pack().
   */
  public paidfldpanel(ILSModel model) {
    super(model);
    initializeTable();
    m_Save = computil.getJButton("&Save");
    m_Save.addActionListener(this);
    m_Use = computil.getJButton("&Use");
    m_Use.addActionListener(this);
    registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    registerKeyboardAction(this, SPACE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(this, ENTER_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), WHEN_IN_FOCUSED_WINDOW);
  }

  public tabpanel.Name getTabName() {
    return tabpanel.PAYMENTS;
  }

  /**
   * A new record gets the "New Payments" title, and the tab value shows the record ID's name. Any
   * value that is not a WorkRec only resets the title and leaves the tab value as it was.
   */
  public void updateTitle(Object value) {
    if (value instanceof WorkRec) {
      WorkRec rec = (WorkRec)value;
      milstring mStrings = milstring.getInstance();
      setSierraTabTitle(RecordUtils.isNewRecord(rec) ? mStrings.getString("New Payments") : mStrings.getString("Payments "));
      setSierraTabValue(rec.getRecordID().getName());
    }
    else {
      setSierraTabTitle(milstring.getInstance().getString("Payments "));
    }
  }

  public boolean quit() {
    return quit(false);
  }

  /**
   * Commits any cell edit in progress rather than discarding it, and returns true whatever the
   * value of force.
   */
  public boolean quit(boolean force) {
    if (getRootPane() != null) {
      getRootPane().setDefaultButton(m_DummyBtn);
    }
    stopCellEditing();
    return true;
  }

  /**
   * PrintTable is enabled while this panel's actions are installed and disabled again by
   * removeActions; a null manager is ignored.
   */
  public void setupActions(iiiactionmanager actionMgr) {
    if (actionMgr == null) {
      return;
    }
    actionMgr.setEnabled("PrintTable", true);
  }

  public void removeActions(iiiactionmanager actionMgr) {
    if (actionMgr == null) {
      return;
    }
    actionMgr.setEnabled("PrintTable", false);
  }

  /**
   * Returns false if the user cancels printer selection. Otherwise it passes this panel, as a
   * milprintable, to a PrintDoc with a one-character margin.
   */
  public boolean print() {
    milprinter standardPrinter = milprinter.getStandardPrinter();
    standardPrinter.setParent(getTopLevelFrame());

    if (!standardPrinter.select(true)) {
      return false;
    }

    PrintDoc doc = new PrintDoc(this);
    doc.setCharacterMargin(1);
    return standardPrinter.print(doc);
  }

  /**
   * Rows are appended in this order: centered title lines, brief bib and order fields, a blank
   * row, two stacked heading rows, the table model's rows, and two label/value total rows.
   */
  public void addPrintData(java.util.List printData) {
    // Unchecked assignment of the raw list, so that typed adds work below.
    List<Object> prtData = printData;
    Vector v = new Vector();

    milprinter.addCenteredLine(milstring.getInstance().getString("Payments"), prtData);
    milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
    milprinter.addCenteredLine(" ", prtData);
    milprinter.addCenteredLine(getRecord().getTitle(), prtData);
    addBibPrintData(prtData);

    // leave a blank line
    v = new Vector(1);
    v.addElement("");
    prtData.add(v);

    // The two heading rows pair up column by column, so "Paid Date/" sits above "Invoice Date" and
    // "Subscription Dates/" sits above "Note".
    v = new Vector(PRINT_COLS);
    v.add("#");
    v.add(milstring.getInstance().getString("Paid Date") + "/");
    v.add(milstring.getInstance().getString("Invoice"));
    v.add(milstring.getInstance().getString("Amount"));
    v.add(milstring.getInstance().getString("Voucher"));
    v.add(milstring.getInstance().getString("Qty"));
    v.add(milstring.getInstance().getString("Foreign"));
    v.add(milstring.getInstance().getString("Subscription Dates") + "/");
    prtData.add(v);

    v = new Vector(PRINT_COLS);
    v.add(" ");
    v.add(milstring.getInstance().getString("Invoice Date"));
    v.add(milstring.getInstance().getString("Number"));
    v.add(milstring.getInstance().getString("Paid"));
    v.add(milstring.getInstance().getString("Number"));
    v.add(" ");
    v.add(milstring.getInstance().getString("Currency"));
    v.add(milstring.getInstance().getString("Note"));
    prtData.add(v);

    getTableModel().addPrintData(prtData);

    // The totals are taken from the current text of the read-only total fields, as loadTable last
    // set it.
    v = new Vector(2);
    v.add(milstring.getInstance().getString("Total Copies"));
    v.add(m_fldTotalCopies.getText());
    prtData.add(v);

    v = new Vector(2);
    v.add(milstring.getInstance().getString("Total Paid"));
    v.add(m_afldTotalPaid.getText());
    prtData.add(v);
  }

  /**
   * Uses the brief display field specs that the shared editoptions holds for the BIB and ORDER
   * record types.
   */
  private void addBibPrintData(java.util.List prtData) {
    WorkRec brec = getBibRecord();
    WorkRec orec = getRecord();
    editoptions opts = editoptions.sharedInstance();
    java.util.List bibSpecs = opts.getBriefMixDisplay(RecordType.BIB);
    java.util.List orderSpecs = opts.getBriefMixDisplay(RecordType.ORDER);
    ILSUtils.addFieldsToPrint(brec, bibSpecs, orec, orderSpecs, prtData);
  }

  /**
   * Requires initializeTable to have already set m_Scrollpane. The totals sit in a 2x2 grid of
   * labels and values, and the popup menu is created here, not in the constructor.
   */
  public void pack() {
    iiipanel northPanel = new iiipanel();
    northPanel.add(m_Save);
    northPanel.add(m_Use);
    iiipanel totalsPanel = new iiipanel(new GridLayout(2,2));
    totalsPanel.add(computil.getJLabel("Total Copies"));
    m_fldTotalCopies.setEditable(false);
    m_fldTotalCopies.setHorizontalAlignment(JTextField.RIGHT);
    totalsPanel.add(m_fldTotalCopies);
    totalsPanel.add(computil.getJLabel("Total Paid"));
    m_afldTotalPaid.setEditable(false);
    m_afldTotalPaid.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    totalsPanel.add(m_afldTotalPaid);
    iiipanel southPanel = new iiipanel(new BorderLayout());
    southPanel.add(totalsPanel, BorderLayout.EAST);
    setLayout(new BorderLayout());
    add(northPanel, BorderLayout.NORTH);
    add(m_Scrollpane, BorderLayout.CENTER);
    add(southPanel, BorderLayout.SOUTH);
    initializePopupMenu();
    addItemsToPopupMenu();
  }

  private void initializeTable() {
    m_Table = new paidfldtable(this);
    getTableModel().addTableModelListener(this);
    m_Table.getSelectionModel().addListSelectionListener(this);
    m_Table.registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // The web skin gets rows 5 pixels taller than the default height.
    if (AppContext.isWebSkin()) {
      int rowH = m_Table.getRowHeight();
      m_Table.setRowHeight(rowH+5);
    }

    TableColumnModel columnModel = m_Table.getColumnModel();
    TableColumn tableCol = columnModel.getColumn(paidfldtablemodel.INV_DATE_COL);
    // getDateField is called separately for each date column, and the cast selects the editor
    // constructor that matches the field's runtime type.
    AnyDatefield datefld  =  getDateField();
    tableCol.setCellEditor(new iiifldcelleditor((datefld instanceof SWdatefield)?(SWdatefield)datefld:(datefield)datefld));

    tableCol = columnModel.getColumn(paidfldtablemodel.FROM_DATE_COL);
    datefld  =  getDateField();
    tableCol.setCellEditor(new iiifldcelleditor((datefld instanceof SWdatefield)?(SWdatefield)datefld:(datefield)datefld));

    tableCol = columnModel.getColumn(paidfldtablemodel.TO_DATE_COL);
    datefld  =  getDateField();
    tableCol.setCellEditor(new iiifldcelleditor((datefld instanceof SWdatefield)?(SWdatefield)datefld:(datefield)datefld));

    tableCol = columnModel.getColumn(paidfldtablemodel.NOTE_COL);
    iiitextfield tf = new iiitextfield();
    // Notes are limited to MAX_NOTE_LENGTH characters and invoice numbers to 15, right-aligned.
    tf.setMaxLength(MAX_NOTE_LENGTH);
    tableCol.setCellEditor(new iiifldcelleditor(tf));

    tableCol = columnModel.getColumn(paidfldtablemodel.INV_NUM_COL);
    tf = new iiitextfield();
    tf.setMaxLength(15);
    tf.setHorizontalAlignment(JTextField.RIGHT);
    tableCol.setCellEditor(new iiifldcelleditor(tf));

    // With automatic column creation off, a model structure change keeps these columns, and with
    // them the editors set above.
    m_Table.setAutoCreateColumnsFromModel(false);
    m_Table.getTableHeader().setReorderingAllowed(false);
    m_Table.getTableHeader().addMouseListener(this);
    m_Table.addMouseListener(this);

    // Every keystroke registered on the header is removed, so the header does not act on key
    // presses.
    KeyStroke[] keystrokes = m_Table.getTableHeader().getRegisteredKeyStrokes();
    for (int i=0; i<keystrokes.length; i++) {
        m_Table.getTableHeader().unregisterKeyboardAction(keystrokes[i]);
    }


    m_Scrollpane = new JScrollPane(m_Table);
    m_Scrollpane.setBorder(BorderFactory.createEtchedBorder());

    // One UI property listener is registered for the panel and one for the table.
    UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
    uipropertychangelistener uiListen = new uipropertychangelistener (m_Table);
    UIManager.addPropertyChangeListener(uiListen);
  }

  /**
   * Only a datefield instance is right-aligned; any other AnyDatefield is returned as it is.
   */
  private AnyDatefield getDateField() {
    AnyDatefield df = datefield.getInstance();
    if (df instanceof datefield)
      ((datefield)df).setHorizontalAlignment(JTextField.RIGHT);
    return df;
  }

  private void initializePopupMenu() {
    m_PopupMenu = new iiipopupmenu();
    m_PopupMenu.addPopupComponent(m_Table);
    m_PopupMenu.addPopupListener(this);
    m_PopupMenu.addPopupMenuListener(this);
    UIManager.addPropertyChangeListener(new uipropertychangelistener(m_PopupMenu));
  }

  private void addItemsToPopupMenu() {
    // Menu IDs 23 and 1 are the values that popupAction switches on.
    m_Delete = new iiimenuitem("Delete",23);
    m_PopupMenu.addMenuItem(m_Delete);
    // created but not added to the menu
    m_ViewInvoice = new iiimenuitem("View Invoice",1);
  }

  /**
   * Save is enabled only when the record is locked and enableSave is true; with no record the
   * button keeps its state.
   */
  private void setMenus(boolean enableSave) {
    WorkRec rec = getRecord();
    if (rec == null) {
      return;
    }
    m_Save.setEnabled(rec.isLocked() && enableSave);
  }

  /**
   * The view is refreshed only when the superclass accepts entry.
   */
  public boolean enter() {
    if (super.enter()) {
      updateView();
      return true;
    }
    return false;
  }

  /**
   * A record that is not an OrderRecord gives an empty table with totals of zero.
   */
  protected void updateView() {
    // update table model
    m_paidFields = new Vector(0);
    WorkRec rec = getRecord();
    if (rec instanceof OrderRecord) {
      m_paidFields.addAll(((OrderRecord)rec).getPaidFields());
    }

    loadTable(m_paidFields);
  }

  /**
   * Exactly one of Use and Save is visible at a time.
   */
  public void setSelectMode(boolean bMode) {
    m_bSelectMode = bMode;
    m_Use.setVisible(m_bSelectMode);
    m_Save.setVisible(!m_bSelectMode);

  }

  boolean canEditPay() {
    return can_edit_pay;
  }

  /**
   * For example, payments of 10.00 for 1 copy and 5.50 for 2 copies give totals of 15.50 and 3.
   */
  private void loadTable(List paidFields) {

    // Initialize and populate totalPaid for entire screen
    money totalPaid = new money();
    int nTotalCopies = 0;
	Vector rows = new Vector();
    for (int i=0; i<paidFields.size(); i++) {
      PaidField pfld = (PaidField)paidFields.get(i);
      money thisPaidAmount = pfld.getAmountPaid();
      totalPaid.add(thisPaidAmount);
      nTotalCopies += pfld.getCopies();
    }

    getTableModel().setPaidFields(paidFields);
    if (paidFields.size() > 0) {
      // Selecting row 0 fires valueChanged, which enables Use.
      m_Table.setRowSelectionInterval(0,0);
    }

    m_fldTotalCopies.setText(String.valueOf(nTotalCopies));
    m_afldTotalPaid.setText(totalPaid.toString());
  }

  public boolean validRow(Point p) {
    int nRow = m_Table.rowAtPoint(p);
    // rowAtPoint returns -1 for a point outside every row, so that case fails the first test.
    return nRow>-1 && nRow<getTableModel().getRowCount();
  }

  private boolean isCellEditing() {
    System.out.println("isCellEditing");
    return (m_Table.getEditorComponent() != null);
  }

  /**
   * The cell is found from the anchor indices of the row and column selection models; the event is
   * not read. editCellAt returns false when the cell cannot be edited, and otherwise focus moves
   * into the editor so that typing goes there.
   */
  private boolean beginCellEditing(EventObject e) {
    System.out.println("beginCellEditing");
    ListSelectionModel rowModel = m_Table.getSelectionModel();
    int nRow = rowModel.getAnchorSelectionIndex();
    ListSelectionModel colModel = m_Table.getColumnModel().getSelectionModel();
    int nCol = colModel.getAnchorSelectionIndex();
    if (!m_Table.editCellAt(nRow, nCol)) {
      return false;
    }
    m_Table.getEditorComponent().requestFocus();
    System.out.println("beginCellEditing returns true");
    return true;
  }

  /**
   * Commits the editor's value to the model. Returns false when no edit is in progress.
   */
  private boolean stopCellEditing() {
    System.out.println("stopCellEditing");
    TableCellEditor e = m_Table.getCellEditor();
    if (e == null) {
      return false;
    }
    e.stopCellEditing();
    System.out.println("stopCellEditing returns true");
    return true;
  }

  /**
   * Discards the edit. Escape uses the false result, meaning nothing was being edited, to decide
   * to quit instead.
   */
  private boolean cancelCellEditing() {
    System.out.println("cancelCellEditing");
    TableCellEditor e = m_Table.getCellEditor();
    if (e == null) {
      return false;
    }
    e.cancelCellEditing();
    System.out.println("cancelCellEditing returns true");
    return true;
  }

  private void doDelete() {
    // The row is taken from where the popup was invoked, not from the table selection.
    Point p = m_PopupMenu.getPointInvokedAt();
    int nRow = m_Table.rowAtPoint(p);
    if (nRow<0 || nRow>getTableModel().getRowCount()) {
        System.out.println("row index out of range. nRow = "+nRow);
        return;
    }
    // The month is zero-padded by prefixing "00" and keeping the last two characters: 7 gives
    // "007" and then "07", and 12 gives "0012" and then "12".
    String sPadMonth = "00"+pay_delete_month;
    sPadMonth = sPadMonth.substring(sPadMonth.length()-2,sPadMonth.length());
    // Year, month, day 01 and a midnight time: year 2003 and month 7 give "20030701000000".
    String sDeleteBeforeDate = pay_delete_year+sPadMonth+"01000000";
    System.out.println("sDeleteBeforeDate ="+sDeleteBeforeDate);
    PaidField pfld = getTableModel().getPaidField(nRow);
    String sPaidDate = new MilDenseTimestamp(pfld.getPaidDate()).toString();
    System.out.println("sPaidDate ="+sPaidDate);
    // This compares strings, so it follows date order only when both values have the same
    // fixed-width digit layout. A payment dated exactly at the cutoff is not deleted.
    if (sDeleteBeforeDate.compareTo(sPaidDate) > 0) {
      // use Comparable compareTo method
      System.out.println("deleted item");
      getTableModel().removeRow(nRow);
    }
    else {
      System.out.println("item too new");
      milmsgbox cantDelete = new milmsgbox("Warning");
      // The cutoff string is converted back to a Calendar so that the warning shows it in the date
      // field's display format.
      Calendar deleteBeforeDate = new MilDenseTimestamp(sDeleteBeforeDate).toCalendar();
      String sFormattedDate = datefield.calendarToFmtString(deleteBeforeDate);
      cantDelete.addMessage("Only payments made before "+sFormattedDate+" may be deleted.");
      cantDelete.showDialog(this);
    }
  }

  private void doViewInvoice() {
    // Opens a fresh InvoiceWorkspace in its own frame; no selected row or invoice is passed to it.
    InvoiceWorkspace invoiceWorkspace = new InvoiceWorkspace();
    invoiceWorkspace.startPanel();

    JFrame frame = new iiiframe(invoiceWorkspace, "View Invoice");
    frame.setSize(600,600);
    frame.pack();
    frame.show();
  }

  /**
   * Writes the record through RecordUtils with LEAVEBUSY and the default update handler, and
   * returns true.
   */
  protected boolean doSave() {
    RecordUtils.updateRecord(getRecord(),
        WorkRec.BusyState.LEAVEBUSY,
        new RecordUtils.DefaultUpdateHandler(this));
    return true;
  }

  public void actionPerformed (ActionEvent e) {
    Object source = e.getSource();
    String command = e.getActionCommand();
    // The keystroke commands are checked before the button sources, and each acts only while the
    // panel is visible.
    if (command.equals(ESCAPE_ACTION) && isVisible()) {
      if (!cancelCellEditing()) {
       // With no cell edit to cancel, Escape asks listeners to quit through a QUIT record event.
       fireRecordEvent(new recordevent(this,recordevent.QUIT));
      }
    }
    else if (command.equals(ENTER_ACTION) && isVisible()) {
      stopCellEditing();
    }
    else if (command.equals(SPACE_ACTION) && isVisible() && !isCellEditing()) {
      beginCellEditing(e);
    }
    else if (source == m_Save) {
      // The pending cell edit is committed first so that its value is saved. Save is disabled
      // afterwards until the model reports a new change.
      stopCellEditing();
      busyCursor();
      doSave();
      unbusyCursor();
      setMenus(false);
    }
    else if (source == m_Use) {
      int nRow = m_Table.getSelectedRow();
      if (nRow < 0) {
        return;
      }
      // The row is sent 1-based, so selected row 0 is reported as 1.
      Integer newInt = new Integer(nRow + 1);
      fireRecordEvent(new recordevent(this, recordevent.USE, getRecord().getRecordID(), newInt));
    }
  }

  /**
   * Also fires for clicks on the header. It uses the current selection rather than the click
   * point, and enables Save directly instead of going through setMenus.
   */
  public void mouseClicked(MouseEvent e) {
    int nRow = m_Table.getSelectedRow();
    if (nRow < 0) {
      return;
    }
    int nCol = m_Table.getSelectedColumn();
    if (nCol < 0) {
      return;
    }
      m_Table.editCellAt(nRow,nCol);
      m_Save.setEnabled(true);

      // move the focus into the cell's editor component
      TableCellEditor cellEditor = m_Table.getCellEditor(nRow, nCol);
      // Asks the column's editor for its component and moves focus there, so typing goes into the
      // cell.
      cellEditor.getTableCellEditorComponent(m_Table, cellEditor.getCellEditorValue(), false, nRow, nCol).requestFocus();
  }

  public void mouseReleased(MouseEvent e) {
  }
  public void mouseEntered(MouseEvent e) {
  }
  public void mouseExited(MouseEvent e) {
  }
  public void mousePressed(MouseEvent e) {
  }

  public void popupAction(popupevent e) {
    System.out.println("popup e = "+e.getData());
    // Any ID other than those assigned in addItemsToPopupMenu is ignored.
    switch (e.getID()) {
      case 1:
        doViewInvoice();
        break;
      case 23:
        doDelete();
        break;
    }
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    Point p = m_PopupMenu.getPointInvokedAt();
    System.out.println("point = "+p.toString());
    // enable menu items only when the popup was requested over a valid row;
    // Delete additionally requires a locked record
    Component[] ca = m_PopupMenu.getComponents();
    // Only iiimenuitem components are touched, and each is enabled only when the popup point lies
    // on a row.
    boolean bEnable = validRow(p);
    for (int i=0;i<ca.length;i++) {
      if (ca[i] instanceof iiimenuitem) {
                if (ca[i] == m_Delete) {
                    WorkRec rec = getRecord();
                    m_Delete.setEnabled(bEnable && rec != null && rec.isLocked());
                }
        else {
                    ((iiimenuitem)ca[i]).setEnabled(bEnable);
                }
      }
    }
  }
  public void popupMenuCanceled(PopupMenuEvent e) {
  }
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  public void tableChanged(TableModelEvent e) {
    // Row 0 to Integer.MAX_VALUE with column -1 is the event shape of a whole-table data change,
    // which is the case where the columns are refitted.
    if (e.getFirstRow()==0 && e.getLastRow()==Integer.MAX_VALUE && e.getColumn()==-1) {
      m_Table.sizeColumnsToFit(-2);
    }
    // Save follows the model's changed flag, and setMenus also requires a lock.
    setMenus(getTableModel().hasChanged());
  }
  public void valueChanged(ListSelectionEvent e) {
    // Intermediate events are skipped while a selection is still adjusting.
    if (e.getValueIsAdjusting() == true) return;
    int nRow = m_Table.getSelectedRow();
    // Use is enabled only while a row within range is selected.
    m_Use.setEnabled((nRow >= 0) && (nRow < m_Table.getRowCount()));
  }

  public BasicTable getTable() {
    return m_Table;
  }

  /**
   * The cast relies on the table's model being a paidfldtablemodel.
   */
  private paidfldtablemodel getTableModel() {
    return (paidfldtablemodel)m_Table.getModel();
  }

}
