/*
 * Lets staff return items to a collection by scanning a barcode or picking an item in a browse
 * dialog. Both paths end in returnItem, which rejects a record number already in the table, sends
 * the return through SLSCollectionProtocol, and then either appends the reply's row to the items
 * table or shows a warning. The constructor builds the scan panel and table. pack lays them out
 * once, and init registers the Print and Close menu actions. Close removes those actions and hides
 * the parent dialog. Printing emits a heading, the current date and time, and then the table rows.
 */
package com.taltalix.sls;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.NumberRenderer;
import com.taltalix.ShowRecord;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.mccheckpanel;
import com.taltalix.milcircevent;
import com.taltalix.milcirclistener;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class SLSCollectionReturnPanel extends iiipanel
    implements milcirclistener, recordlistener, milprintable {
    /**
     * Shared lookup for localized strings, used for the print heading, the browse dialog title and
     * the table column names and status values.
     */
    private static final milstring m_String = milstring.getInstance();

    private iiiaction m_PrintAction = null;
    private iiiaction m_CloseAction = null;

    private mccheckpanel m_ScanbarcodePanel;
    private SLSCollectionItemsPanel m_ItemsPanel;
    private ShowRecord m_ShowRecord;
    private iiidialog m_ParentDialog = null;
    /**
     * Set by the first pack call so that later calls do not add the listener and child components
     * a second time.
     */
    private boolean m_bPacked = false;

    public SLSCollectionReturnPanel() {
        m_ScanbarcodePanel = new mccheckpanel(0);
        m_ScanbarcodePanel.setScanMode(10);
        m_ScanbarcodePanel.setBorder(BorderFactory.createEtchedBorder());

        m_ItemsPanel = new SLSCollectionItemsPanel();
        
        // Starts with no parent dialog, so setName only renames the panel until a caller supplies
        // one.
        setParentDialog(null);
    }

    public boolean init() {
        //
        // Set up actions
        //
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        setupActions(actionMgr);

        // Focus is requested through invokeLater so it runs after the events already queued.
        // requestFocus then passes focus to the scan panel.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    requestFocus();
                }
            });
        
        return true;
    }

    /**
     * Places the scan panel on the west and the items table on the south, and subscribes to the
     * scan panel's events, which arrive in milcircAction.
     */
    public void pack() {
        if (m_bPacked) return;
        m_bPacked = true;

        setLayout(new BorderLayout());
        m_ScanbarcodePanel.addMilcircListener(this);
        add(m_ScanbarcodePanel, BorderLayout.WEST);
        add(m_ItemsPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }

    /**
     * Each action is created only once and then reused, so calling this again re-adds the same two
     * objects to the file menu.
     */
    public void setupActions(iiiactionmanager actionMgr) {
        
        if(m_PrintAction == null) {
            m_PrintAction = new iiiaction(
                "PrintTable",
                "&Print", "Print", "Print", "print.png") {

                    public void actionPerformed(ActionEvent e) {
                        printTable();
                    }
                };
        }

        if(m_CloseAction == null) {
            m_CloseAction = new iiiaction(
                "Clear",
                "&Close", "Close", "Close", "close_file.png") {
                    public void actionPerformed(ActionEvent e) {
                        doClose();
                    }
                };
        }
        
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        
        super.setupActions(actionMgr);
    }

    /**
     * The ids "Clear" and "PrintTable" must match the ids given when the actions were built in
     * setupActions, or the menu entries stay behind.
     */
    public void removeActions(iiiactionmanager actionMgr) {
        if(m_CloseAction != null) actionMgr.remove("Clear");
        if(m_PrintAction != null) actionMgr.remove("PrintTable");
        super.removeActions(actionMgr);
    }
    
    /**
     * Keeps the parent dialog's title in step with the panel name; closePanel uses this by passing
     * null while the dialog is still attached.
     */
    public void setName(String name) {
        super.setName(name);
        if (m_ParentDialog != null)
            m_ParentDialog.setTitle(name);
    }

    public void setParentDialog(iiidialog parentDialog) {
        m_ParentDialog = parentDialog;
    }

    public iiidialog getParentDialog() {
        return m_ParentDialog;
    }

    public void requestFocus() {
	if(m_ScanbarcodePanel != null)
	    m_ScanbarcodePanel.requestFocus();
    }

    public int numItemsReturned() {
        return m_ItemsPanel.numItemsReturned();
    }

    /**
     * Event 100 carries a Hashtable whose "recnum" entry is a scanned record number. Event 601
     * carries a search string that opens the browse dialog. Other ids are ignored.
     */
    public void milcircAction(milcircevent e) {
        
        switch(e.getID()) {
        case 100:
            {
                Hashtable data = (Hashtable)e.getData();
                if (data != null) {
                    String recnum = (String)data.get("recnum");
                    
                    if (recnum != null) {
                        // Chop off the last character from recnum
                        returnItem(recnum.substring(0, recnum.length()-1));
                    }
                }
                break;
            }
        case 601:
            {
                
                doBrowseStart((String)e.getData());
                break;
            }
        }
    }

    /**
     * The heading line comes first, then the current date and time from datefield.format with
     * true, then whatever the table adds for its rows.
     */
    public void addPrintData(List prtData) {
        prtData.add(m_String.getString("SLS Collection Returned Items"));

        Calendar today = Calendar.getInstance();
        String time = datefield.format(today, true);
        prtData.add(time);
        
        m_ItemsPanel.addPrintData(prtData);
    }
    
    private void showError(String errmsg) {
        milmsgbox msg = new milmsgbox(milmsgbox.WARNING_DIALOG);
        msg.addMessage(errmsg);
        msg.showDialog(this);
    }

    private void printTable() {
        milprinter.getStandardPrinter().print(this);
    }

    /**
     * The dialog reference is read before setParentDialog(null) clears it. closePanel as written
     * always returns true, so the dialog is always hidden.
     */
    private void doClose() {
	if (!closePanel()) return;

        iiidialog dialog = getParentDialog();
        setParentDialog(null);
        dialog.hide();
    }

    private boolean closePanel() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        removeActions(actionMgr);
        setName(null);
        return true;
    }

    /**
     * One ShowRecord is reused until recordAction discards it. Each call sets it to allow only
     * item records, with both item and bib types in its bib panel. After showDialog returns, the
     * listener is detached only if recordAction has not already cleared the field.
     */
    private void doBrowseStart(String sTarget) {
        if(m_ShowRecord == null) {
            m_ShowRecord = new ShowRecord();
        }
        
        m_ShowRecord.getILSModel().setAllowSelectRectype(RecordType.ITEM);
        m_ShowRecord.getILSModel().setPrimaryLinkType(RecordType.ITEM);
        m_ShowRecord.getBibPanel().setRectypes(
            new RecordType[] {RecordType.ITEM, RecordType.BIB} );
        m_ShowRecord.getILSModel().enableAutoFire(false);
        
        m_ShowRecord.setAllowBrowse(true);
        m_ShowRecord.addRecordListener(this);
        m_ShowRecord.setDefaultSearch(sTarget);
        m_ShowRecord.setSearchString(sTarget);
        m_ShowRecord.showDialog(this, m_String.getString("Browse"));
        if(m_ShowRecord != null) {
            m_ShowRecord.removeRecordListener(this);
        }
    }

    /**
     * On event 13 the selected item is returned first. Then the browse dialog is closed,
     * unsubscribed and dropped, so the next browse builds a new ShowRecord.
     */
    public void recordAction(recordevent e) {
        switch(e.getID()) {
        case 13:
            doBrowseItemSelected(e.getRecordID());
            if(m_ShowRecord != null) {
                m_ShowRecord.closeDialog();
                m_ShowRecord.removeRecordListener(this);
                m_ShowRecord = null;
            }
            break;
        }
    }

    // same handling as a scanned item in milcircAction
    private void doBrowseItemSelected(RecordID recID) {
        if (recID != null) {
            returnItem(recID.toString());
        }
    }

    /**
     * A duplicate is caught locally, without a protocol call. Otherwise the reply's "status" must
     * equal "ok", ignoring case, for the row to be added. A missing or different status shows the
     * reply's "message" as a warning.
     */
    private void returnItem(String recnum) {
        if (m_ItemsPanel.isItemUnique(recnum)) {
            Map result = SLSCollectionProtocol.returnItem(recnum);

            String status = (String)result.get("status");
            if (status != null && status.equalsIgnoreCase("ok")) {
                m_ItemsPanel.addItem(result);
            }
            else {
                String errorMesg = (String)result.get("message");
                
                // Display error message in a dialog
                showError(errorMesg);
            }
        }
        else {
            showError("This item has already been scanned.");
        }
    }
    
    /**
     * Wraps the table in a 250 by 250 scroll pane and passes item additions, duplicate checks,
     * print data and row counts through to the table and its model.
     */
    private class SLSCollectionItemsPanel
        extends JPanel {
        
        private ItemTable im_Table;
        private JScrollPane im_Scrollpane;
        
        public SLSCollectionItemsPanel() {
            setName("SLSCollectionItemsPanel");
            pack();
        }
        
        public void pack() {
            setLayout(new BorderLayout());
            im_Table = new ItemTable(new ItemTableModel());
            
            im_Scrollpane = new JScrollPane(im_Table);
            im_Scrollpane.setPreferredSize(new Dimension(250, 250));
            add(im_Scrollpane, BorderLayout.CENTER);
        }
        
        /**
         * The protocol reply's "row0" vector is changed in place: a running number is inserted at
         * position 0, which shifts the reply's fields right so they line up with the model's
         * column constants. With two rows already shown, the new row gets 3.
         */
        protected void addItem(Map m) {
            Vector rowData = (Vector)m.get("row0");
            rowData.add(0, new Integer(im_Table.getModel().getRowCount()+1));
            ((ItemTableModel)im_Table.getModel()).addRowData(rowData);
        }

        protected boolean isItemUnique(String item) {
            return ((ItemTableModel)im_Table.getModel()).isItemUnique(item);
        }

        protected void addPrintData(List prtData) {
            im_Table.addPrintData(prtData);
        }
        
        protected int numItemsReturned() {
            return im_Table.getRowCount();
        }
    }

    private class ItemTable
        extends BasicTable {
        
        private NumberRenderer m_NumberRenderer;

        public ItemTable(ItemTableModel model) {
            super(model);

            setRowHeightResizable(false);
            
            m_NumberRenderer = new NumberRenderer();

            getTableHeader().setReorderingAllowed(false);
        }
        
        /**
         * Column 0, the running number, always uses the shared NumberRenderer. Other columns use
         * BasicTable's default renderer.
         */
        public TableCellRenderer getCellRenderer (int row, int column) {
            if(column == 0) {
                return m_NumberRenderer;
            }
            else {
                return super.getCellRenderer(row, column);
            }
        }
    }
    
    /**
     * Holds one Vector per returned item, laid out by the index constants. getColumnCount follows
     * COLUMN_NAMES, so only the first six columns are shown. The record number and item status
     * stay in the row for duplicate checks.
     */
    private class ItemTableModel
        extends BasicTableModel {
        
        public static final int INDEX = 0;
        public static final int BARCODE = 1;
        public static final int TITLE = 2;
        public static final int COLLECTION_BARCODE = 3;
        public static final int COLLECTION_ID = 4;
        public static final int COLLECTION_STATUS = 5;
        public static final int ITEM_RECNUM = 6;
        public static final int ITEM_STATUS = 7;

        private List im_RowList;
        
        private final String[] COLUMN_NAMES = new String[] {
                m_String.getString("#"),
                m_String.getString("Barcode"),
                m_String.getString("Title"),
                m_String.getString("Collection Barcode"),
                m_String.getString("ID"),
                m_String.getString("Collection Status")
            };
        
        private final Class[] COLUMN_CLASS_TYPES = new Class[]{
            Integer.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class
                };
        
        private final float[] COLUMN_WEIGHT = new float[] {0.03F, 0.10F, 0.28F, 0.10F, 0.06F, 0.10F, 0.00F, 0.00F};
        
        public ItemTableModel() {
            im_RowList = new ArrayList();
        }

        /**
         * Linear scan that compares the given string with each row's ITEM_RECNUM entry. That entry
         * sits at position 6 because addItem inserted the running number in front.
         */
        public boolean isItemUnique(String item) {
            for (int i = 0; i < getRowCount(); i++) {
                Vector rowData = (Vector) im_RowList.get(i);
                String recnum  = (String) rowData.elementAt(ITEM_RECNUM);
                
                if (recnum.equals(item)) { return false; }
            }

            return true;
        }
        
        /**
         * Reports a full data change so the table repaints its rows after each append.
         */
        public void addRowData(Vector rowData) {
            im_RowList.add(rowData);
            fireTableDataChanged();
        }
        
        public int getActualRowCount() {
            return im_RowList.size();
        }
        
        public String getColumnName(int col) {
            return COLUMN_NAMES[col];
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public float getColumnWeight(int col) {
            return COLUMN_WEIGHT[col];
        }

        public Class getColumnClass(int col) {
            return COLUMN_CLASS_TYPES[col];
        }

        /**
         * Column 0 is computed from the row position rather than read from the stored Integer, so
         * row 0 shows 1.
         */
        public Object getActualValueAt(int rowIndex, int columnIndex) {
            // Handle index specially
            if (columnIndex == 0) {
                // Index is line number
                return new Integer(rowIndex + 1);
            }
            
            switch (columnIndex) {
            case COLLECTION_STATUS:
                // Retrieve values from row
                Vector row = (Vector) im_RowList.get(rowIndex);
                String status = (String) row.get(columnIndex);

                // Convert to localized string
                if (status.equals("issued"))
                    return m_String.getString("Issued");
                else
                    return m_String.getString("Available");
            default:
                // Retrieve values from row
                row = (Vector) im_RowList.get(rowIndex);
                return row.get(columnIndex);
            }
        }
    }
}
