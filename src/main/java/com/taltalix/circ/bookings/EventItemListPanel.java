package com.taltalix.circ.bookings;

import com.taltalix.ILSModel;
import com.taltalix.ItemBookingSummaryPanel;
import com.taltalix.ShowRecord;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.milcirctablepanel;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.popupevent;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.Location;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * The panel in the Booking Event window which contains the list of items that
 * are part of the event.
 *
 */
public class EventItemListPanel extends milcirctablepanel implements
        ListSelectionListener {
    /**
     * milproto object used for communication with the server.
     */
    private static final milproto m_Milproto = new milproto(1);

    /**
     * The panel which allows the librarian to set certain settings which
     * apply to all of the bookings which could be added to the event.
     */
    private BookingParametersPanel paramsPanel;

    private PatronRecord m_patronRecord;
    private boolean unbusyPatron;
    private iiimenuitem showItemCalendarMenuItem;
    private miltablemodel tableModel;
    private boolean packed = false;
    private Hashtable workrecCache;

    private int checkBoxCol = -1;
    private int recnumCol = -1;
    private int titleCol = -1;
    private int callNbrCol = -1;
    private int barcodeCol = -1;
    private int statusCol = -1;
    private int bookFreqCol = -1;

    private boolean itemsBooked = false;
    private boolean canceled = false;
    private int m_nbrBookingsRemainingForPatron;
    private int m_maxBookingsPatron;
    private int m_maxBookingsItem;

    /** Actions used by the panel */
    private iiiaction addItemAction = new AddItemAction();
    private iiiaction removeItemAction = new RemoveItemsAction();
    private iiiaction saveBookingsAction = new SaveBookingsAction();

    public EventItemListPanel(BookingParametersPanel paramsPanel,
            PatronRecord patronRecord, boolean unbusyPatron,
            int maxBookingsPatron, int maxBookingsItem) {
        super();
        this.paramsPanel = paramsPanel;
        m_patronRecord = patronRecord;
        this.unbusyPatron = unbusyPatron;
        m_maxBookingsPatron = maxBookingsPatron;
        m_maxBookingsItem = maxBookingsItem;
        // A value of -1 means the patron's remaining bookings have not been computed yet.
        // patronHasNoRemainingBookings fills it in on first use. After that, adds subtract from it
        // and removals add back.
        m_nbrBookingsRemainingForPatron = -1;

        tableModel = new miltablemodel();
        // The name and type lists are parallel. Their order fixes the column order, and the type
        // strings are what findColumn searches for below.
        Vector colNamesList = new Vector(7);

        colNamesList.add(milstring.getInstance().getString("All"));
        colNamesList.add("hidden recnum");
        colNamesList.add(milstring.getInstance().getString("Title"));
        colNamesList.add(milstring.getInstance().getString("Call no"));
        colNamesList.add(milstring.getInstance().getString("Barcode"));
        colNamesList.add(milstring.getInstance().getString("Status"));
        colNamesList.add("hidden booking frequency");
        Vector colTypesList = new Vector(7);
        colTypesList.add("checkbox");
        colTypesList.add("_recnum");
        colTypesList.add("title");
        colTypesList.add("callno");
        colTypesList.add("barcode");
        colTypesList.add("status");
        colTypesList.add("_bookfreq");
        tableModel.setDataVector(new Vector(), colNamesList, colTypesList);

        // Initialize the table.
        m_Table = new miltable(tableModel);
        // Selection changes drive the remove action, and model changes drive the save and print
        // actions.
        m_Table.getSelectionModel().addListSelectionListener(this);
        tableModel.addTableModelListener(this);

        // Set up the actions.
        removeItemAction.setEnabled(false);
        saveBookingsAction.setEnabled(false);
    }

    /**
     * Builds the UI.
     */
    @Override
    public void pack() {
        // The layout is built only once. The popup menu is set up again on every call.
        if (!packed) {
            packed = true;
            setLayout(new BorderLayout());

            JPanel buttonsPanel = new JPanel(new iiiflowlayout());
            buttonsPanel.add(new JButton(addItemAction));
            buttonsPanel.add(new JButton(removeItemAction));
            add(buttonsPanel, BorderLayout.NORTH);

            add(new JScrollPane(m_Table), BorderLayout.CENTER);
        }
        initializePopupMenu();
    }

    /**
     * Adds the Save action to the file menu.
     */
    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        super.setupActions(actionMgr);
        actionMgr.add(iiiactionmanager.FILE_MENU, saveBookingsAction, true);
    }

    /**
     * Removes the Save action from the action manager.
     */
    public void removeAction(iiiactionmanager actionMgr) {
        // The name must match the first argument given to SaveBookingsAction's constructor.
        actionMgr.remove("Save");
    }

    /**
     * When this panel has created cached workrec items, it has an obligation to
     * dispose of them.
     */
    private void disposeOfItemRecordCache() {
        if (workrecCache == null) {
            return;
        }
        for (Iterator i = workrecCache.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            WorkRec rec = (WorkRec)workrecCache.get(key);
            RecordUtils.freeRecord(rec);
            rec.close();
        }
        workrecCache = null;
    }

    /**
     * Called to clean up data and GUI elements.
     */
    public void cleanUp() {
        disposeOfItemRecordCache();
        m_Table.clearTable();
    }

    public boolean itemsWereBooked() {
        return itemsBooked;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean wasCanceled() {
        return canceled;
    }

    /**
     * 
     * Add the item record to the bookings table
     *
     * @param itemRecordID
     *            The record id of the item to add
     * @param bookFreq
     *            The booking frequency
     */
    private void addItemToTable(RecordID itemRecordID, int bookFreq) {
        // Duplicates are detected through the record cache, not by scanning the table.
        if ((workrecCache != null)
                && workrecCache.containsKey(itemRecordID.toString())) {
            // This item is already in the table.
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(milstring.getInstance()
                    .getString("This item has already been added to the table."));
            mb.showDialog(this);
            return;
        }

        // Create the item record.
        WorkRec itemRec = WorkRec.getRecord(this, itemRecordID,
                RecordOp.WRITE);
        // The record is opened for writing and marked busy. If its status then reads BUSY, it is
        // in use elsewhere, and it is neither cached nor added to the table.
        itemRec.busy();
        if (itemRec.getStatusType() == RecordStatus.BUSY) {
            itemRec.close();
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(milstring.getInstance().format(
                    "Record .%0 is in use by the system.",
                    itemRec.getRecordID()));
            mb.showDialog(this);
            return;
        }

        // Cache the record so we can use it later.
        if (workrecCache == null) {
            workrecCache = new Hashtable();
        }
        // The cache key is the same recnum string stored in the recnum column. Duplicate checks,
        // removals and bookings all match rows to records through this key.
        workrecCache.put(itemRecordID.toString(), itemRec);

        // Get the item summary from the server.
        milproto.Request req = new milproto.Request("eventitemsummary");
        req.put("recnum", itemRecordID.toString());
        Map response = m_Milproto.sendPost(req);
        if (response == null) {
            workrecCache.remove(itemRecordID.toString());
            RecordUtils.freeRecord(itemRec);
            itemRec.close();
            return;
        }

        // A missing status counts as success, but a response without "row0" is always treated as a
        // failure.
        if ((response.get("status") != null && !response.get("status").equals("ok"))
                || response.get("row0") == null) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage(milstring.getInstance().getString(
                    "\"eventitemsummary\" protocol failed!"));
            mb.showDialog(this);
            workrecCache.remove(itemRecordID.toString());
            RecordUtils.freeRecord(itemRec);
            itemRec.close();
            return;
        }

        // Set the table row to the values from the server.
        Vector list = (Vector)response.get("row0");
        String recnum = (String)list.elementAt(0);
        String title = (String)list.elementAt(1);
        String callNbr = (String)list.elementAt(2);
        String barcode = (String)list.elementAt(3);
        String status = (String)list.elementAt(4);

        // Each column index is resolved once, by the type string given in the constructor, and
        // then kept. -1 means not yet found. Columns that cannot be found are skipped when the row
        // is filled.
        if (checkBoxCol < 0) {
            checkBoxCol = tableModel.findColumn("checkbox");
        }
        if (recnumCol < 0) {
            recnumCol = tableModel.findColumn("_recnum");
        }
        if (titleCol < 0) {
            titleCol = tableModel.findColumn("title");
        }
        if (callNbrCol < 0) {
            callNbrCol = tableModel.findColumn("callno");
        }
        if (barcodeCol < 0) {
            barcodeCol = tableModel.findColumn("barcode");
        }
        if (statusCol < 0) {
            statusCol = tableModel.findColumn("status");
        }
        if (bookFreqCol < 0) {
            bookFreqCol = tableModel.findColumn("_bookfreq");
        }

        Object[] rowData = new Object[tableModel.getColumnCount()];
        if (checkBoxCol >= 0) {
            rowData[checkBoxCol] = new Boolean(false);
        }
        if (recnumCol >= 0) {
            rowData[recnumCol] = itemRecordID.toString();
        }
        if (titleCol >= 0) {
            rowData[titleCol] = title;
        }
        if (callNbrCol >= 0) {
            rowData[callNbrCol] = callNbr;
        }
        if (barcodeCol >= 0) {
            rowData[barcodeCol] = barcode;
        }
        if (statusCol >= 0) {
            rowData[statusCol] = status;
        }
        if (bookFreqCol >= 0) {
            rowData[bookFreqCol] = new Integer(bookFreq);
        }

        // Any cell left unset is stored as a single space, so no cell in a new row is null.
        Vector v = new Vector(rowData.length);
        for (int i = 0; i < rowData.length; i++) {
            if (rowData[i] == null) {
                v.add(" ");
            } else {
                v.add(rowData[i]);
            }
        }

        tableModel.addRow(v);
        m_Table.scrollToCell(tableModel.getRowCount() - 1, 0, false);
    }

    private boolean patronHasNoRemainingBookings(int requestedBookings) {
        if (m_nbrBookingsRemainingForPatron < 0) {
            m_nbrBookingsRemainingForPatron = m_maxBookingsPatron
                    - m_patronRecord.getBookingsCount();
        }
        // For example, with a patron maximum of 10 and 7 existing bookings, 3 remain. A request
        // for 2 passes. A request for 4 is refused with "only 3 more". Zero remaining gives the
        // "already reached" message instead.
        if ((m_nbrBookingsRemainingForPatron - requestedBookings) >= 0) {
            return false;
        }
        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        if (m_nbrBookingsRemainingForPatron == 0) {
            mb.addMessage(milstring
                    .getInstance()
                    .format("This item cannot be booked.  This patron has already reached the maximum limit of %0 bookings per patron.",
                            Integer.toString(m_maxBookingsPatron)));
        } else {
            mb.addMessage(milstring
                    .getInstance()
                    .format("This item cannot be booked.  This patron can make only %0 more booking(s) before reaching the maximum limit of %1 bookings per patron.",
                            Integer.toString(m_nbrBookingsRemainingForPatron),
                            Integer.toString(m_maxBookingsPatron)));
        }
        mb.showDialog(this);
        return true;
    }

    private boolean itemHasNoRemainingBookings(RecordID irecid,
            int requestedBookings) {
        ItemRecord irec = (ItemRecord)WorkRec.getRecord(this, irecid,
                RecordOp.READ);
        int bookingsCount = irec.getBookingsCount();
        irec.close();
        int itemBookingsRemaining = m_maxBookingsItem - bookingsCount;
        // For example, with an item maximum of 5 and 3 existing bookings, 2 remain. A frequency of
        // 3 is refused. Unlike the patron count, this is recomputed from the item record on every
        // call.
        if ((itemBookingsRemaining - requestedBookings) >= 0) {
            return false;
        }
        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        if (itemBookingsRemaining == 0) {
            mb.addMessage(milstring
                    .getInstance()
                    .format("This item cannot be booked.  This item has already reached the maximum limit of %0 booking(s) per item.",
                            Integer.toString(m_maxBookingsItem)));
        } else {
            mb.addMessage(milstring
                    .getInstance()
                    .format("This item cannot be booked.  This item can have only %0 more booking(s) before reaching the maximum limit of %1 bookings per item.",
                            Integer.toString(m_maxBookingsItem - bookingsCount),
                            Integer.toString(m_maxBookingsItem)));
        }
        mb.showDialog(this);
        return true;
    }

    /**
     * Returns the item's location code, or an empty string when the item has no location.
     */
    private String getItemLocation(RecordID irecid) {
        ItemRecord irec = (ItemRecord)WorkRec.getRecord(this, irecid,
                RecordOp.READ);
        try {
            Location location = irec.getLocation();
            if (location != null) {
                return location.getCode();
            }
            return "";
        } finally {
            irec.close();
        }
    }

    /**
     * Returns an item's record id if one is available for the given bib.
     */
    private RecordID canBookBib(RecordID brecid) {

        // Excludes items already in the table so the server does not offer one of them again. The
        // loop only runs when rows exist, and rows are added only by addItemToTable, which
        // resolves recnumCol first.
        ArrayList excludeList = new ArrayList();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            String recnum = (String)tableModel.getValueAt(row, recnumCol);
            if (recnum != null) {
                excludeList.add(recnum);
            }
        }

        Hashtable settings = paramsPanel.getAllModifiableSettings();
        milproto.Request req = new milproto.Request("bookgetavailable",
                settings);
        req.put("recnum", brecid.toString());
        req.put("patron", m_patronRecord.getRecordID().toString());
        req.put("exclude", excludeList);

        // Ask the server for an available item of the bib.
        Map response = m_Milproto.sendPost(req);
        if (response == null) {
            return null;
        }
        // Only an explicit non-"ok" status is an error. On success, the item the server picked
        // comes back under "recnum" and is returned in place of the bib id.
        if ((response.get("status") != null)
                && !response.get("status").equals("ok")) {
            String msg = (String)response.get("message");
            milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
            if (msg != null) {
                mb.addMessage(msg);
            } else {
                mb.addMessage(m_String
                        .getString("An unknown error occurred while trying to get a list of available items."));
            }
            mb.showDialog(this);
            return null;
        }
        String availableItem = (String)response.get("recnum");
        return RecordID.getRecordID(availableItem);
    }

    /**
     * Returns the item selected by the librarian or null if canceled or no item
     * selection can be made.
     */
    private RecordID promptForRecordToBook(iiipanel parent) {

        // The array is used so we can set it from the recordListener
        final RecordID[] selectedRecord = new RecordID[1];

        // Show the primary item to add.
        final ShowRecord sr = new ShowRecord();
        sr.setSearchString("");

        ILSModel ilsModel = sr.getILSModel();

        // Make the selection window a little simpler by suppressing
        // certain options.
        ilsModel.enableCanCreateAuthority(false);
        // The second call covers every type in the first, plus items.
        ilsModel.setAllowCreateRectype(new RecordType[] { RecordType.ORDER,
                RecordType.CHECKIN }, false);
        ilsModel.setAllowCreateRectype(new RecordType[] { RecordType.ORDER,
                RecordType.CHECKIN, RecordType.ITEM }, false);
        sr.setRectypes(new RecordType[] { RecordType.BIB, RecordType.ITEM });

        ilsModel.setForceSingleWindowMode(true);
        ilsModel.setNoItemLinkNoLoad(true);
        ilsModel.setNoOrderLinkNoLoad(true);
        ilsModel.setSubmitTab(tabpanel.RECORD_SUMMARY);
        ilsModel.enableAutoFire(false);
        ilsModel.setAllowEditTab(tabpanel.BOOKINGS, false);
        ilsModel.setAllowEditTab(tabpanel.HOLDS_BIB, false);
        ilsModel.setAllowEditTab(tabpanel.HOLDS_ITEM, false);

        ItemBookingSummaryPanel bookings = (ItemBookingSummaryPanel)sr
                .getBibPanel().getTabPanel(tabpanel.BOOKINGS);
        bookings.setForceReadOnly(true); // Also force the bookings tab read-only.

        ilsModel.setAllowSelectRectype(RecordType.ITEM, true);
        ilsModel.setAllowSelectRectype(RecordType.BIB, true);
        ilsModel.setPrimaryLinkType(RecordType.ITEM);
        ilsModel.enableAllowEdit(false);

        ilsModel.setCurrentSelectMode(ILSModel.SELECT_MODE_BOOK);

        ilsModel.setDisableUseBibButtonWhenOnlyOneLinkRecType(RecordType.ITEM);

        sr.getBibPanel().setViewOnly(true);

        // Add a listener so that we can capture the link record selected by the
        // user.
        recordlistener recordListener = new recordlistener() {
            public void recordAction(recordevent e) {
                switch (e.getID()) {
                case recordevent.QUIT:
                    // Simply close the dialog.
                    sr.closeDialog();
                    break;

                // The dialog closes only when the chosen item passes canBookItem or the bib yields
                // an available item. Otherwise, or for any other record type, it stays open for
                // another choice.
                case recordevent.USE:
                    RecordID recid = e.getRecordID();
                    if (recid.getRecordType() == RecordType.ITEM) {
                        // Make sure this item record can be booked before
                        // allowing the add to proceed.
                        if (BookingManager.canBookItem(
                                EventItemListPanel.this, recid,
                                m_patronRecord.getRecordID())) {
                            selectedRecord[0] = recid;
                            sr.closeDialog();
                        }
                    } else if (recid.getRecordType() == RecordType.BIB) {
                        recid = EventItemListPanel.this.canBookBib(recid);
                        if (recid != null) {
                            selectedRecord[0] = recid;
                            sr.closeDialog();
                        }
                    }
                    break;
                }
            }
        };
        sr.addRecordListener(recordListener);

        sr.showDialog(parent, milstring.getInstance().getString(
                "Search For Item"));
        // Read after showDialog returns. It holds whatever the listener stored, or null.
        return selectedRecord[0];
    }

    private void onAddItem() {

        // Fields are first validated with no location. Once an item has been chosen, they are
        // validated again with that item's location code.
        if (!paramsPanel.validateFields(null)) {
            return;
        }

        Hashtable settings = paramsPanel.getAllModifiableSettings();
        int bookFrequency;
        String value = (String)settings.get("bookfreq");
        // A missing or empty frequency means one booking. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if ((value == null) || (value.length() == 0)) {
            bookFrequency = 1;
        } else {
            bookFrequency = Integer.parseInt(value);
        }

        // If the patron has no remaining bookings available, don't allow the
        // booking to proceed.
        if (patronHasNoRemainingBookings(bookFrequency)) {
            return;
        }

        // Ask user for item to add.
        RecordID selectedRecid = promptForRecordToBook(this);
        if (selectedRecid == null) {
            return;
        }

        // The item limit check applies only when the chosen id is an item record.
        if ((selectedRecid.getRecordType() == RecordType.ITEM)) {
            // If the item can't be booked without exceeding the item limits,
            // don't allow the booking to proceed.
            if (itemHasNoRemainingBookings(selectedRecid, bookFrequency)) {
                return;
            }
        }

        if (!paramsPanel.validateFields(getItemLocation(selectedRecid))) {
            return;
        }
        int rowsBefore = tableModel.getRowCount();
        addItemToTable(selectedRecid, bookFrequency);
        // Once a row is added, reserves this item's frequency against the patron's limit so later
        // adds see fewer remaining bookings. onRemoveItems gives it back.
        if (tableModel.getRowCount() > rowsBefore) {
            m_nbrBookingsRemainingForPatron -= bookFrequency;
        }
    }

    protected String getRecIdForRow(int row) {
        int rowCount = tableModel.getRowCount();
        // Rows past the end give null. Negative rows are not checked.
        if (row >= rowCount) {
            return null;
        }

        if (recnumCol < 0) {
            recnumCol = tableModel.findColumn("_recnum");
            if (recnumCol < 0) {
                return null;
            }
        }
        String value = (String)tableModel.getValueAt(row, recnumCol);
        if (value == null) {
            return null;
        }
        return value;
    }

    private void onRemoveItems() {

        int[] selectedRows = m_Table.getSelectedRows();
        if ((selectedRows == null) || (selectedRows.length == 0)) {
            return;
        }

        // Clearing the selection fires valueChanged, which disables the remove action. The indexes
        // were already captured above.
        m_Table.clearSelection();

        // Remove from the table and WorkRec cache from last to first or we
        // may mess up the row numbers.
        for (int i = (selectedRows.length - 1); i >= 0; i--) {
            String itemRecId = getRecIdForRow(selectedRows[i]);
            // A row with no recnum, or with no cached record, ends the loop. Selected rows above
            // it are left in place.
            if (itemRecId == null) {
                return;
            }

            // Free the cached record.
            WorkRec itemRec = (WorkRec)workrecCache.get(itemRecId);
            if (itemRec == null) {
                return;
            }
            // The record is freed before it is closed, the same order used in
            // disposeOfItemRecordCache and bookItems.
            RecordUtils.freeRecord(itemRec);

            // Release record.
            itemRec.close();
            workrecCache.remove(itemRecId);
            if (bookFreqCol >= 0) {
                int bookFreq = ((Integer)tableModel.getValueAt(selectedRows[i],
                        bookFreqCol)).intValue();
                // Returns the removed row's frequency to the patron's remaining count. This only
                // happens when the frequency column has been resolved.
                m_nbrBookingsRemainingForPatron += bookFreq;
            }
            tableModel.removeRow(selectedRows[i]);
        }
    }

    /**
     * Returns -1 when the table is empty, has no recnum column, or has no row for the id.
     */
    private int getRowForRecId(String recId) {
        miltablemodel tm = getTableModel();
        int rowCount = tm.getRowCount();
        if (rowCount <= 0) {
            return -1;
        }
        int col = tm.findColumn("_recnum");
        if (col < 0) {
            return -1;
        }
        for (int row = 0; row < rowCount; row++) {
            String value = (String)tm.getValueAt(row, col);
            if ((value != null) && value.equals(recId)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Book an item.
     * 
     * @param itemRecord
     *            the ItemRecord to be booked
     * @param row
     *            the table row number of the item record
     * @return true if the booking succeeded
     */
    private boolean bookItem(ItemRecord itemRecord, int row) {
        // Gather common settings for all bookings
        Hashtable settings = paramsPanel.getAllModifiableSettings();
        if (settings == null) {
            return false;
        }
        // Each booking uses the shared event settings, plus the recnum of the item being booked.
        settings.put("recnum", itemRecord.getRecordID().toString());

        // Add the booking
        if (!BookingManager.addBooking(this, m_patronRecord, itemRecord,
                settings, unbusyPatron, false)) {
            // If it didn't work, select the table row and return
            m_Table.setRowSelectionInterval(row, row);
            return false;
        }
        return true;
    }

    /**
     * Book the items that are in the table.
     * 
     * @return true if no rows remain in the table at the end, i.e. everything
     *         has been booked or deleted
     */
    private boolean bookItems() {
        // Selection is cleared first. Each failed booking then calls setRowSelectionInterval,
        // which replaces the selection, so the last failing row ends up selected.
        m_Table.clearSelection();

        miltablemodel tm = getTableModel();
        // Iterates the cached records rather than the table rows. Save is enabled only while the
        // table has rows, and rows are added only after the cache exists, so the cache is non-null
        // here.
        for (Enumeration keys = workrecCache.keys(); keys.hasMoreElements();) {
            String itemRecId = (String)keys.nextElement();

            // We need the item record to do the booking and to free
            // and close the record later.
            ItemRecord itemRecord = (ItemRecord)workrecCache.get(itemRecId);

            // Get the table row of this item.
            int row = getRowForRecId(itemRecId);

            // Book the item
            if (bookItem(itemRecord, row)) {
                // It worked, clean up the item record and remove the row
                RecordUtils.freeRecord(itemRecord);
                itemRecord.close();
                workrecCache.remove(itemRecId);
                tm.removeRow(row);
            }
        }

        // If no more rows remain, we've booked everything
        return tm.getRowCount() <= 0;
    }

    private void onSaveEvent() {
        // Validate field values.
        if (!paramsPanel.validateFields(null)) {
            return;
        }

        // Book the items in the table.
        if (bookItems()) {
            // All items were booked
            itemsBooked = true;

            // Notify listeners that all items were booked.
            fireRecordEvent(new recordevent(this, recordevent.QUIT));
        }
    }

    public void tableChanged(TableModelEvent e) {
        int rowCount = m_Table.getRowCount();

        // Save and Print are enabled only while the table has rows.
        saveBookingsAction.setEnabled(rowCount > 0);
        if (m_PrintTableActn != null) {
            m_PrintTableActn.setEnabled(rowCount > 0);
        }
    }

    /**
     * Listen for selection events on the table.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Enable the remove button if at least one is selected.
        int[] selectedRows = m_Table.getSelectedRows();
        removeItemAction.setEnabled((selectedRows != null)
                && (selectedRows.length > 0));
    }

    @Override
    protected void addItemsToPopupMenu() {
        if (m_PopupMenu == null) {
            initializePopupMenu();
        }

        showItemCalendarMenuItem = new iiimenuitem(milstring.getInstance()
                .getString("Show item booking calendar"),
                popupevent.SHOW_ITEM_BOOKING_CALENDAR);

        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_ViewItem);
        m_PopupMenu.addMenuItem(showItemCalendarMenuItem);

        // Separate the Print Table menu option.
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_PrintTable);
    }

    private void onShowItemBookingCalendarMenuItem() {
        int[] selectedRows = m_Table.getSelectedRows();
        // The calendar is shown only when exactly one row is selected.
        if ((selectedRows.length == 0) || (selectedRows.length > 1)) {
            return;
        }

        String itemRecId = getRecIdForRow(selectedRows[0]);
        if (itemRecId == null) {
            return;
        }
        RecordID itemID = RecordID.getRecordID(itemRecId);

        String title = "";
        miltablemodel tm = getTableModel();
        int titleCol = tm.findColumn("title");
        if (titleCol >= 0) {
            title = (String)tm.getValueAt(selectedRows[0], titleCol);
        }

        BookingManager.showItemCalendar(this, itemID, title);
    }

    /**
     * Receives popupevent events for the popup menu object.
     */
    @Override
    public void popupAction(popupevent e) {
        switch (e.getID()) {
        case popupevent.SHOW_ITEM_BOOKING_CALENDAR:
            onShowItemBookingCalendarMenuItem();
            break;
        }
        // The base class still handles every event, including the calendar one.
        super.popupAction(e);
    }

    /**
     * Actions for the panel
     * 
     */
    private class AddItemAction extends iiiaction {
        public AddItemAction() {
            super("", "Book &Item", "Book Item", "Book Item");
        }

        /**
         * Each action simply delegates to the matching handler method of the panel.
         */
        public void actionPerformed(ActionEvent e) {
            onAddItem();
        }
    }

    private class RemoveItemsAction extends iiiaction {
        public RemoveItemsAction() {
            super("", "&Remove Items", "Remove Items", "Remove Items");
        }

        public void actionPerformed(ActionEvent e) {
            onRemoveItems();
        }
    }

    private class SaveBookingsAction extends iiiaction {
        public SaveBookingsAction() {
            super("Save", "&Save Bookings", "Save", "Save Bookings",
                    "save_changes.png");
        }

        public void actionPerformed(ActionEvent e) {
            onSaveEvent();
        }
    }
}
