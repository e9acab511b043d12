/*
 * Shows the item bookings of one event occurrence in a sortable table and lets staff remove
 * bookings, change delivery or pickup details, view related records and print slips or the table.
 * The constructor reads the "prep_bookings" preference, which decides whether the delivery/pickup
 * column and the Change button exist, and then fixes the column indexes. Data flows from
 * setOccurence into the inner table model, is wrapped by a DefaultSortTableModel and is shown by
 * the inner table. Every handler maps a view row to a model row through the sort model before it
 * reads a BookingRecord. Changes that need a refresh are reported to listeners through
 * fireIIIEvent with RELOADTABLE or REMOVEDROW.
 */
package com.taltalix.circ.bookings;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DefaultSortTableModel;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.NumberRenderer;
import com.taltalix.ShowRecord;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milcircprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.statusbar;
import com.taltalix.table.StringTableCellRenderer;
import com.taltalix.tabpanel;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;

public class BookingsOccurencePanel
    extends
        tabpanel
    implements
        ActionListener,
        ListSelectionListener,
        popuplistener,
        PopupMenuListener
{
    private static final milstring m_String = milstring.getInstance();
    /**
     * Set on the first pack so that pack and enter build the layout only once.
     */
    private boolean m_bPacked = false;

    /**
     * True when the delivery/pickup column shows the patron's delivery location; it is false
     * whenever m_bPromptPickupLoc is true.
     */
    private boolean m_bPromptPatronPick = false;
    private boolean m_bPromptPickupLoc = false;

    /**
     * Set by showRemoveItemDialog when the user picks the "all" answer, and read by onRemoveButton
     * to stop prompting and switch to one batch cancel.
     */
    private boolean m_bYesToAll = false;

    private JPanel m_ButtonPanel = new JPanel();
    private JButton m_Remove = computil.getJButton("Remove Items");
    private JButton m_Change = computil.getJButton("Change Pickup/Delivery Info");

    private BookingsOccurenceTableModel m_TableModel = null;
    private DefaultSortTableModel m_SortModel = null;
    private BookingsOccurenceTable m_Table = null;

    private iiipopupmenu m_PopupMenu;
    private iiimenuitem m_ViewBookingMenu;
    private iiimenuitem m_ViewItemMenu;
    private iiimenuitem m_ViewPatronMenu;
    private iiimenuitem m_RemoveItemMenu;
    private iiimenuitem m_PrintSlipsMenu;

    // Keep track of the columns by index; the delivery/pickup column
    // only exists for some system preferences.
    private static int INDEX_COL;
    private static int CALL_NUM_COL;
    private static int TITLE_COL;
    private static int BARCODE_COL;
    private static int ITEM_LOC_COL;
    private static int DELIVERY_PICKUP_COL;
    private static int BOOKING_NOTE_COL;
    private static int LAST_COL;

    private static final milcircprotocol m_Protocol = new milcircprotocol();

    /**
     * Event IDs passed to fireIIIEvent: RELOADTABLE carries a Hashtable that names the booking to
     * reload, and REMOVEDROW carries the count of removed rows.
     */
    public static final int    RELOADTABLE = 200;
    public static final int    REMOVEDROW = 201;

    public BookingsOccurencePanel()
    {
        setName("BookingsOccurencePanel");

        // The preference holds a token, optionally followed by a pipe and a second token:
        // "true|on" gives m_bPromptPatronPick false and m_bPromptPickupLoc true, while "false|on"
        // gives patron pick true and pickup false.
        String sValue = EOFactory.getEOString( "prep_bookings", "false" );
        // A missing preference behaves like any value whose first token is not "true", which means
        // the delivery location is prompted.
        if (sValue == null ) {
            m_bPromptPatronPick = true;
            m_bPromptPickupLoc = false;
        }
        else {
            String sToken = null;
            int iPipe = sValue.indexOf('|');
            if (iPipe < 0)
                sToken = sValue;
            else
                sToken = sValue.substring( 0, iPipe );

            // Only the exact token "true" turns patron prompting off; every other value, including
            // an empty token, turns it on.
            m_bPromptPatronPick = (sToken.equals( "true" ) ? false : true);

            if (!m_bPromptPatronPick) {
                // When there is no pipe, substring(iPipe+1) is substring(0), so the whole value is
                // compared with "on"; "true" alone therefore gives false.
                if ((iPipe < 0) && (iPipe >= (sValue.length() - 1)) )
                    m_bPromptPickupLoc = false;
                else
                    m_bPromptPickupLoc = (sValue.substring(iPipe+1).equals("on") ? true : false);
            }
            else
                m_bPromptPickupLoc = false;
        }

        // This must run after both flags are set, because it decides whether DELIVERY_PICKUP_COL
        // exists.
        initColumnIndexes();
    }

    private void initColumnIndexes()
    {
        int iIndex = 0;

        // The indexes are assigned in display order. With either flag set they run from 0 to 6
        // (delivery at 5, note at 6, seven columns); otherwise the note is at 5 and there are six
        // columns.
        INDEX_COL = iIndex++;
        CALL_NUM_COL = iIndex++;
        TITLE_COL = iIndex++;
        BARCODE_COL = iIndex++;
        ITEM_LOC_COL = iIndex++;

        if (m_bPromptPatronPick || m_bPromptPickupLoc)
            DELIVERY_PICKUP_COL = iIndex++;
        else
            DELIVERY_PICKUP_COL = -1;

        BOOKING_NOTE_COL = iIndex;
        LAST_COL = iIndex;
    }

    /**
     * rowAtPoint returns -1 for a point below the last row, so this is false for a click on empty
     * table space.
     */
    private boolean validRow(Point p){
        int row = m_Table.rowAtPoint(p);
        if(row > -1 && row < m_Table.getRowCount()){
            return true;
        }
            return false;
    }

    /**
     * Returns 1 when the booking was cancelled and the model row iRow was removed, -1 when the
     * user chose "all", and 0 for no, a failed cancel or any other dialog result. iRow must be a
     * model row index.
     */
    private int showRemoveItemDialog(String sItemTitle, int iRecnum, MilDenseTimestamp mdtBookingFrom, int iRow)
    {
        milmsgbox mb = null;
        int iRet = 0;

        // The "all" answer is offered only when more than one row is selected.
        if( m_Table.getSelectedRowCount() > 1 )
            mb = new milmsgbox( m_String.getString("Remove Item(s)"), milmsgbox.YESORNOORALL_DIALOG );
        else
            mb = new milmsgbox( m_String.getString("Remove Item"), milmsgbox.YESORNO_DIALOG );

        mb.addMessage(m_String.format("Remove %0?" , sItemTitle));

        Object objResult = mb.showDialog(this);
        Hashtable lh_Params = null;
        switch( ((Integer)objResult).intValue() )
        {
            // Result 0 is the button that leads to cancelling this single booking.
            case 0:
            {
                RecordID[] recidList = new RecordID[1];
                Long[] bookFromList = new Long[1];
                RecordID recID = new RecordID(RecordType.ITEM, iRecnum);
                recidList[0] = recID;
                // The booking start is passed as a Long that is parsed from the timestamp's string
                // form, so that string must be numeric.
                bookFromList[0] = new Long(mdtBookingFrom.toString());
                if (BookingManager.cancelBookings(this, recidList, bookFromList, true)) {
                    m_TableModel.removeRow(iRow); 
                    m_TableModel.fireTableDataChanged();
                    iRet = 1;
                } else iRet = 0;
            }
            break;

            case -1: iRet = 0; break;
            // The "all" answer removes nothing here; the caller then cancels the current row and
            // every earlier selected row in one batch.
            case -3: m_bYesToAll = true; iRet = -1; break;
        }

        return( iRet );
    }

    /**
     * Builds one print row from the model row "row", and adds the delivery/pickup cell only when
     * that column exists, so the cells line up with the header row built in printTable.
     */
    private Vector createRow( int row )
    {
        Vector vecRet = new Vector();

        // Index
        Integer iIndex = (Integer) m_TableModel.getValueAt( row, INDEX_COL );
        vecRet.add( String.valueOf(iIndex) );

        // Callnum
        String sCallnum = (String) m_TableModel.getValueAt( row, CALL_NUM_COL);
        vecRet.add( sCallnum );

        // Title
        String sTitle = (String) m_TableModel.getValueAt( row, TITLE_COL );
        vecRet.add( sTitle );

        // Barcode
        String sBarcode = (String) m_TableModel.getValueAt( row, BARCODE_COL );
        vecRet.add( sBarcode );

        // Item Loc
        String sItemLoc = (String) m_TableModel.getValueAt( row, ITEM_LOC_COL );
        vecRet.add( sItemLoc );

        // Delivery/Pickup Col
        if (m_bPromptPatronPick || m_bPromptPickupLoc) {
            String sDeliveryPickup = (String) m_TableModel.getValueAt( row, DELIVERY_PICKUP_COL );
            vecRet.add( sDeliveryPickup );
        }

        // Note
        String sBookingNote = (String) m_TableModel.getValueAt( row, BOOKING_NOTE_COL );
        vecRet.add( sBookingNote );

        return( vecRet );
    }

    /**
     * Clears both status bar trays; used when the panel is left and when the selection becomes
     * empty.
     */
    private void clearStatusBar()
    {
        statusbar.getStatusBar(this).setMessageTray(null);
        statusbar.getStatusBar(this).setResultsTray(null);
    }

    ////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ////
    
    protected void printSlips() {

        // Returns early on an empty model. Otherwise it copies as many records as the table shows
        // rows, in model order, and sends them to BookingManager.printSlips.
        List occData = m_TableModel.getTableData();
        if (occData.isEmpty()) return;

        BookingRecord[] bookingsList = new BookingRecord[m_Table.getRowCount()];
        List eventBookings = new ArrayList();

        for(int ii = 0; ii < m_Table.getRowCount(); ii++) {
            bookingsList[ii] = (BookingRecord) occData.get(ii);
        }
        BookingManager.printSlips(bookingsList, milprinter.getStandardPrinter());


    }

    protected void clearOccurrences(){

          m_TableModel.clearTable();
    }

    /**
     * Passes every booking in the model, not only the selected ones, to
     * BookingManager.modifyEvent; it returns false when no data has been set.
     */
    protected boolean modifySelectedEvent(iiipanel parent){

        Vector bookingRecords =   m_TableModel.getTableData();
        if(bookingRecords != null){
            BookingRecord[] recs = new BookingRecord[bookingRecords.size()];
            bookingRecords.toArray(recs);

            return BookingManager.modifyEvent(parent, recs);
        }
        return false;
    }

    public boolean updateStatusBar( boolean bForce, boolean bUseSelection )
    {
        // The base class decides first whether an update is due; a false result there skips the
        // booking-specific text.
        if( super.updateStatusBar(bForce, bUseSelection) == false )
            return( false );

        String patronStatus = null;
        String numberOfBookings = null;
        int selectedRow = m_Table.getSelectedRow();
        Vector data = m_TableModel.getTableData();
        if( selectedRow < 0 )
            return( false);


        // The selected view row is translated to a model row, because the data vector keeps the
        // model order.
        BookingRecord br = (BookingRecord)data.elementAt( m_SortModel.translate(selectedRow) );

        int bookingNum = BookingManager.countCurrentBookings(RecordID.getRecordID("i"+br.get_iItemRecNum()));

        patronStatus = m_String.format("Item has status: %0", br.get_sItemStatus());
        statusbar.getStatusBar(this).setMessageTray( patronStatus );

        // Only counts above one use the plural, so 0 shows "0 Booking" and 3 shows "3 Bookings".
        if(bookingNum > 1)
        {
            numberOfBookings = m_String.format("%0 Bookings", new Integer(bookingNum));
        }
        else
        {
           numberOfBookings = m_String.format("%0 Booking", new Integer(bookingNum));
        }

        statusbar.getStatusBar(this).setResultsTray( numberOfBookings );
        return( true );
    }

    public void printTable()
    {
        // Slot 0 holds the header row and slot i+1 holds view row i, so for 4 rows the array has 5
        // entries.
        final Vector[] table = new Vector[m_Table.getRowCount() + 1];

        table[0] = new Vector();
        table[0].add( m_Table.getColumnName( INDEX_COL ) );
        table[0].add( m_Table.getColumnName( CALL_NUM_COL ) );
        table[0].add( m_Table.getColumnName( TITLE_COL ) );
        table[0].add( m_Table.getColumnName( BARCODE_COL ) );
        table[0].add( m_Table.getColumnName( ITEM_LOC_COL ) );

        // The header skips the delivery/pickup name under the same rule that createRow uses for
        // its cells.
        if (DELIVERY_PICKUP_COL != -1)
            table[0].add( m_Table.getColumnName( DELIVERY_PICKUP_COL ) );

        table[0].add( m_Table.getColumnName(BOOKING_NOTE_COL) );

        for( int i = 0; i < m_Table.getRowCount(); i++ )
        {
            table[i + 1] = createRow( i );
        }

        // The anonymous printable hands the prepared rows, header first, to the printer when the
        // printer asks for data.
        milprintable mp = new milprintable() {
            public void addPrintData(List prtData) {

                for(int i = 0; i < table.length; i++) {

                    prtData.add(table[i]);
                }
            }
        };
        milprinter.getStandardPrinter().print( mp );
    }

    public boolean init()
    {
        // The chain is model, then sort model, then table; every view-to-model mapping in this
        // class goes through m_SortModel.translate.
        m_TableModel = new BookingsOccurenceTableModel();
        m_SortModel = new DefaultSortTableModel(m_TableModel);
        m_Table = new BookingsOccurenceTable( m_SortModel );

        m_Table.getSelectionModel().addListSelectionListener( this );
        m_Table.setRowSelectionAllowed( true );

        m_Remove.setMnemonic( 'R' );
        m_Remove.addActionListener( this );

        m_Change.setMnemonic( 'C' );
        m_Change.addActionListener( this );

        // Both buttons start disabled because a new table has no selection; valueChanged enables
        // them later.
        m_Remove.setEnabled( (m_Table.getSelectedRow() < 0 ? false : true) );
        m_Change.setEnabled( (m_Table.getSelectedRow() < 0 ? false : true) );

        // Setup the popup menu
        m_PopupMenu = new iiipopupmenu();
        m_PopupMenu.addPopupComponent( m_Table );
        m_PopupMenu.addPopupListener( this );
        m_PopupMenu.addPopupMenuListener( this );

        m_ViewBookingMenu = new iiimenuitem (m_String.getString("View Booking"), popupevent.VIEW_BOOKING);
        m_ViewItemMenu = new iiimenuitem (m_String.getString("View Item"), popupevent.VIEW_ITEM);
        m_ViewPatronMenu = new iiimenuitem (m_String.getString("View Patron"), popupevent.VIEW_PATRON);
        // ID 23 is the value that popupAction matches to run a single-item removal.
        m_RemoveItemMenu = new iiimenuitem (m_String.getString("Remove Item"), 23 );
        m_PrintSlipsMenu = new iiimenuitem (m_String.getString("Print Slips"), popupevent.PRINT_SLIP );

        m_PopupMenu.addMenuItem (m_ViewBookingMenu);
        m_PopupMenu.addMenuItem (m_ViewItemMenu);
        m_PopupMenu.addMenuItem (m_ViewPatronMenu);
        m_PopupMenu.addMenuItem (m_RemoveItemMenu);
        m_PopupMenu.addMenuItem (m_PrintSlipsMenu);

        return( true );
    }

    public void pack()
    {
        // Makes repeated calls harmless, since adding the components twice would duplicate them in
        // the layout.
        if( m_bPacked == true ) return;

        setContentTitle("Occurrence");

        m_bPacked = true;
        setLayout( new BorderLayout() );

        m_ButtonPanel.add( m_Remove );
        // The Change button is shown only when the delivery/pickup column exists, which keeps it
        // tied to the same preference.
        if (m_bPromptPatronPick || m_bPromptPickupLoc)
            m_ButtonPanel.add( m_Change );

        add( m_ButtonPanel, BorderLayout.NORTH );

        JScrollPane scrollPane = new JScrollPane( m_Table );
        add( scrollPane, BorderLayout.CENTER );
    }

    public tabpanel.Name getTabName()
    {
        return( tabpanel.BOOKING_OCCURENCE );
    }

    public boolean enter()
    {
        // After the first entry the panel is already built, so later entries return at once and do
        // not refresh the status bar.
        if( m_bPacked == true ) return( true );

        init();
        pack();

         updateStatusBar();

        return( true );
    }

    public boolean exit()
    {
        clearStatusBar();
        return( true );
    }

    /**
     * Prompts for each selected row from the last selection index down to the first, until the
     * user picks "all". After that, the rows still not asked about and the current row are
     * cancelled in one batch, and the total removed is reported through REMOVEDROW.
     */
    private void onRemoveButton()
    {
        int nRows = m_Table.getSelectedRowCount();
        int[] nRow = m_Table.getSelectedRows();

        int iRowsRemoved = 0;
        // nBatch starts at the full selection count. It is cut to i+1 when the user picks "all" at
        // index i: with 5 selected rows and "all" at i=2, the batch covers nRow[0] to nRow[2].
        int nBatch = nRows;

        // we need to translate the rows from view to model
        m_bYesToAll = false;
        Vector v = m_TableModel.getTableData(); // table data
        BookingRecord br = null;
        for( int i = nRows-1; i > -1 ; i-- ) {

            int iRet = 0;
            int selRow = m_SortModel.translate(nRow[i]);   // view to model row
            br = (BookingRecord) v.elementAt( selRow );
            // Once m_bYesToAll is set, the remaining iterations do nothing, because those rows
            // belong to the batch.
            if( !m_bYesToAll ) {

                iRet = showRemoveItemDialog( br.get_sTitle(), br.get_iItemRecNum(), br.get_mdtBookingFrom(), selRow );
                if( iRet == 1 ){
                    iRowsRemoved++;
                }
                else if( iRet == -1 ){
                    nBatch = i + 1;
                }
            }
        }
        // With no selection, fall back to the first row.
        if(nRows==0){
                int iRet = 0;
                int selRow = m_SortModel.translate(0);   // view to model row
                br = (BookingRecord) v.elementAt( selRow );

                iRet = showRemoveItemDialog( br.get_sTitle(), br.get_iItemRecNum(), br.get_mdtBookingFrom(), selRow );
                if( iRet == 1 ){
                        iRowsRemoved++;
                    }
        }

        // The batch runs only when "all" was chosen; it rebuilds item IDs and start times for
        // selection entries 0 to nBatch-1.
        if( m_bYesToAll ) {
            RecordID itemID = null;
            RecordID[] records = new RecordID[nBatch];
            String fromTime = null;
            Long[] bookFrom = new Long[nBatch];
            int[] modelRows = new int[nBatch];
            for( int j = 0; j < nBatch; j++ )
            {
                int selRow = m_SortModel.translate(nRow[j]);
                modelRows[j] = selRow;
                br = (BookingRecord) v.elementAt( selRow );

                itemID = RecordID.getRecordID( RecordType.ITEM + Integer.toString(br.get_iItemRecNum() ) );
                fromTime = br.get_mdtBookingFrom().toString();

                records[j] = itemID;
                bookFrom[j] = new Long(fromTime);
            }

            // The batch either removes every remaining selected row or, if cancelBookings fails,
            // none of them. iRowsRemoved then also counts the batch rows.
            if (BookingManager.cancelBookings(this, records, bookFrom, true)) {
                // Sorting and removing from the highest model index down keeps each later index
                // valid; removing a low index first would shift the rows above it.
                Arrays.sort(modelRows);
                for (int j = nBatch-1; j >= 0; j--) {
                    m_TableModel.removeRow(modelRows[j]);
                    m_TableModel.fireTableDataChanged();
                }
                // The whole batch is counted, since cancelBookings either succeeded for all of it
                // or this block is skipped.
                iRowsRemoved += nBatch;
            }

        }

        fireIIIEvent( REMOVEDROW, new Integer( iRowsRemoved ) );
    }

    /**
     * Does nothing without a selection. Otherwise it passes the selected bookings to
     * modifyDeliveryPickup and, on success, asks listeners to reload the occurrence of the first
     * selected booking.
     */
    private void onChangeButton()
    {
        int[] selectedRows = m_Table.getSelectedRows();

        if(selectedRows == null || selectedRows.length == 0){
            return;
        }

        Vector data = m_TableModel.getTableData();
        BookingRecord[] bookings = new BookingRecord[selectedRows.length];

        for(int i = 0; i < selectedRows.length; i++){

            bookings[i] = (BookingRecord)data.get(m_SortModel.translate(selectedRows[i]));
        }

        // The reload keys are read before the modify call, so they still name the occurrence even
        // if the dialog changes the records.
        String eventName = bookings[0].get_sEventName();
        Integer patronRecnum = new Integer(bookings[0].get_iPatronRecNum());
        MilDenseTimestamp bookFrom = bookings[0].get_mdtBookingFrom();

        if(BookingManager.modifyDeliveryPickup(this, bookings) == true) {

            // These three keys are the same ones that the View Booking popup uses for RELOADTABLE,
            // so a listener can treat both the same way.
            Hashtable h = new Hashtable(3);

            h.put("sEventName", eventName);
            h.put("iPatronRecNum", patronRecnum );
            h.put("mdtBookingFrom", bookFrom );
            fireIIIEvent( RELOADTABLE, h );
        }
    }

    //////////////////////////////////////////////////////////////
    // Event Listeners
    ////


    public void actionPerformed( ActionEvent event ) 
    {
        Object source = event.getSource();
        // Events come only from the two buttons registered in init; any other source is ignored.
        if( source == m_Remove )
        {
            onRemoveButton();
            return;
        }

        if (source == m_Change) {

            onChangeButton();
        }
    }

    /**
     * Keeps the buttons and status bar in step with the selection; a negative selected row means
     * nothing is selected.
     */
    public void valueChanged( ListSelectionEvent event )
    {
        if( m_Table.getSelectedRow() >= 0 ){
            m_Remove.setEnabled( true );
            m_Change.setEnabled( true );
            updateStatusBar();
        }
        else{
            m_Remove.setEnabled( false );
            m_Change.setEnabled( false );
            clearStatusBar();
        }
    }

    ////////////////////////////////////////////////
    // PUBLIC METHODS
    ////

    public void setOccurence( Vector items )
    {
        if( m_TableModel != null )
            m_TableModel.changeTableData(  items );

        if( m_Table != null ){
            if (m_Table.getRowCount() > 0)
                m_Table.setRowSelectionInterval( 0, 0 );
        }
    }

    ////////////////////////////////////////////////////
    // POPUP MENU LISTENER
    ////

    public void popupAction( popupevent pe ) {
            // Every case that needs a row maps the point where the menu was invoked to a view row
            // and then to a model row. It relies on popupMenuWillBecomeVisible having disabled the
            // items when that point is not on a row.
            switch( pe.getID() ) 
            {
                    case popupevent.VIEW_BOOKING: {
                            Point p = m_PopupMenu.getPointInvokedAt();

                            // get the booking from view row selected
                            int selectedRow = m_SortModel.translate(m_Table.rowAtPoint(p));

                            Vector data = m_TableModel.getTableData();
                            BookingRecord br = (BookingRecord) data.elementAt( selectedRow );

                            RecordID recId = new RecordID( RecordType.ITEM, br.get_iItemRecNum());

                            // A true result from viewBooking means the booking may have changed,
                            // so listeners get a RELOADTABLE event with the booking's occurrence
                            // keys.
                            if (BookingManager.viewBooking(this, recId, br, true, true)) {
                                // We have to update the booking list because user may have made changes
                                Hashtable h = new Hashtable(3);

                                h.put("sEventName", br.get_sEventName());
                                h.put("iPatronRecNum", new Integer(br.get_iPatronRecNum()) );
                                h.put("mdtBookingFrom", br.get_mdtBookingFrom() );
                                fireIIIEvent( RELOADTABLE, h );
                            }

                            break;
                    }

                    case popupevent.VIEW_ITEM: {

                            Point p = m_PopupMenu.getPointInvokedAt();

                            int selectedRow = m_SortModel.translate(m_Table.rowAtPoint(p));
                            Vector data = m_TableModel.getTableData();
                            BookingRecord br = (BookingRecord) data.elementAt( selectedRow );
                            RecordID recId = new RecordID( RecordType.ITEM, br.get_iItemRecNum());

                            ShowRecord showRecord = new ShowRecord();

                         // The item is opened in view-only mode: no selecting, browsing, editing
                         // or course creation, and holds and bookings are read-only.
                         showRecord.setSelectMode(false);
                         showRecord.setAllowBrowse(false);
                         showRecord.setViewOnly( true, true );
                         showRecord.setViewOnlyHolds(true);
                         showRecord.setViewOnlyBookings(true);
                         showRecord.setSummaryHideButtons(true);
                         showRecord.setPrimaryLinkType(RecordType.HOLD);
                         showRecord.getILSModel().setAllowCreateRectype( RecordType.COURSE,false);
                         showRecord.getILSModel().enableAllowEdit(false);
                         showRecord.getILSModel().enableAutoFire(true);

                            WorkRec rec = WorkRec.getRecord( this, recId, RecordOp.READ );
                            RecordStatus status = rec.load();

                            // When the load fails, the error is shown and the record is closed
                            // before returning, so no dialog opens.
                            if( status.isError() ){
                                milmsgbox errorDlg = new milmsgbox("Error");
                                errorDlg.addMessage(status.getMessage());
                                errorDlg.showDialog( this );
                                rec.close();
                                return;
                             }


                            // The item dialog opens on its summary tab.
                            showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.RECORD_SUMMARY );
                            showRecord.showDialog( this, rec, m_String.getString("View Item") );

                            rec.close();

                            return;
                    }

                    case popupevent.VIEW_PATRON: {
                            Point p = m_PopupMenu.getPointInvokedAt();

                            int selectedRow = m_SortModel.translate(m_Table.rowAtPoint(p));
                            Vector data = m_TableModel.getTableData();
                            BookingRecord br = (BookingRecord) data.elementAt( selectedRow );
                            RecordID recId = new RecordID( RecordType.PATRON, br.get_iPatronRecNum());

                            // The patron record is opened for reading and closed after the modal
                            // dialog returns. Editing, summary, browsing and the media and
                            // resource views are turned off.
                            WorkRec wrec = WorkRec.getRecord(this, recId, RecordOp.READ);

                            ShowRecord showRec = new ShowRecord();
                            showRec.setViewOnly( true );
                            showRec.getILSModel().enableAllowEdit(false);
                            showRec.getILSModel().enableAllowSummary(false);
                            showRec.getILSModel().enableAllowBrowse(false);
                            showRec.getILSModel().getPolicy().setViewAllowed(RecordType.ALL, ILSModel.MEDIA_VIEW, false);
                            showRec.getILSModel().getPolicy().setViewAllowed(RecordType.ALL, ILSModel.RESOURCE_VIEW, false);

                            showRec.showDialog(this, wrec);

                            wrec.close();
                            return;
                    }

                    case 23: {
                            Point p = m_PopupMenu.getPointInvokedAt();

                            int selectedRow = m_SortModel.translate(m_Table.rowAtPoint(p));
                            Vector data = m_TableModel.getTableData();
                            BookingRecord br = (BookingRecord) data.elementAt( selectedRow );
                            // The return value is not used, and unlike the Remove button this path
                            // fires no REMOVEDROW event.
                            showRemoveItemDialog( br.get_sTitle(), br.get_iItemRecNum(), br.get_mdtBookingFrom(), selectedRow );

                            return;
                    }

                    case popupevent.PRINT_SLIP: {

                            // Prints slips for all bookings in the table, not only the row under
                            // the pointer.
                            printSlips();
                            return;
                    }
            }
    }
    
    public void popupMenuCanceled(PopupMenuEvent e) {   }
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {    }
    /**
     * Enables or disables every menu item together, depending on whether the right-click landed on
     * an existing row.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
             // disable the menu items based on location where
            //right-click is done.
            Point p = m_PopupMenu.getPointInvokedAt();
            Component[] ca = m_PopupMenu.getComponents();
            boolean bEnable=validRow(p);
            for (int i = 0; i < ca.length; i++){
              if (ca[i] instanceof iiimenuitem){
                      ((iiimenuitem)ca[i]).setEnabled(bEnable);
              }
            }
            if(!bEnable)
              return;
    }

    ////////////////////////////////////////////////
    // INNER CLASS
    ////

    private class BookingsOccurenceTable
        extends
            BasicTable
    {
        /**
         * Column 0, which is INDEX_COL, gets the number renderer; every other column, including a
         * delivery/pickup column, is drawn as a string.
         */
        TableCellRenderer rowNumberRenderer = new NumberRenderer();
        TableCellRenderer stringCellRenderer = new StringTableCellRenderer();

        BookingsOccurenceTable( BasicTableModel tm )
        {
            super( tm );
        }

        public TableCellRenderer getCellRenderer( int nRow, int nCol )
        {
            switch( nCol )
            {
                case 0: return( rowNumberRenderer );
                default: return( stringCellRenderer );
            }
        }
    }

    private class BookingsOccurenceTableModel
        extends
            BasicTableModel
    {
        /**
         * Stays null until changeTableData is called; removeRow and getActualRowCount check for
         * null, but clearTable and getActualValueAt do not.
         */
        private Vector im_Items = null;

        public BookingsOccurenceTableModel(){
            super();
        }

        /**
         * Empties the shared vector in place; it is the same object that setOccurence passed in
         * and that getTableData returns.
         */
        public void clearTable(){

             im_Items.clear();
             fireTableDataChanged();
        }

        /**
         * The vector is stored by reference, not copied. The structure event makes the table read
         * the column count and names again.
         */
        public void changeTableData( Vector v )
        {
            im_Items = v;
            fireTableStructureChanged();
            fireTableDataChanged();
        }

        public Vector getTableData()
        {
            return( im_Items );
        }

        /**
         * Six or seven columns, depending on whether DELIVERY_PICKUP_COL exists.
         */
        public int getColumnCount()
        {
            return( LAST_COL + 1 );
        }

        public void removeRow( int row )
        {
            if( im_Items != null )
                im_Items.removeElementAt( row );
        }

        public int getActualRowCount()
        {
            if( im_Items != null )
                return( im_Items.size() );
            return 0;
        }

        /**
         * A missing record yields "" for every column, and null text fields become "" so that
         * string rendering and printing never see null; only the barcode is returned as stored.
         */
        public Object getActualValueAt( int row, int col )
        {
            Object returnValue = null;
            BookingRecord br = null;
            if (!im_Items.isEmpty()){
                br = (BookingRecord)im_Items.elementAt( row );
            }
            if( br != null )
            {
                // Row Number
                if( col == INDEX_COL )
                {
                    // Row numbers are 1-based model positions, so model row 0 shows as 1.
                    return(new Integer(row + 1));
                }

                // Callnumber
                if( col == CALL_NUM_COL )
                {
                    if( br.get_sCallNumber() == null )
                        return("");
                    return(br.get_sCallNumber());
                }

                // Title
                if( col == TITLE_COL )
                {
                    if( br.get_sTitle() == null )
                        return("");
                    return( br.get_sTitle() );
                }

                // Barcode
                if( col == BARCODE_COL )
                    return( br.get_sBarcode() );

                // Item Location
                if( col == ITEM_LOC_COL )
                {
                    if( br.get_sItemLocation() == null )
                        return("");
                    return( br.get_sItemLocation() );
                }

                // Depending upon the system preferences this will return the
                // patron request delivery location or the event pickup location.
                if (col == DELIVERY_PICKUP_COL) {

                    // Patron prompting wins, because the constructor never sets both flags to
                    // true.
                    if (m_bPromptPatronPick)
                        return( br.get_sDeliveryLoc() );
                    else if (m_bPromptPickupLoc)
                        return(br.get_sPickupLocation());

                    return( "" );
                }

                // Note
                if( col == BOOKING_NOTE_COL ) {
                    
                    if (br.get_sBookingNote() == null)
                        return("");
                    return( br.get_sBookingNote() );
                }
            }

            return( "" );
        }

        public String getColumnName( int col )
        {
            if( col == INDEX_COL ) return( m_String.getString("#") );
            if( col == CALL_NUM_COL ) return( m_String.getString("Call Number"));
            if( col == TITLE_COL ) return( m_String.getString("Title") );
            if( col == BARCODE_COL ) return( m_String.getString("Barcode") );
            if( col == ITEM_LOC_COL ) return( m_String.getString("Item Location") );
            if (col == DELIVERY_PICKUP_COL)
                return( m_String.getString("Delivery/Pickup") );
            if( col == BOOKING_NOTE_COL ) return( m_String.getString("Booking Note") );

            return( "" );
        }

        public Class getColumnClass( int col )
        {
             if( col == INDEX_COL ) return( Integer.class );
             return( String.class );
        }

        /**
         * Relative widths for the columns; any unmatched index falls back to the same 0.15 that is
         * used for the call number.
         */
        public float getColumnWeight( int col )
        {
            if( col == INDEX_COL ) return( (float)0.07 );
            if( col == CALL_NUM_COL ) return( (float)0.15 );
            if( col == TITLE_COL ) return( (float)0.3 );
            if( col == BARCODE_COL ) return( (float)0.3 );
            if( col == ITEM_LOC_COL ) return( (float)0.15 );
            if (col == DELIVERY_PICKUP_COL)
                return( (float)0.15 );
            if( col == BOOKING_NOTE_COL) return( (float)0.5);
            return( (float)0.15 );
        }
    };
}
