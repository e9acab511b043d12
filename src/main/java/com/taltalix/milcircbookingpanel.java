/*
 * Shows the current patron's bookings in a table and runs the add, modify, cancel, slip printing
 * and history actions on them. loadTable pulls booking rows and per-patron limits from the
 * protocol, rebuilds the columns and hides one column of each toggle pair; a right-click on the
 * shown header swaps the hidden one back in. Selection changes reach valueChanged, which sets
 * which buttons are enabled. Each button and popup item runs a BookingAction subclass; its work
 * method turns rows into BookingRecord objects through fillBookingRecord, hands them to
 * BookingManager, then reloads the table. Options read in the constructor decide whether prep
 * columns and history are active.
 */
package com.taltalix;

import com.taltalix.circ.bookings.BookingManager;
import com.taltalix.circ.bookings.BookingRecord;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class milcircbookingpanel extends milcirctablepanel
                                 implements enableable,
                                            ListSelectionListener,
                                            milprintable,
                                            recordlistener {
    /**
     * Untranslated key; its localized text is searched for in the barcode cell to spot rows that
     * failed to load.
     */
    private static final String ERROR = "ERROR";
    private boolean m_bEoValuesQueried = false;
    /**
     * When true, the table carries prep-time, pickup and event columns, and a second toggle pair
     * (pickup/event) is managed alongside callno/barcode.
     */
    boolean m_bPrepBookings = false;        // prepping bookings?
    private boolean m_bPromptPickupLoc = false;     // prompt for pickup loc if prepped?
    /**
     * Record number of the last patron that passed the server block check, or 0 when none has;
     * lets repeated adds for the same patron skip the server call.
     */
    private int     m_nPatronRecnum = 0;
    /**
     * Value of the booking_archive option; only a value above zero wires and enables the History
     * button.
     */
    private int     m_iEoBookingArchive = 0;

    private JButton m_AddBookingBtn;
    private JButton m_AddEventBtn;
    private JButton m_ViewBookingsBtn;
    private JButton m_CancelBookingBtn;
    private JButton m_PrintSlipBtn;
    private JButton m_HistoryBtn;

    private iiimenuitem m_AddBookingMenuItem;
    private iiimenuitem m_AddEventMenuItem;
    private iiimenuitem m_ViewBookingMenuItem;

    /**
     * Warning count taken from the last Hashtable given to updateTitle; above zero flags the tab
     * with a warning.
     */
    private int         m_nBookingWarningCnt;
    /**
     * Parsed from bookings_remaining on each load; 0 when the key is absent, and only a negative
     * value blocks new bookings.
     */
    private int         m_nNbrBookingsRemainingForPatron;

    private iiidialog   m_Dialog;
    private iiiaction   m_CloseDlgAction;

    /**
     * Toggle pairs: the Toggle column is the one currently shown in the header and the Hidden one
     * is detached from the column model. A header right-click swaps the two references, so each
     * field always names the currently shown or hidden column.
     */
    TableColumn m_ToggleTableColumn1;
    TableColumn m_ToggleTableColumn2;
    TableColumn m_HiddenTableColumn1;
    TableColumn m_HiddenTableColumn2;
    /**
     * Set and read nowhere in this class.
     */
    private boolean     m_bToggleHeaderSetup = false;
    private ImageIcon   m_ToggleHeaderIcon;

    private AddBookingAction    m_AddBookingAction = new AddBookingAction();
    private AddEventAction      m_AddEventAction = new AddEventAction();
    private ViewBookingAction   m_ViewBookingAction = new ViewBookingAction();
    private CancelBookingAction m_CancelBookingAction = new CancelBookingAction();
    private PrintSlipAction     m_PrintSlipAction = new PrintSlipAction();
    private HistoryAction       m_HistoryAction = new HistoryAction();

    private int         m_nMaxBookingsPatron;
    private int         m_nMaxBookingsItem;

    /**
     * Model column indexes below are looked up once and cached; they stay valid only while the
     * model's column layout does not change, and a negative index means the model lacks that
     * column.
     */
    private boolean m_bColumnsLocated = false;
    private int     m_nRecnumCol;
    private int     m_nTitleCol;
    private int     m_nCallNoCol;
    private int     m_nBarcodeCol;
    private int     m_nBookedFromTimeCol;
    private int     m_nBookedToTimeCol;
    private int     m_nBookingNoteCol;
    private int     m_nBookingPickUpTypeCol;
    private int     m_nBookingLocationCol;
    private int     m_nSelfBookCol;
    private int     m_nEventNameCol;
    private int     m_nBookingDateCol;
    private int     m_nPrepTimeCol;
    private int     m_nTimeAvailableCol;
    private int     m_nPickUpLocationCol;
    private int     m_nItemLocCol;

    /**
     * Reads options, builds buttons, menu items and the header toggle handler; the table itself is
     * filled later by loadTable.
     */
    public milcircbookingpanel() {
        resourceutil util = resourceutil.getInstance();

        String sHeaderIconFilename = "toggle5.gif";
        // Header icon scaled to 14 by 14 pixels so it fits beside the header text.
        m_ToggleHeaderIcon = new ImageIcon(SierraImage.getInstance().
                                            getImage(0, sHeaderIconFilename));

        m_ToggleHeaderIcon.setImage(util.scaleImage(
                                            m_ToggleHeaderIcon.getImage(), 14, 14));

        m_sPanelName = "BookingPanel";
        
        // The option prep_bookings is parsed as "flag|pickup", e.g. "true|on" gives prep on and
        // pickup prompt on, "true|off" gives prep on and prompt off, and "false|on" turns both off
        // because the prompt is only read when prep is on.
        if (!m_bEoValuesQueried) {
            String value = EOFactory.getEOString("prep_bookings", "false");
            if (value == null) {
                m_bPrepBookings = false;
                m_bPromptPickupLoc = false;
            }
            else {
                int index = value.indexOf('|');
                String token;
                if (index < 0) token = value; else token = value.substring(0, index);
                m_bPrepBookings = token.equals("true");
                if (m_bPrepBookings) {
                    if (index < 0 && index >= value.length() - 1) m_bPromptPickupLoc = false;
                    else m_bPromptPickupLoc = value.substring(index + 1).equals("on");
                }
                else m_bPromptPickupLoc = false;
            }
            m_iEoBookingArchive = EOFactory.getEOInt("booking_archive", 0);
            m_bEoValuesQueried = true;
        }
        
        // Prep mode adds columns, so title weight is cut to a third and call number to a half to
        // leave width for them; e.g. a title weight of 3.0 becomes 1.0.
        if (m_bPrepBookings) {
            miltablemodel tm = getTableModel();
            float titleWeight = tm.getColumnTypeWeight("title");
            float callNoWeight = tm.getColumnTypeWeight("callno");
            tm.setColumnTypeWeight("title", titleWeight / 3);
            tm.setColumnTypeWeight("callno", callNoWeight / 2);
        }

        m_AddBookingBtn = computil.getJButton("A&dd Booking", 0.0);
        m_AddEventBtn = computil.getJButton("Add Eve&nt", 0.0);
        m_ViewBookingsBtn = computil.getJButton("View &Booking", 0.0);
        m_CancelBookingBtn = computil.getJButton("&Cancel Bookings", 0.0);
        m_PrintSlipBtn = computil.getJButton("&Print Slips", 0.0);
        m_HistoryBtn = computil.getJButton("H&istory", 0.0);

        m_AddBookingBtn.addActionListener(m_AddBookingAction);
        m_AddEventBtn.addActionListener(m_AddEventAction);
        m_ViewBookingsBtn.addActionListener(m_ViewBookingAction);
        m_CancelBookingBtn.addActionListener(m_CancelBookingAction);
        m_PrintSlipBtn.addActionListener(m_PrintSlipAction);
        // Without an archive, History gets no listener, so clicking it does nothing even if
        // enabled.
        if (m_iEoBookingArchive > 0) m_HistoryBtn.addActionListener(m_HistoryAction);

        /* get notified when patron rec# changes */
        ((milcircmainpanel) getMainPanel()).getBriefPatron().addRecordListener(this);

        m_AddBookingMenuItem = new iiimenuitem(m_String.getString("Add Booking"), 
                                               37);
        m_ViewBookingMenuItem = new iiimenuitem(m_String.getString("Modify Booking"), 
                                               39);
        m_AddEventMenuItem = new iiimenuitem(m_String.getString("Add Event"), 
                38);

        m_AddBookingMenuItem.setAction(m_AddBookingAction);
        m_ViewBookingMenuItem.setAction(m_ViewBookingAction);
        m_AddEventMenuItem.setAction(m_AddEventAction);

        // These three depend on a row selection, so they start disabled until valueChanged enables
        // them.
        m_ViewBookingsBtn.setEnabled(false);
        m_CancelBookingBtn.setEnabled(false);
        m_PrintSlipBtn.setEnabled(false);

        // Right-click handler on the header: clicking the shown column of a toggle pair replaces
        // it, at the same position, with its hidden partner.
        m_Table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                int nSelCol;
                int nModifiers = e.getModifiers();
                // Only the third (right) mouse button toggles; other clicks are left to the
                // header's default behavior.
                if ((nModifiers & MouseEvent.BUTTON3_MASK) == 0) return;

                JTableHeader th = m_Table.getTableHeader();
                if (th == null) return;

                nSelCol = th.columnAtPoint(e.getPoint());

                if (nSelCol < 0) return;
                TableColumnModel tcm = m_Table.getColumnModel();
                TableColumn temp;
                if (tcm.getColumn(nSelCol) == m_ToggleTableColumn1) {
                    tcm.removeColumn(m_ToggleTableColumn1);
                    tcm.addColumn(m_HiddenTableColumn1);
                    // addColumn appends at the end, so the new column is moved from the last index
                    // back to the clicked index; e.g. with 6 columns and a click on index 2, it
                    // moves from 5 to 2.
                    tcm.moveColumn(tcm.getColumnCount() -1, nSelCol);
                    // References are swapped so the next right-click on the same spot toggles
                    // back.
                    temp = m_HiddenTableColumn1;
                    m_HiddenTableColumn1 = m_ToggleTableColumn1;
                    m_ToggleTableColumn1 = temp;
                    // The newly shown column needs the toggle renderer too, so its header shows
                    // the icon.
                    setupToggleHeaderRenderer();
                    m_Table.sizeColumnsToFit(-1);
                }
                else if (m_bPrepBookings) {
                    if (tcm.getColumn(nSelCol) == m_ToggleTableColumn2) {
                        tcm.removeColumn(m_ToggleTableColumn2);
                        tcm.addColumn(m_HiddenTableColumn2);
                        tcm.moveColumn(tcm.getColumnCount() -1, nSelCol);
                        temp = m_HiddenTableColumn2;
                        m_HiddenTableColumn2 = m_ToggleTableColumn2;
                        m_ToggleTableColumn2 = temp;
                        setupToggleHeaderRenderer();
                        m_Table.sizeColumnsToFit(-1);
                    }
                }
            }
        });
        
        m_Table.getSelectionModel().addListSelectionListener(this);
        setCarePatronViewOnly(true);
    }

    /**
     * Add buttons follow only the patron view-only flag; selection-dependent buttons are handled
     * elsewhere.
     */
    private void setButtonState() {
        boolean enabled = !isPatronViewOnly();
        m_AddBookingBtn.setEnabled(enabled);
        m_AddEventBtn.setEnabled(enabled);
    }

    public boolean enter() {
        setButtonState();
        return super.enter();
    }

    /**
     * Installs ToggleableHeaderRenderer on the barcode and callno headers, plus event and pickup
     * in prep mode. Only columns currently in the column model are found, so it must run while
     * both members of a pair are attached, as loadTable does. The instanceof test avoids replacing
     * a renderer already set.
     */
    void setupToggleHeaderRenderer() {
        TableColumnModel tcm = m_Table.getColumnModel();
        TableColumn barcodeColumn = null;
        TableColumn callNbrColumn = null;
        TableColumn eventColumn = null;
        TableColumn pickupLocColumn = null;
        int index = getColumnIndex(tcm, "barcode");
        if (index >= 0) barcodeColumn = tcm.getColumn(index);
        index = getColumnIndex(tcm, "callno");
        if (index >= 0) callNbrColumn = tcm.getColumn(index);
        if (m_bPrepBookings) {
            index = getColumnIndex(tcm, "event");
            if (index >= 0) eventColumn = tcm.getColumn(index);
            index = getColumnIndex(tcm, "pickup");
            if (index >= 0) pickupLocColumn = tcm.getColumn(index);
        }

        if (barcodeColumn != null
             && !(barcodeColumn.getHeaderRenderer()
                                    instanceof ToggleableHeaderRenderer)) {
            barcodeColumn.setHeaderRenderer(new ToggleableHeaderRenderer());
        }
        if (callNbrColumn != null
             && !(callNbrColumn.getHeaderRenderer()
                                    instanceof ToggleableHeaderRenderer)) {
            callNbrColumn.setHeaderRenderer(new ToggleableHeaderRenderer());
        }
        if (eventColumn != null
             && !(eventColumn.getHeaderRenderer()
                                    instanceof ToggleableHeaderRenderer)) {
            eventColumn.setHeaderRenderer(new ToggleableHeaderRenderer());
        }
        if (pickupLocColumn != null
             && !(pickupLocColumn.getHeaderRenderer()
                                    instanceof ToggleableHeaderRenderer)) {
            pickupLocColumn.setHeaderRenderer(new ToggleableHeaderRenderer());
        }
    }

    /**
     * Caches model column indexes on first call; later calls return at once because of the flag.
     */
    private void findAllDataColumnPositions() {
        if (m_bColumnsLocated) return;
        miltablemodel tm = getTableModel();

        m_nRecnumCol = tm.findColumn("_recnum");
        m_nTitleCol = tm.findColumn("title");
        m_nCallNoCol = tm.findColumn("callno");
        m_nBarcodeCol = tm.findColumn("barcode");
        m_nBookedFromTimeCol = tm.findColumn("_fromtime");
        m_nBookedToTimeCol = tm.findColumn("_totime");
        m_nBookingNoteCol = tm.findColumn("_booknote");
        m_nBookingPickUpTypeCol = tm.findColumn("_bookpicktype");
        m_nBookingLocationCol = tm.findColumn("_booklocation");
        m_nSelfBookCol = tm.findColumn("_selfbook");
        m_nEventNameCol = tm.findColumn("event");
        m_nBookingDateCol = tm.findColumn("_bookdate");
        m_nPrepTimeCol = tm.findColumn("_preptime");
        m_nTimeAvailableCol = tm.findColumn("_availtime");
        m_nPickUpLocationCol = tm.findColumn("_pickup");
        m_nItemLocCol = tm.findColumn("_location");

        m_bColumnsLocated = true;
    } // findAllDataColumnPositions

    /**
     * Builds a BookingRecord from one table row, reading only columns the model has and setting
     * patron number and name from the current patron record. Called by view, cancel and slip
     * printing with model row indexes.
     */
    private BookingRecord fillBookingRecord(int row) {
        BookingRecord data = new BookingRecord();

        findAllDataColumnPositions();

        String itemRecId = null;
        String title = null;
        String callNo = null;
        String barcode = null;
        String timeAvailable = null;
        String bookedFromTime = null;
        String bookedToTime = null;
        String bookingNote = null;
        String bookingPickUpType = null;
        String bookingLoc = null;
        String selfBook = null;
        String eventName = null;
        String bookingDate = null;
        String prepTime = null;
        String pickupLoc = null;
        String itemLoc = null;

        miltablemodel tm = getTableModel();
        if (m_nRecnumCol >= 0) {
            itemRecId = (String)tm.getValueAt(row, m_nRecnumCol);
            // The record cell holds a one-character type prefix before the number, so "i1234"
            // gives item number 1234; a null cell or non-numeric rest throws here.
            data.set_iItemRecNum( Integer.parseInt(itemRecId.substring(1)) );
        }
        if (m_nTitleCol >= 0) {
            title = (String)tm.getValueAt(row, m_nTitleCol);
            data.set_sTitle(title);
        }

        if (m_nCallNoCol >= 0) {
            callNo = (String)tm.getValueAt(row, m_nCallNoCol);
            data.set_sCallNumber(callNo);
        }

        if (m_nBarcodeCol >= 0) {
            barcode = (String)tm.getValueAt(row, m_nBarcodeCol);
            data.set_sBarcode(barcode);
        }

        if (m_nBookedFromTimeCol >= 0) {
            bookedFromTime = (String)tm.getValueAt(row, m_nBookedFromTimeCol);
            data.set_mdtBookingFrom( new MilDenseTimestamp(bookedFromTime) );
        }

        if (m_nBookedToTimeCol >= 0) {
            bookedToTime = (String)tm.getValueAt(row, m_nBookedToTimeCol);
            data.set_mdtBookingTo( new MilDenseTimestamp(bookedToTime) );
        }

        if (m_nBookingNoteCol >= 0) {
            bookingNote = (String)tm.getValueAt(row, m_nBookingNoteCol);
            data.set_sBookingNote(bookingNote);
        }

        if (m_nBookingPickUpTypeCol >= 0) {
            bookingPickUpType = (String)tm.getValueAt(row, m_nBookingPickUpTypeCol);
            // Pickup type codes map to delivery types: "d" to 1, "dp" to 2, anything else to 0; a
            // null cell throws.
            if (bookingPickUpType.equals("d"))
                data.set_eDeliveryType(1);
            else if (bookingPickUpType.equals("dp"))
                data.set_eDeliveryType(2);
            else
                data.set_eDeliveryType(0);
        }

        if (m_nBookingLocationCol >= 0) {
            bookingLoc = (String)tm.getValueAt(row, m_nBookingLocationCol);
            data.set_sDeliveryLoc(bookingLoc);
        }

        if (m_nSelfBookCol >= 0) {
            selfBook = (String)tm.getValueAt(row, m_nSelfBookCol);
            // Self-booked cells read "yes" in any case map to booking type 1, all others to 0.
            data.set_eBookingType(selfBook.toLowerCase().equals("yes") ?
                                            1 :
                                            0);
        }

        if (m_nEventNameCol >= 0) {
            eventName = (String)tm.getValueAt(row, m_nEventNameCol);
            data.set_sEventName(eventName);
        }

        if (m_nBookingDateCol >= 0) {
            bookingDate = (String)tm.getValueAt(row, m_nBookingDateCol);
            data.set_mdtBookingMade( new MilDenseTimestamp(bookingDate) );
        }

        if (m_nPrepTimeCol >= 0) {
            prepTime = (String)tm.getValueAt(row, m_nPrepTimeCol);
            data.set_mdtPreppedFrom(new MilDenseTimestamp(prepTime));
        }

        if (m_nTimeAvailableCol >= 0) {
            timeAvailable = (String)tm.getValueAt(row, m_nTimeAvailableCol);
            data.set_mdtPreppedTo(new MilDenseTimestamp(timeAvailable));
        }

        if (m_nItemLocCol >= 0) {
            itemLoc = (String)tm.getValueAt(row, m_nItemLocCol);
            data.set_sItemLocation(itemLoc);
        }

        if (m_nPickUpLocationCol >= 0) {
            pickupLoc = (String)tm.getValueAt(row, m_nPickUpLocationCol);
            data.set_sPickupLocation(pickupLoc);
        }

        // A null patron record throws here, so callers need a selected patron.
        PatronRecord patronRecord = getPatronRec();
        data.set_iPatronRecNum(patronRecord.getRecordNumber());
        data.set_sPatronName(patronRecord.getName());
        return data;
    } // fillBookingRecord

    /**
     * Fetches the current patron's bookings and limits from the protocol, refills the table and
     * rehides one column per toggle pair. Does nothing when there is no patron record.
     */
    public synchronized void loadTable() {
    
      if (getPatronRec() != null) {
        String bookingsRemaining;
        String maxBookingsPatron;
        String maxBookingsItem;
        int    index;  // general index
        Hashtable ht = milcircmainpanel.m_Protocol.getBookings();
        bookingsRemaining = (String)ht.get("bookings_remaining");
        // Missing limits default to 0; a present but non-numeric value throws
        // NumberFormatException.
        m_nNbrBookingsRemainingForPatron = bookingsRemaining == null ?
                                               0 :
                                               Integer.parseInt(bookingsRemaining);

        maxBookingsPatron = (String)ht.get("max_bookings_patron");
        m_nMaxBookingsPatron = maxBookingsPatron == null ?
                                   0 :
                                   Integer.parseInt(maxBookingsPatron);

        maxBookingsItem = (String)ht.get("max_bookings_item");
        m_nMaxBookingsItem = maxBookingsItem == null ?
                                 0 :
                                 Integer.parseInt(maxBookingsItem);
        TableColumnModel tcm = m_Table.getColumnModel();

        // Hidden columns are reattached next to their shown partner before the model update, so
        // the refreshed model sees every column and setupToggleHeaderRenderer can reach both
        // members of each pair.
        if ((m_HiddenTableColumn1 != null) && (m_ToggleTableColumn1 != null)) {
            tcm.addColumn(m_HiddenTableColumn1);
            int nNewIndex = tcm.getColumnCount() -1;
            index = getColumnIndex(tcm, m_ToggleTableColumn1.getIdentifier());
            if (index >= 0) tcm.moveColumn(nNewIndex, index);
        }
        if (m_bPrepBookings
             && m_HiddenTableColumn2 != null && m_ToggleTableColumn2 != null) {
            tcm.addColumn(m_HiddenTableColumn2);
            int nNewIndex = tcm.getColumnCount() -1;
            index = getColumnIndex(tcm, m_ToggleTableColumn2.getIdentifier());
            if (index >= 0) tcm.moveColumn(nNewIndex, index);
        }
        m_Table.updateModel(ht);

        // Runs while all columns are attached, so every toggleable header gets the icon renderer
        // before half of each pair is detached.
        setupToggleHeaderRenderer();
        index = getColumnIndex(tcm, "callno");
        // Resets the pairs to their default: call number shown and barcode hidden.
        if (index >= 0) m_ToggleTableColumn1 = tcm.getColumn(index);
        index = getColumnIndex(tcm, "barcode");
        if (index >= 0) m_HiddenTableColumn1 = tcm.getColumn(index);

        if (m_HiddenTableColumn1 != null) {
            tcm.removeColumn(m_HiddenTableColumn1);
            m_Table.sizeColumnsToFit(-1);
        }
        if (m_bPrepBookings) {
            // In prep mode pickup location starts shown and event name hidden.
            index = getColumnIndex(tcm, "pickup");
            if (index >= 0) m_ToggleTableColumn2 = tcm.getColumn(index);
            index = getColumnIndex(tcm, "event");
            if (index >= 0) m_HiddenTableColumn2 = tcm.getColumn(index);

            if (m_HiddenTableColumn2 != null) {
                tcm.removeColumn(m_HiddenTableColumn2);
                m_Table.sizeColumnsToFit(-1);
            }
        }

        // Clearing the selection fires valueChanged, which disables the selection-dependent
        // buttons.
        if (m_Table.getRowCount() > 0) {
            ListSelectionModel lsm = m_Table.getSelectionModel();
            lsm.clearSelection();
        }
      }
    }

    /**
     * TableColumnModel.getColumnIndex throws IllegalArgumentException for an identifier not in the
     * model; this returns -1 instead so callers can test for absence.
     */
    private static int getColumnIndex(TableColumnModel tcm, Object colId) {
        try {
            return tcm.getColumnIndex(colId);
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Enables History when the brief patron reports a selected record and an archive is
     * configured; disables it when the patron is cleared.
     */
    public void recordAction(recordevent e) {
        Object source = e.getSource();

        if (source instanceof briefpatron) {
            switch (e.getID()) {
            case recordevent.SELECTED:
                if (m_iEoBookingArchive > 0) m_HistoryBtn.setEnabled(true);
                break;
            case recordevent.CLEAR:
                m_HistoryBtn.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Row count changes refresh the tab count; an empty table also disables the row-based buttons.
     */
    public void tableChanged(TableModelEvent e) {
        if (getRowCount() <= 0) {
            m_CancelBookingBtn.setEnabled(false);
            m_ViewBookingsBtn.setEnabled(false);
            m_PrintSlipBtn.setEnabled(false);
        }
        // Passes the count as a String, so updateTitle parses it and keeps the previous warning
        // count.
        updateTitle(""+getRowCount());
    }

    /**
     * Enables row actions only when every selected row checked is neither an error row nor a
     * virtual record. The scan runs from the lowest to the highest selected index, skipping
     * unselected rows in between, and stops at the first error or virtual row. View and Cancel
     * also need the patron not to be view-only; Print Slips does not.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events during a drag so the scan runs once per final selection.
        if (e.getValueIsAdjusting()) return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();
        // An empty selection reports -1 for both bounds; all row buttons are disabled and Add
        // buttons reset.
        if (   firstRow < 0
            || lastRow < 0
           ) {
           m_CancelBookingBtn.setEnabled(false);
           m_ViewBookingsBtn.setEnabled(false);
           m_PrintSlipBtn.setEnabled(false);
           setButtonState();
           return;
        }
        boolean isVirtual = false;
        boolean isError = false;
        miltablemodel tm = getTableModel();
        int recnumCol = tm.findColumn("_recnum");
        for (int row = firstRow; row <= lastRow; row++) {
            if (lsm.isSelectedIndex(row)) {
                isError = isErrorStatus(row);
                if (isError) break;

                // A null record cell is skipped and does not count as virtual.
                String sRecID = (String)tm.getValueAt(row, recnumCol);
                if (sRecID != null) {
                    RecordID recID = RecordID.getRecordID(sRecID);
                    isVirtual = recID.isVirtual();
                    if (isVirtual) break;
                }
            }
        }
        // Enabled only when no error or virtual row was found and at least one row is selected.
        boolean enable =  (   !isError
                           && !isVirtual
                           && (   (   m_Table.getSelectedRows() != null
                                   && m_Table.getSelectedRows().length > 0)) ? true : false);
        boolean multipleRowsSelected =    m_Table.getSelectedRows() != null
                                        && m_Table.getSelectedRows().length > 1;
        boolean viewOnly = isPatronViewOnly();

        m_AddBookingBtn.setEnabled(!viewOnly);
        m_AddEventBtn.setEnabled(!viewOnly);
        m_ViewBookingsBtn.setEnabled(!viewOnly && enable);
        m_CancelBookingBtn.setEnabled(!viewOnly && enable);
        m_PrintSlipBtn.setEnabled(enable);
    } // valueChanged

    /**
     * Besides clearing rows, resets Add buttons to the view-only flag and disables all row
     * actions.
     */
    public void clearTable() {
        super.clearTable();
        setButtonState();
        m_ViewBookingsBtn.setEnabled(false);
        m_CancelBookingBtn.setEnabled(false);
        m_PrintSlipBtn.setEnabled(false);
    }

    /**
     * Prints through the default printer, which calls back into addPrintData, then returns focus
     * to the check panel.
     */
    public void printTable() {
        getDefaultPrinter().print(this);
        milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        mainPanel.getCheckPanel().requestFocus();
    }

    /**
     * Title with the patron's name, or an empty name when no patron record is set.
     */
    private String buildTableTitle() {
        String sName = "";
        if (m_PatronRec != null)
             sName = PatronRecord.getName(m_PatronRec.getRecordID());
        return m_String.format("Summary of Bookings for %0", sName);
    }

    /**
     * Fills the print list with title, date and a blank line, then one Vector per table row.
     * Column 0 and columns whose type starts with an underscore are left out of the printout. In
     * forty-column mode there is no header row and each cell is prefixed with its uppercased
     * column name, e.g. "TITLE: " followed by the value; otherwise one header Vector of column
     * names comes first.
     */
    public void addPrintData(List prtData) {
        prtData.add( buildTableTitle() );
        prtData.add( getTodaysDate() );
        prtData.add( " " );

        milprinter printer = getDefaultPrinter();

        // For a local printer the selection is confirmed and, when select returns true, saved as
        // the current printer for its logical type.
        if (printer.isLocalPrinter() && printer.getPrinter().select(printer, null, true)) {
            PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(),
                                            printer.getLocalPrinter());
        }

        boolean isFortyColumnPrinting = printer.isFortyColumnPrinting();

        miltablemodel tm = getTableModel();
        int rowCount = tm.getRowCount();
        int colCount = tm.getColumnCount();

        String[] columnName = null;

        if (isFortyColumnPrinting) {
            // Sized to all columns so it can be indexed by model column; skipped columns leave
            // null slots.
            columnName = new String[colCount];
            for (int col = 1; col < colCount; ++col) {
                String type = tm.getColumnType(col);
                if (type != null) {
                    if (type.charAt(0) != '_') {
                        columnName[col] = tm.getColumnName(col).toUpperCase() + ": ";
                    }
                }
            }
        }
        else {
            Vector v = new Vector(colCount -1);
            for (int col = 1; col < colCount; ++col) {
                String type = tm.getColumnType(col);
                if (type != null) {
                    if (type.charAt(0) != '_') {
                        v.add(tm.getColumnName(col));
                    }
                }
            }
            prtData.add(v);
        }

        for (int row = 0; row < rowCount; ++row) {
            Vector v = new Vector(colCount -1);
            for (int col = 1; col < colCount; ++col) {
                String type = tm.getColumnType(col);
                if (type != null) {
                    if (type.charAt(0) != '_') {
                        Object value = tm.getValueAt(row, col);
                        String data;
                        // Calendar cells are formatted as dates; every other cell is cast to
                        // String, so a non-String value throws.
                        if (value instanceof Calendar) {
                            data = datefield.format((Calendar)value, true);
                        }
                        else {
                            data = (String)value;
                        }
                        if (isFortyColumnPrinting) {
                            v.add(columnName[col] + data);
                        }
                        else {
                            v.add(data);
                        }
                    }
                }
            }
            prtData.add(v);
        }
    } // addPrintData

    /**
     * Rebuilds the title row with all six buttons in fixed order; History stays disabled when no
     * archive is configured.
     */
    private void updateButtonPanel()
    {
        m_sierraTitleButtons.clear();
        m_titleLabel.setText(m_String.getString("Bookings"));
        setContentTitle("Bookings");
        m_sierraTitleButtons.add(new SierraTitleButtons(m_AddBookingBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_AddEventBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_ViewBookingsBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_CancelBookingBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_PrintSlipBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_HistoryBtn, false));
        if (m_iEoBookingArchive == 0) m_HistoryBtn.disable();
    }

    /**
     * Builds the scroll pane, layout and button row only on the first call, guarded by m_bPacked;
     * the popup menu is rebuilt and the table shown on every call.
     */
    public void pack() {
        if (!m_bPacked) {
            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(getBackground());
            getTableModel().addTableModelListener(this);

            BorderLayout layout = new BorderLayout();
            layout.setVgap(10);
            setLayout(layout);

            updateButtonPanel();
            add(m_Scrollpane, BorderLayout.CENTER);
            m_bPacked = true;
        }

        initializePopupMenu();

        m_Table.setVisible(true);
        m_Table.setEnabled(true);
        m_Scrollpane.setVisible(true);
    }  // pack

    public tabpanel.Name getTabName() {
        return tabpanel.BOOKINGS;
    }

    /**
     * Accepts null, a Hashtable or a numeric String. Null resets the warning count and shows 0; a
     * Hashtable sets both count and warning from bookingcount and bookingwarning; a String sets
     * only the count, e.g. "3" shows 3 and keeps the earlier warning flag.
     */
    public void updateTitle(Object value) {
        int cnt = 0;

        if (value == null) m_nBookingWarningCnt = 0;
        else {
            if (value instanceof Hashtable) {
                cnt = getInt((Hashtable)value, "bookingcount");
                m_nBookingWarningCnt = getInt((Hashtable)value, "bookingwarning");
            }
            else if (value instanceof String) {
                cnt = Integer.parseInt((String)value);
            }
        }

        setSierraTabTitle(m_String.getString("Bookings"));
        setSierraTabValue(Integer.toString(cnt));
        setSierraTabWarning(m_nBookingWarningCnt > 0);
    }

    /**
     * Appends view, add booking, modify booking and add event items, then the print item, after
     * the base popup items.
     */
    protected void addItemsToPopupMenu() {
        if (m_PopupMenu == null) initializePopupMenu();
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_ViewItem);
        m_PopupMenu.addMenuItem(m_AddBookingMenuItem);
        m_PopupMenu.addMenuItem(m_ViewBookingMenuItem);
        m_PopupMenu.addMenuItem(m_AddEventMenuItem);
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem(m_PrintTable);
    } // addItemsToPopupMenu

    /**
     * Menu items copy the enabled state of their buttons each time the popup opens, so they follow
     * the same selection and view-only rules.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        super.popupMenuWillBecomeVisible(e);
        m_AddBookingMenuItem.setEnabled(m_AddBookingBtn.isEnabled());
        m_AddEventMenuItem.setEnabled(m_AddEventBtn.isEnabled());
        m_ViewBookingMenuItem.setEnabled(m_ViewBookingsBtn.isEnabled());
    }

    /**
     * Asks the server whether the current patron may add bookings. A patron that last passed is
     * not asked again. A null status counts as not blocked but is not cached; any status other
     * than "ok" blocks and leaves the cache at 0, so the next attempt asks again.
     */
    private boolean isPatronBlocked() {
        int nPatronRecnum = milcircstates.m_Patron.getRecordNumber();
        if (nPatronRecnum == m_nPatronRecnum) return false;

        m_nPatronRecnum = 0;
        // The id sent is the record type followed by the number, e.g. type p and number 1234 give
        // "p1234".
        String sPatronRecnum = "" + milcircstates.m_Patron.getRecordType() +
                               nPatronRecnum;
        Hashtable ht = milcircmainpanel.m_Protocol.patronBlocked(sPatronRecnum, "addbookings");
        String sStatus = (String)ht.get("status");

        if (sStatus == null) return false;
        
        if (   sStatus.equals("ok")) {
            m_nPatronRecnum = nPatronRecnum;
            return false;
        }
        return true;
    }

    /**
     * Shows a warning and returns true only when the remaining count is negative; a count of 0
     * still allows adding.
     */
    private boolean patronHasNoRemainingBookings() {
        if (m_nNbrBookingsRemainingForPatron >= 0) return false;

        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.format("Patron has reached the system maximum number of %0 bookings per patron.",
                                      Integer.toString(400)));
        mb.showDialog(this);
        return true;
    }

    /**
     * Add Booking flow: block check, limit check, then the booking dialog with the main panel
     * disabled for its duration.
     */
    private void doAddBooking() {
        if (isPatronBlocked()) return;
        if (patronHasNoRemainingBookings()) return;

        milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        mainPanel.setEnabled(false);
        BookingManager.addBooking(this, mainPanel.getBriefPatron().getRecord());
        mainPanel.setEnabled(true);
        // Status 1 from the manager triggers a reload and scroll to the last row; any other status
        // leaves the table as it was.
        if (BookingManager.getBookingStatus() == 1) {
            loadTable();  // refresh table to show new bookings
            m_Table.scrollToCell(m_Table.getRowCount() - 1, 0, false);
        }
    } // doAddBooking

    /**
     * Same checks as adding a booking, but opens AddEventPanel and reloads only if that panel
     * reports bookings were made.
     */
    private void doAddEvent() {
        if (isPatronBlocked()) return;
        if (patronHasNoRemainingBookings()) return;

        milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        AddEventPanel panel = new AddEventPanel(mainPanel.getBriefPatron().getRecord(), false, 400, 400);
        mainPanel.setEnabled(false);
        panel.showDialog(this);
        mainPanel.setEnabled(true);
        if (panel.bookingsWereMade()) {
            loadTable();  // refresh table to show new bookings
            m_Table.scrollToCell(m_Table.getRowCount() - 1, 0, false);
        }
    }

    /**
     * After a reload rows can move, so this finds the row matching the booking's item number and
     * booked-from time and selects and scrolls to it. Rows with missing cells, a non-numeric
     * record number or an invalid timestamp are skipped; the first match wins.
     */
    private void selectBookingInTable(BookingRecord br) {
        miltablemodel tm = m_Table.getTableModel();
        if (tm == null) return;

        findAllDataColumnPositions();
        for (int row = 0; row < tm.getRowCount(); row++) {
            String recnum = (String)tm.getValueAt(row, m_nRecnumCol);
            String bookedFrom = (String)tm.getValueAt(row, m_nBookedFromTimeCol);
        
            if (   recnum == null
                || bookedFrom == null) continue;

            int irecnum = 0;
            try {
                irecnum = Integer.parseInt(recnum.substring(1));
            }
            catch (NumberFormatException e) {
                continue;
            }
            MilDenseTimestamp bookedFromTimestamp = new MilDenseTimestamp(bookedFrom);

            if (   bookedFromTimestamp.isValid()
                && (    irecnum == br.get_iItemRecNum()
                     && bookedFromTimestamp.equals(br.get_mdtBookingFrom()) )
               ) {
                m_Table.setRowSelectionInterval(row,row);
                m_Table.scrollToCell(row, 0, true);
                break;
            }
        }
    }

    /**
     * Opens the booking for the single lead selected row; nothing happens with no selection. When
     * the manager returns true the table is reloaded and the same booking reselected.
     */
    private void doViewBooking() {
        BookingRecord br;
        RecordID itemRecordID;

        int selectedRow = m_Table.getSelectedRow();
        if (selectedRow < 0) return;

        milcircmainpanel mainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        br = fillBookingRecord(selectedRow);

        // Rebuilds the item id from the number with an "i" prefix.
        itemRecordID = RecordID.getRecordID("i" + br.get_iItemRecNum());
        mainPanel.setEnabled(false);
        if (BookingManager.viewBooking(this, itemRecordID, br, true, false, true)) {
            loadTable();  // refresh table
            selectBookingInTable(br);
        }
        mainPanel.setEnabled(true);
    } // doViewBooking

    /**
     * Confirms with the user, then cancels every selected booking in one manager call.
     * Confirmation focus starts on button 0. Each booking is sent as parallel arrays: item record
     * id and booked-from time as a Long at the same index. On success the patron record is
     * reloaded to refresh its counts, the table reloaded and scrolled to the top.
     */
    private void doCancelBookings() {

        BookingRecord br;
        RecordID itemID = null;
        int iCnt;

        miltablemodel tm = m_Table.getTableModel();
        int okCnt = 0;
        int errCnt = 0;
        String[] errmsgs = null;

        int[] selRows = m_Table.getSelectedRows();
        if (selRows != null) {
            milmsgbox msgbox = new milmsgbox (m_String.getString("Confirmation"),
                                              milmsgbox.YESORNO_DIALOG);
            iCnt = m_Table.getSelectedRowCount();
            if ( iCnt == 1) {
                msgbox.addMessage( m_String.getString("Are you sure you want to cancel 1 booking?") );
            }
            else {
                msgbox.addMessage( m_String.format("Are you sure you want to cancel %0 bookings?",
                String.valueOf(iCnt)) );
            }
            msgbox.setInitFocusButton(0);

            Integer result = (Integer) msgbox.showDialog(this);
            // Any answer other than Yes, including closing the box, aborts without cancelling.
            if ( !result.equals(milmsgbox.YES_INT) ) return;

            RecordID[] records = new RecordID[selRows.length];
            Long[] bookFrom = new Long[selRows.length];
            for (int i=0; i<selRows.length; i++) {
                int row = selRows[i];
                br = fillBookingRecord(selRows[i]);
                itemID = RecordID.getRecordID(RecordType.ITEM +
                             Integer.toString(br.get_iItemRecNum()));
                String sFromTime = br.get_mdtBookingFrom().toString();

                 records[i] = itemID;
                 // The booked-from timestamp's string form is parsed as a long, so it must be all
                 // digits or this throws NumberFormatException.
                 bookFrom[i] = new Long(sFromTime);
            }

            PatronRecord currentPatron = getPatronRec();
                                 
            if( BookingManager.cancelBookings(this,records,bookFrom,currentPatron.getRecordID()) )
            {
                 currentPatron.load(true);  // refresh patron to update bookings count
                 loadTable(); // refresh table to remove deleted bookings
                 if (m_Table.getRowCount() > 0)
                     m_Table.scrollToCell(0, 0, false);
            }
         }
    } // doCancelBookings()

    /**
     * Builds one BookingRecord per selected row and sends them all to the receipt printer; does
     * nothing with no selection.
     */
    private void doPrintBookingSlips() {
        BookingRecord[] list;

        int[] selectedRows = m_Table.getSelectedRows();
        if (   selectedRows == null
            || selectedRows.length == 0) return;

        list = new BookingRecord[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            list[i] = fillBookingRecord(selectedRows[i]);
        }
        BookingManager.printSlips(list, milprinter.getReceiptPrinter());
        return;
    } // doPrintBookingSlips

    /**
     * Opens the manager's history panel for the current patron's number and name; a null patron
     * record throws.
     */
    private void showHistoryPanel() {

        PatronRecord prec = getPatronRec();
        int recnum = prec.getRecordNumber();
        BookingManager.showPatronHistoryPanel(this, recnum, getPatronName() );
    }

    private String milDenseTimeToBookTimestamp (String timestamp) {
        return datefield.format(timestamp, true);
    }

    /**
     * Name taken from the patron's name field, or an empty string when the field is absent.
     */
    private String getPatronName() {
        PatronRecord prec = getPatronRec();
        VarField nameFld = prec.getNameField();
        return nameFld != null ? nameFld.getContent() : "";
    }

    public void removemilCircListener(milcirclistener l) {
        listenerList.remove(milcirclistener.class, l);
    }

    /**
     * EventListenerList stores class/listener pairs in one flat array, so the loop steps back two
     * at a time from the last pair and notifies each milcirclistener, last added first.
     */
    private void fireEvent (milcircevent e) {
        Object[] listeners = listenerList.getListenerList();
        milcirclistener listener = null;
        for (int i = listeners.length -2; i >= 0; i -=2) {
          if (listeners[i] == milcirclistener.class) {
            listener = (milcirclistener)listeners[i+1];
            listener.milcircAction(e);
          }
        }
    }

    /**
     * Header renderer that draws the toggle icon with the header's own colors and font, marking
     * columns a right-click can swap.
     */
    private class ToggleableHeaderRenderer extends SierraDefaultTableCellRenderer {
        public ToggleableHeaderRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.CENTER);
            // Text sits to the left of the icon, so the icon appears after the column name.
            setHorizontalTextPosition(SwingConstants.LEFT);
            computil.installHeaderCellBorder(this);
        }

        public Component getTableCellRendererComponent (
                                            JTable table,
                                            Object value,
                                            boolean isSelected, boolean hasFocus,
                                            int row, int column) {
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    setForeground (header.getForeground());
                    setBackground (header.getBackground());
                    setFont        (header.getFont());
                    setIcon(m_ToggleHeaderIcon);
                }
            }

            setValue(value);
            return this;
        }
    } // ToggleableHeaderRenderer

    /**
     * Base for every panel action. All require the same single authorization function, built once
     * on first use. After a subclass finishes its work, doAction notifies listeners with event id
     * 205 when the source is a button, or only revalidates and repaints when it came from a menu
     * item.
     */
    private abstract class BookingAction extends authorizedaction {
        private Set m_AuthList;

        public BookingAction(String name) {
            super("", name, name, name);
        }

        protected Set getAuthorizedFunctions() {
          if (m_AuthList == null) {
            m_AuthList = new HashSet(1);
            m_AuthList.add(authfunc.getFunction(130));
          }
          return m_AuthList;
        }

        public void doAction(ActionEvent e) {
            if (e.getSource() instanceof JButton)
                fireEvent( new milcircevent(this, 205, null) );
            else
                computil.invokeRevalidateAndRepaint(milcircbookingpanel.this);
        }

    } // BookingAction

    /**
     * Each subclass runs its panel method first, then the base doAction, so listeners are notified
     * only after the work and any reload finish.
     */
    private class AddBookingAction extends BookingAction {
        public AddBookingAction() {
            super("Add Booking");
        }

        public void doAction(ActionEvent e) {
            doAddBooking();
            super.doAction(e);
        }
    }

    private class AddEventAction extends BookingAction {
        public AddEventAction() {
            super("Add Event");
        }
        public void doAction(ActionEvent e) {
            doAddEvent();
            super.doAction(e);
        }
    }

    private class ViewBookingAction extends BookingAction {
        public ViewBookingAction() {
            super("View Booking");
        }
        public void doAction(ActionEvent e) {
            doViewBooking();
            super.doAction(e);
        }
    }

    private class CancelBookingAction extends BookingAction {
        public CancelBookingAction() {
            super("Cancel Bookings");
        }
        public void doAction(ActionEvent e) {
            doCancelBookings();
            super.doAction(e);
        }
    }

    private class PrintSlipAction extends BookingAction {
        public PrintSlipAction() {
            super("Print Slip");
        }
        public void doAction(ActionEvent e) {
            doPrintBookingSlips();
            super.doAction(e);
        }
    }

    private class HistoryAction extends BookingAction {
        public HistoryAction() {
            super("History");
        }
        public void doAction(ActionEvent e) {
            showHistoryPanel();
            super.doAction(e);
        }
    }

    /**
     * A row counts as an error when its barcode cell contains the localized ERROR text; a null
     * barcode is not an error.
     */
    private boolean isErrorStatus(int row) {
        miltablemodel tm = getTableModel();
        String barcode = (String)tm.getValueAt(row, "barcode");
        boolean isError = (   barcode == null
                           ? false
                           : barcode.indexOf(m_String.getString(ERROR)) >= 0);
        return isError;
    }
} // milcircbookingpanel
