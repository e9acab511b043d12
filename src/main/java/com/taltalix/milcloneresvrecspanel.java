/*
 * Lets the user enter clone criteria in a settings form, confirm, and then clone reserve records
 * through a server call, showing the returned records in the inherited table. The Clone button
 * runs CloneAction, which asks for confirmation. startCloning then opens a progress dialog and
 * starts a worker thread. That thread reads the form in cloneResvRecs, calls
 * milresvprotocol.cloneresvrecs, and hands the returned Hashtable back to the event thread, which
 * rebuilds the table model. Table selection and the popup menu decide what the Clone button and
 * View Bib can do. pack must run before the form, button or enablement methods are used, because
 * pack creates them.
 */
package com.taltalix;

import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;

/**
 * A panel that clones reserve records and shows the resulting records.
 */
class milcloneresvrecspanel extends milcirctablepanel 
    implements milprintable,ListSelectionListener
{
    /**
     * Shared lookup for every user-visible string, used through getString and format.
     */
    public static final milstring m_String = milstring.getInstance();
    public static final iiiimageloader m_ImageLoader= new iiiimageloader();

    /**
     * Created in pack, so enableActions and valueChanged assume pack has already run.
     */
    private JButton m_CloneActButton;

    /**
     * Attached to the Clone button in pack; it asks for confirmation before any cloning starts.
     */
    private iiiaction   m_CloneAction   = new CloneAction();
    private EditItemAction m_EditItemAction;
    private ViewBibAction m_ViewBibAction;
    private iiimenuitem m_ViewBibMenuItem;

    /**
     * Supplies range, dates, ccodes and year for the clone request, and the date and range text
     * for printouts; null until pack.
     */
    private milcloneresvrecsform m_CloneSettingPanel;
    /**
     * Kept from setupActions so enableActions can toggle PrintTable; while it is null,
     * enableActions skips that step.
     */
    private iiiactionmanager m_ActionMgr;
    private String lastActivationSetting;

    /**
     *  Construct the clone reserve records panel.
     */
    public milcloneresvrecspanel()
    {
        super();

        m_sPanelName   = "CloneResvRecsPanel";

        // Calendar cells are shown with datefield.format(value, true), and null cells as empty
        // text; printing formats the same values with false instead.
        m_Table.setDefaultRenderer(Calendar.class,
            new BasicTable.ToolTipCellRenderer() {
                public void setValue(Object value) {
                    if (value == null)
                        setText("");
                    else if (value instanceof Calendar)
                        setText(datefield.format((Calendar)value, true));
                    else
                        setText(value.toString());
                }
            });

        // Weight the columns to gain extra space possibly
        initColumnWeights();
        
        // Printing
        setDefaultPrinter(milprinter.getStandardPrinter());
    }

    /**
     * Weights are set on the current table model, so they must be applied again whenever a new
     * model is installed.
     */
    private void initColumnWeights()
    {
        miltablemodel tm = m_Table.getTableModel();
        tm.setColumnTypeWeight("checkbox", 0.05f);
        tm.setColumnTypeWeight("course", 0.2f);
        tm.setColumnTypeWeight("calendar1", 0.15f);
        tm.setColumnTypeWeight("callnum", 0.10f);
        tm.setColumnTypeWeight("location", 0.10f);
    }

    /**
     * Clears the table data and also resets the highlight rows.
     */
    public  void clearTable()
    {
        // The new empty model drops every row and the weights set on the old model, so
        // initColumnWeights follows immediately, then button and action enablement is refreshed.
        m_Table.setModel(new miltablemodel());
        initColumnWeights();
        enableActions();
    }

    //------------------------------------------------------------------------
    // This method packs the components contained in the panel
    //------------------------------------------------------------------------
    public void pack()
    {
        // The guard makes pack run once; a second run would rebuild the form and add the listeners
        // again.
        if (m_bPacked)
            return;

        m_bPacked              = true;
        m_CloneActButton = computil.getJButton("&Clone Records");
        
        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(m_CloneActButton);        
        JPanel queryPanel = new iiipanel(new BorderLayout());
        
        m_CloneSettingPanel = new milcloneresvrecsform();
        queryPanel.add(m_CloneSettingPanel, BorderLayout.CENTER);
        queryPanel.add(buttonsPanel, BorderLayout.SOUTH);

        queryPanel.setBorder(BorderFactory.createEtchedBorder());

        // Now re-locate the panels to fit all.
        m_Scrollpane = new JScrollPane(m_Table);
        m_Scrollpane.setBackground(this.getBackground());

        // the main search panel fills top area of search tab
        setLayout(new BorderLayout());
        add(queryPanel, BorderLayout.NORTH);

        // Relies on JTable to display column names through miltablemodel
        add(m_Scrollpane, BorderLayout.CENTER);
        m_CloneActButton.addActionListener(m_CloneAction);

        // Selection changes go to valueChanged, which decides whether the Clone button stays
        // enabled.
        m_Table.getSelectionModel().addListSelectionListener(this);
        getTableModel().addTableModelListener(this);
        initializePopupMenu();
    }

    /**
     * Resets and clears everything in the panel of any thing. Would
     * typically be called when the window is reused within the same VM
     * (JVM).
     */
    public void resetPanel()
    {
        // Clears the form before the table, so both the criteria and the results are emptied.
        m_CloneSettingPanel.reset();
        clearTable();
    }

    /**
     * Sets the focus to the clone settings panel.
     */
    public void requestFocus()
    {
        m_CloneSettingPanel.requestFocus();
    }

    /**
     * Turns a null array into an empty list, so the List overload can iterate without checking for
     * null.
     */
    private void showResultDialog(int okCnt, int errCnt, Object errmsgs[])
    {
        if (errmsgs == null)
            showResultDialog(okCnt, errCnt, Collections.EMPTY_LIST);
        else
            showResultDialog(okCnt, errCnt, Arrays.asList(errmsgs));
    }

    private void showResultDialog(int okCnt, int errCnt, List errmsgs)
    {
        milmsgbox d;
        JPanel errPanel;

        // When both counts are zero, no operation ran, and the dialog only warns that rows must be
        // selected.
        if (okCnt+errCnt > 0) {
            d = new milmsgbox("Result", milmsgbox.WARNING_DIALOG);
            d.addMessage(m_String.getString("Operation complete"));
            d.addMessage("  " + m_String.getString("Successful:") + "  " + okCnt);
            d.addMessage("  " + m_String.getString("Errors:") + "  " + errCnt);
            // create a wrapper panel and set the doubleBuffered flag to false
            if (errCnt > 0) {
                int panelsize = 0;
                String errmsg;
                errPanel = new JPanel(new GridBagLayout());
                for (int i=0; i<errmsgs.size(); i++) {
                    // Null or empty messages are skipped and take no grid row, so panelsize counts
                    // only the labels added and gives them consecutive y positions.
                    if ((errmsg = (String)errmsgs.get(i)) != null && errmsg.length() > 0) {
                        errPanel.add(new JLabel(errmsg), new iiigbc(0, panelsize));
                        ++panelsize;
                    }
                }
                if (panelsize > 0) {
                    errPanel.setDoubleBuffered(false);
                    // Three or more labels go into a scroll pane; one or two get a lowered bevel
                    // border instead. For example, messages {"a", "", "b", "c"} give panelsize 3
                    // and so a scroll pane.
                    if (panelsize > 2) {
                        JScrollPane scrPanel = new JScrollPane(errPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                        d.addObjElement(scrPanel);
                    } else {
                        errPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                        d.addObjElement(errPanel);
                    }
                }
            }
        } else {
            d = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
            d.addObjElement(m_String.getString("You should select one or more rows before pressing this button."));
        }
        d.showDialog(this);
    }
     
    public synchronized void printTable()
    {
        // The printer collects its content by calling back into addPrintData with a list to fill.
        getDefaultPrinter().print(this);
    }

    /**
     * Fills prtData with centred header lines, then one Vector per table row. Wide printing also
     * adds a column-name Vector first, while forty-column printing puts the column name before
     * each value.
     */
    public void addPrintData(List prtData)
    {
		milprinter printer = getDefaultPrinter();
		// For a local printer, a printer selection is shown first, and an accepted choice is saved
		// as the preferred printer for its logical type.
		if (printer.isLocalPrinter()) {
			if (printer.getPrinter().select(printer, null, true))
				PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
					printer.getLocalPrinter());
		}
        boolean isFortyColumnPrinting = printer.isFortyColumnPrinting();
        {   // first the status string
            milprinter.addCenteredLine(m_String.getString("Records whose status should change"), prtData);
            // Forty-column output splits the date pair and the range onto separate centred lines;
            // wide output puts the range on the same line as its label.
            if (isFortyColumnPrinting) {
                milprinter.addCenteredLine(m_String.format("%0 and %1",
                                                           m_CloneSettingPanel.getAfterDateFmtString(),
                                                           m_CloneSettingPanel.getBeforeDateFmtString()), prtData);
            	milprinter.addCenteredLine(m_String.getString("Selected record range:"), prtData);
				milprinter.addCenteredLine(m_CloneSettingPanel.getRange(), prtData);
            } else {
            	Object dates[] = {m_CloneSettingPanel.getAfterDateFmtString(),
            		m_CloneSettingPanel.getBeforeDateFmtString()};
                milprinter.addCenteredLine(m_String.format("%0 and %1",
                                                           m_CloneSettingPanel.getAfterDateFmtString(),
                                                           m_CloneSettingPanel.getBeforeDateFmtString()), prtData);
				milprinter.addCenteredLine(m_String.format("Selected record range: %0", m_CloneSettingPanel.getRange()),
					prtData);
            }
        }
        miltablemodel model = getTableModel();
        int columnCount = model.getColumnCount();
        int rowCount = model.getRowCount();
        // Filled only for forty-column printing, and indexed by model column, so its length is
        // columnCount.
        String[] columnName = null;

        // now build two vectors; one for column names, the other
        // for each row value
        if (isFortyColumnPrinting) {
            columnName = new String[columnCount];
            // Column 0 is never printed, and neither is any column whose type starts with '_',
            // such as the hidden _recnum column.
            for (int col=1; col < columnCount; col++) {
                if (model.getColumnType(col).charAt(0) != '_') {
                    // For example, a column named "Course" becomes "COURSE: ", and each row's
                    // value is appended to it, so every field prints as its own labelled entry.
                    columnName[col] = model.getColumnName(col).toUpperCase() + ": ";
                }
            }
        } else {
            Vector v = new Vector(model.getColumnCount());
            for (int col = 1; col < columnCount; col++)
            {
                if (model.getColumnType(col).charAt(0) != '_')
                {
                    v.add(model.getColumnName(col));
                }
            }
            // In wide mode this first Vector is the header row; the row Vectors that follow list
            // their values in the same column order.
            prtData.add(v);
        }
        for (int row = 0; row < rowCount; row++) {
            Vector v = new Vector(model.getColumnCount());
            for (int col = 1; col < columnCount; col++) {
                if (model.getColumnType(col).charAt(0) != '_') {
                    Object value = model.getValueAt(row, col);
                    if (value instanceof Calendar) {
                        // Dates are printed with datefield.format(value, false), not the true form
                        // the table renderer uses.
                        value = datefield.format((Calendar)value, false);
                    }
                    if (isFortyColumnPrinting) {
                        v.add(columnName[col]+value);
                    } else {
                        v.add(value);
                    }
                }
            }
            prtData.add(v);
        }
    }

    /**
     * Keeps the manager for enableActions, replaces the inherited "&Full Record" menu, and
     * registers View Bib under View and Edit Item under Edit, with Edit Item starting disabled.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        m_ActionMgr = actionMgr;
        super.setupActions(actionMgr);

        actionMgr.removeMenu("&Full Record");

        // View Bib action
        m_ViewBibAction = new ViewBibAction();
        actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewBibAction, false);

        // The Edit Item action is created once and reused across setupActions calls, while View
        // Bib is created anew each time.
        if (m_EditItemAction == null)
            m_EditItemAction = new EditItemAction();
        actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditItemAction, true);
        m_EditItemAction.setEnabled(false);

        // enableActions reads the table and the Clone button, so it runs only when a table exists.
        if (m_Table != null) {
            enableActions();	// set initial enablement
        }
    }

    public void removeActions (iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);
        
        // Removes the two actions that setupActions added, after the inherited ones.
        actionMgr.remove(m_EditItemAction);
        actionMgr.remove(m_ViewBibAction);
    }

    protected void initializePopupMenu()
    {
        // The popup event ID that popupAction routes to the View Bib action.
        m_ViewBibMenuItem = new iiimenuitem(m_String.getString("View This Bib"), popupevent.VIEW_BIB);
        super.initializePopupMenu();
    }

    protected void addItemsToPopupMenu()
    {
        // Creates the popup menu on demand if it does not exist yet, so the items below always
        // have a menu.
        if (m_PopupMenu == null) {
            initializePopupMenu();
        }

        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_ViewItem);
        m_PopupMenu.addMenuItem(m_ViewBibMenuItem);
        m_PopupMenu.addMenuItem(m_PrintTable);
    }

    /**
     * After the inherited enablement, copies the record number chosen by the View Item action into
     * View Bib, so both act on the same row. View Item is then enabled only when the row's _recnum
     * is an item record.
     */
    protected void enableActionsForRow (int row)
    {
        super.enableActionsForRow(row);

        if (m_ViewBibAction != null) {
            m_ViewBibAction.im_sRecnum = m_ViewItemActn.im_sRecnum;
        }
        String recnum = (String)getTableModel().getValueAt(row, "_recnum");
        // A row without a record number leaves View Item as the inherited code set it.
        if (recnum == null)
            return;   // if nulls we've got problems
        RecordID recid = RecordID.getRecordID(recnum);
        m_ViewItemActn.setEnabled(recid.getRecordType() == RecordType.ITEM);
    }

    /**
     * Runs on the worker thread. A null reply means nothing to show, a String reply is a message
     * for the user, and any other reply is treated as a Hashtable of table data. On each of these
     * three paths, a task to stop and hide the progress dialog is queued on the event thread.
     */
    private Hashtable cloneResvRecs(milprogressdlg progressDlg)
    {
        if (m_CloneSettingPanel == null)
            return null;
            
        String range = m_CloneSettingPanel.getRange();
        String enddate = m_CloneSettingPanel.getEndDate();
        String begindate = m_CloneSettingPanel.getBeginDate();
        String ccode1 = m_CloneSettingPanel.getCcode1();
        String ccode2 = m_CloneSettingPanel.getCcode2();
        String ccode3 = m_CloneSettingPanel.getCcode3();
        String cloneyear = m_CloneSettingPanel.getYear();
        // The server call blocks this worker thread rather than the event thread, so the progress
        // dialog keeps animating.
        milresvprotocol p = new milresvprotocol();
        Object oVal = p.cloneresvrecs(range, begindate, enddate, ccode1, ccode2, ccode3, cloneyear);
        
        if (oVal == null) {
           	Runnable r = new Runnable() {
                public void run() {
                    progressDlg.interrupt();
                    progressDlg.setVisible(false);
                }
            };
            SwingUtilities.invokeLater(r);
            return null;
        }

        if (oVal instanceof String) {
            // The reply is copied to a final local so the queued Runnable can show it in a message
            // box after hiding the progress dialog.
            final Object oOut = oVal;
           	Runnable r = new Runnable() {
                public void run() {
                    progressDlg.interrupt();
                    progressDlg.setVisible(false);
                    milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
                    mb.addMessage( (String) oOut);
                    mb.showDialog(milcloneresvrecspanel.this);
                }
            };
            SwingUtilities.invokeLater(r);
            return null;
        }

        Runnable r = new Runnable() {
            public void run() {
                progressDlg.interrupt();
                progressDlg.setVisible(false);
            }
        };
        // This close task is queued before the table update that cloneRecordsPrivate queues next,
        // so the event thread hides the dialog before the rows appear.
        SwingUtilities.invokeLater(r);

        return (Hashtable)oVal;
    }

    /**
     * Synchronized on the panel, so clone runs started one after another process their results in
     * turn.
     */
    private synchronized void cloneRecordsPrivate(milprogressdlg progressDlg)
    {
    
        final Hashtable ht = cloneResvRecs(progressDlg);
        
        // A null result needs nothing further, because the progress dialog is already being closed
        // and any message is already queued.
        if (ht == null)
            return;
		Runnable r = new Runnable() {
            public void run() {
                String data;
                int rows = 0;
                // "rows" carries the count as text. A missing or non-numeric value counts as 0, so
                // "abc" gives 0 and the "No results" message.
                data = (String) ht.get("rows");
                if (data != null) {
                        try {
                                rows = Integer.parseInt(data);
                        }
                        catch (NumberFormatException e) {
                                rows = 0;
                            }
                    }
                if (rows <= 0) {
                        milmsgbox d = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
                        d.addMessage(m_String.getString("No results found that match your search criteria."));
                        d.showDialog(milcloneresvrecspanel.this);
                    }
                // The table is rebuilt only when the reply has both "names" and "coltypes";
                // otherwise the old rows stay. clearTable runs first, so the column weights are
                // applied to the fresh model.
                if (ht.get("names") != null && ht.get("coltypes") != null) {
                        clearTable();
                        m_Table.updateModel(ht);
                    }
                enableActions();
            }
        };
        SwingUtilities.invokeLater(r);
    }


    //------------------------------------------------------------------------
    // This method clones the reserve records on a worker thread.
    //------------------------------------------------------------------------
    public synchronized void startCloning()
    {
        // The dialog has no Cancel button, a maximum of 50, and its own thread that advances it on
        // a 500 time increment, while the real work runs separately.
        final milprogressdlg progressDlg = new milprogressdlg();

        progressDlg.showCancel(false);
        progressDlg.setText(m_String.getString("Cloning..."));
        progressDlg.setThreadTimeIncrement(500);
        progressDlg.setMaximum(50);
        progressDlg.pack();

        // Start up a thread to periodically increment the value
        progressDlg.incrementValue();
        progressDlg.startThread();

        // The blocking clone runs on a new thread, so startCloning returns right away on the
        // caller's thread.
        Thread thread = new Thread() {
            public void run() {
                cloneRecordsPrivate(progressDlg);
            }
        };
            
        thread.start();
    }

    private void doCloneRecords()
    {
        startCloning();
    }

    protected void enableActions()
    {
        // PrintTable is enabled only when the table has at least one row.
        boolean bEnable = m_Table.getRowCount() > 0;

        if (m_ActionMgr != null) {
            m_ActionMgr.setEnabled("PrintTable", bEnable);
        }
        
        m_Table.getSelectedRows();

        // The Clone button is always enabled here; valueChanged may disable it later, depending on
        // the selection.
        m_CloneActButton.setEnabled(true);

        // Engage any child action listeners in response to selected row.
        // For example, enabling an "EditItemAction."
        enableActionsForRow(m_Table.getSelectedRow());
    }

    /**
     * This method adds a <code>ChangeListener</code> to this object.
     */
    public void addChangeListener(ChangeListener l) {
        // Uses the listenerList inherited from the Swing component, keyed by ChangeListener.class.
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * This method removes a <code>ChangeListener</code> from this object.
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events during a drag are ignored; only the final selection is checked.
        if (e.getValueIsAdjusting())
            return;

        int[] selectedRows = m_Table.getSelectedRows();
        // The button stays enabled only when at least one row is selected and, if a calendar1
        // column exists, every selected row holds a Calendar there. For example, if rows 2 and 5
        // are selected and row 5's calendar1 is null, the button is disabled; without a calendar1
        // column, any non-empty selection enables it.
        boolean enabled = (selectedRows != null) && (selectedRows.length > 0);

        if (selectedRows != null && enabled) {
            miltablemodel tm = m_Table.getTableModel();
            int untilCol = tm.findColumn("calendar1");
            if (untilCol >= 0) {
                Object value;
                for (int i = 0; i < selectedRows.length; i++) {
                    value = tm.getValueAt(selectedRows[i], untilCol);
                    if (!(value instanceof Calendar)) {
                        enabled = false;
                        break;
                    }
                }
            }
        }

        m_CloneActButton.setEnabled(enabled);
    }

    /**
     * Receives notification that the menu has become visible.
     * This class is a REQUIRED method from PopupMenuListener.
     * @param e the <code>PopupMenuEvent</code>
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Every iiimenuitem in the popup is enabled or disabled together, depending on whether the
        // click point is over a valid row.
        Point p = m_PopupMenu.getPointInvokedAt();
        boolean bEnable;

        Component[] c = m_PopupMenu.getComponents();
        bEnable = validRow(p);
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof iiimenuitem) {
                iiimenuitem menuItem = (iiimenuitem)c[i];
                menuItem.setEnabled(bEnable);
            }
        }

        if (!bEnable) {
            // mouse is not over a valid row
            return;
        }

        Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p));
        // Copy Cell is offered only when the clicked cell holds a String.
        m_CopyTableCell.setEnabled(value != null &&  value instanceof String);

        if (m_ViewItem != null) {
            String sRecId = getRecIDAtPoint(p);
            String sMenuText = null;
            if (sRecId != null && sRecId.length() > 0) {
                RecordID recID = RecordID.getRecordID(sRecId);
                
                // Bib records hide View Item and item records show it; other record types leave
                // its visibility as it was.
                if (recID.getRecordType() == RecordType.BIB) {
                    m_ViewItem.setVisible(false);
                } else if (recID.getRecordType() == RecordType.ITEM) {
                    m_ViewItem.setVisible(true);
                }
            } else {
                // Without a record ID at the point, View Item is disabled rather than hidden.
                m_ViewItem.setEnabled(false);
            }
        }
    }

    /**
     * Executes a menu action depending on the popup event's ID
     * @param e the popup event specifying the menu action to execute
     */
    public void popupAction(popupevent e) {
        // This ID belongs to m_ViewBibMenuItem; the event is still passed on to the superclass
        // afterwards.
        if (e.getID() == popupevent.VIEW_BIB) {
            // Runs View Bib directly with no event, on the record number that enableActionsForRow
            // copied in for the current row.
            m_ViewBibAction.actionPerformed(null);
        }
        super.popupAction(e);
    }

    /**
     * An authorized action whose record number is set from outside by enableActionsForRow; it
     * opens the record summary for that record.
     */
    private class ViewBibAction extends authorizedaction
    {
        protected String im_sRecnum;
        private Set functions;

        private ViewBibAction()
        {
            super("ViewBibRecord", "&Bibliographic", "View", "View Bib Record");
        }

        protected Set getAuthorizedFunctions()
        {
            // Built on the first call and cached, so every later call returns the same
            // two-function set.
            if (functions == null) {
                functions = new HashSet(2);
                functions.add(authfunc.getFunction(101));
                functions.add(authfunc.getFunction(121));
            }
            return functions;
        }

        public void doAction(ActionEvent e)
        {
            // Does nothing until a record number has been copied in.
            if (im_sRecnum != null) {
                doViewItem(im_sRecnum, tabpanel.RECORD_SUMMARY);
            }
        }
    }

    /**
     * Registered under the Edit menu by setupActions and left disabled there.
     */
    private class EditItemAction extends iiiaction
    {
        public EditItemAction()
        {
            super("EditBib", "&Item", "Edit", "Edit Item Record",
                  "edit.png");
        }

        public void actionPerformed(ActionEvent e)
        {
        }
    }

    private class CloneAction extends iiiaction
    {
        public CloneAction()
        {
            super("", "&Clone Records", "Clone Records", "Clone Records");     
        }

        public void actionPerformed(ActionEvent e)
        {
            milmsgbox d = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
            d.addMessage(m_String.getString("Ready to clone reserve records?"));
            Integer result = (Integer)d.showDialog(milcloneresvrecspanel.this);
            // Only a result of 0 starts cloning; any other answer leaves the panel unchanged.
            if (result.intValue() == 0) {
                doCloneRecords();
            }
        }
    }
    
}
