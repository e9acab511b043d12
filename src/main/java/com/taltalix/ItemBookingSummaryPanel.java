/*
 * Shows the bookings of the current item record in a tab, with a table, a button row and a popup
 * menu for adding, viewing, cancelling, slip printing and, when the booking_archive setting
 * allows, history. loadTable asks milstdprotocol for the item's bookings as a Hashtable and hands
 * it to the miltable model. The action handlers turn selected rows into BookingRecord objects
 * through fillBookingRecord and pass them to BookingManager. After a booking change succeeds, the
 * record is reloaded and an ILSEvent with id 21 is fired, so listeners, this panel's ILSAction
 * among them, refresh the title and table. A read-only flag, set by loadTable through readOnly or
 * readWrite, decides which control card shows and which popup items are enabled.
 */
package com.taltalix;

import com.taltalix.circ.bookings.BookingManager;
import com.taltalix.circ.bookings.BookingRecord;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.ils.ILSUtils;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Calendar;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tab panel listing the bookings of an item record.
 */
public class ItemBookingSummaryPanel
       extends RecordTabPanel
       implements popuplistener, PopupMenuListener, milprintable, ListSelectionListener
{
    /**
     * Shared localizer used for the tab title, popup item labels and dialog texts; other methods
     * call milstring.getInstance() directly.
     */
    private static final milstring m_String = milstring.getInstance();

    /**
     * Card keys for m_ControlPanel; pack registers the two cards under these names and setVisible,
     * readOnly and readWrite pick them by the same names.
     */
    private static final String READ_ONLY = "ReadOnly";
    private static final String READ_WRITE = "ReadWrite";

    /**
     * Static, so the booking_archive setting is read at most once for all panels; okToShowHistory
     * fills both flags on its first call.
     */
    private static boolean m_bBookingArchiveEOLoaded = false;
    private static boolean m_bShowHistory = false;

    /**
     * Booking table over a BookingSummaryModel; loadTable replaces its rows, and the action
     * handlers read the selection from it.
     */
    private miltable m_Table;

    /**
     * Each action object is given both to its button in pack and to its popup item in
     * initializePopupMenu, so one handler serves both paths.
     */
    private iiiaction m_AddBookingAction = new AddBookingAction();
    private iiiaction m_ViewBookingAction = new ViewBookingAction();
    private iiiaction m_CancelBookingAction = new CancelBookingAction();
    private iiiaction m_PrintSlipAction = new PrintSlipAction();
    private iiiaction m_HistoryAction = new HistoryAction();

    /**
     * Holds the READ_WRITE button row and the READ_ONLY label; only one of them is shown at a
     * time.
     */
    private CardPanel m_ControlPanel = new CardPanel();

    /**
     * Set on the first pack call so later calls return at once and the components are not added
     * twice.
     */
    private boolean m_bPacked = false;
    /**
     * Current mode, written only by readOnly and readWrite; setVisible, updateButtons and the
     * popup setup read it.
     */
    private boolean m_bReadOnly = false;
    /**
     * When true, loadTable always picks read-only, even if the model allows editing of the
     * bookings tab.
     */
    private boolean m_bForceReadOnly = false;
    /**
     * Instance flag checked in the constructor before prep_bookings is read; it is set to true
     * right after the read.
     */
    private boolean m_bEoValuesQueried = false;
    /**
     * Chooses the column layout in the two column-vector builders: ten columns with prep and
     * availability times, or eight with a single pickup location column.
     */
    private boolean m_bPrepBookings;

    /**
     * Created once in setModel and then moved from the old model to the new one, so the panel
     * never stays registered on a model it no longer uses.
     */
    private ILSListener m_ILSListener;

    /**
     * Popup on the table; its item states are set anew each time it opens, in
     * popupMenuWillBecomeVisible.
     */
    private iiipopupmenu m_PopupMenu;
    private iiimenuitem m_CopyMenuItem;
    private iiimenuitem m_AddBookingMenuItem;
    private iiimenuitem m_ViewBookingMenuItem;
    private iiimenuitem m_CancelBookingMenuItem;
    private iiimenuitem m_PrintSlipMenuItem;
    private iiimenuitem m_HistoryMenuItem;
    private iiimenuitem m_PrintTableMenuItem;
    /**
     * Created only when VolumeRecord.isAvailable(); popupMenuWillBecomeVisible adds it to or
     * removes it from the popup each time the menu opens.
     */
    private iiimenuitem m_ViewVolumeMenuItem;

    // Mapping columns to their respective table positions.  Note that once the column is found
    // the variable won't ever be reset again unless the table model (columns) is changed.
    private int m_nRecnumCol = -1;
    /**
     * fillBookingRecord reads a column only when its index is zero or more, so a column that
     * findColumn does not find leaves that BookingRecord field unset.
     */
    private int m_nPatronNameCol = -1;
    private int m_nTitleCol = -1;
    private int m_nCallNoCol = -1;
    private int m_nBarcodeCol = -1;
    private int m_nPrepTimeCol = -1;
    private int m_nBookedFromTimeCol = -1;
    private int m_nBookedToTimeCol = -1;
    private int m_nTimeAvailableCol = -1;
    private int m_nBookingNoteCol = -1;
    private int m_nBookingPickUpTypeCol = -1;
    private int m_nSelfBookCol = -1;
    private int m_nEventNameCol = -1;
    private int m_nBookingDateCol = -1;
    private int m_nDeliveryLocationCol = -1;
    private int m_nItemLocCol = -1;
    private int m_nPickupLocation = -1;
    private int m_nPatronRecidCol = -1;

    /**
     * Builds the table, registers the panel as selection listener so the buttons follow the
     * selection, and reads the prep_bookings setting once per instance.
     */
    public ItemBookingSummaryPanel()
    {
        super();

        // Build table
        m_Table = new miltable( new BookingSummaryModel() );
        m_Table.getSelectionModel().addListSelectionListener(this);
        if( !m_bEoValuesQueried )
        {
            // The setting may carry extra text after a '|'; only the part before it is compared
            // with "true". For example "true|x" turns prep columns on, "false" turns them off, and
            // a null value also leaves them off.
            String value = EOFactory.getEOString( "prep_bookings", "true" );
            if( value == null )
            {
                m_bPrepBookings = false;
            }
            else
            {
                int index = value.indexOf( '|' );
                String prepBookings;
                if( index < 0 )
                {
                    prepBookings = value;
                }
                else
                {
                    prepBookings = value.substring( 0, index );
                }
                m_bPrepBookings = prepBookings.equals( "true" );
            }
            // Marks the setting as read so the block is skipped for this instance from now on.
            m_bEoValuesQueried = true;
        }
    }

    /** Model for the booking summary table. */
    private static class BookingSummaryModel
        extends miltablemodel
    {
        /**
         * Returns the same key that getTabName returns for this panel.
         */
        public Object getColumnWeightKey()
        {
            return tabpanel.BOOKINGS;
        }
    }

    /**
     * Returns whether the history button and popup item should appear, caching the answer in the
     * static fields.
     */
    private boolean okToShowHistory()
    {
        if( m_bBookingArchiveEOLoaded )
        {
            return m_bShowHistory;
        }
        // History is shown when the setting exists and its text is anything other than "0"; for
        // example "1" gives true and "0" gives false.
        Object bookingArchive = EOFactory.getEO( "booking_archive", "l", "0" );
        m_bShowHistory = ( ( bookingArchive != null ) && ( ! bookingArchive.toString().equals( "0" ) ) );
        m_bBookingArchiveEOLoaded = true;
        return m_bShowHistory;
    }

    /** Implement tabpanel method */
    public void pack()
    {
        // pack may be called more than once; only the first call builds the layout.
        if( m_bPacked )
        {
            return;
        }
        m_bPacked = true;
        setLayout( new BorderLayout() );

        // Build main button panel
        JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER, 4, 0 ) );
        panel.add( new JButton( m_AddBookingAction ) );
        panel.add( new JButton( m_ViewBookingAction ) );
        panel.add( new JButton( m_CancelBookingAction ) );
        panel.add( new JButton( m_PrintSlipAction ) );
        // Both this check and the ones in initializePopupMenu read the cached result, so the
        // button and the popup item appear or stay hidden together.
        if( okToShowHistory() )
        {
            panel.add( new JButton( m_HistoryAction ) );
        }

        JPanel buttonsPanel = new JPanel( new iiiflowlayout() );
        buttonsPanel.add( panel );

        // The button row becomes the READ_WRITE card; the bold label added next is the READ_ONLY
        // card.
        m_ControlPanel.add( buttonsPanel, READ_WRITE );

        JLabel label = computil.getJLabel( "View Only Mode" );
        label.setFont( label.getFont().deriveFont( Font.BOLD, 18.0F ) );
        label.setBorder( BorderFactory.createEmptyBorder( 2, 5, 2, 2 ) );
        m_ControlPanel.add( label, READ_ONLY );

        // Put it all together adding control panel north and table center
        add( m_ControlPanel, "North" );
        // The scroll pane takes the panel background so the space below the rows matches the tab.
        JScrollPane sp = new JScrollPane( m_Table );
        sp.setBackground( getBackground() );
        add( sp, "Center" );
        // The popup is built last because it attaches itself to m_Table, which must already exist.
        initializePopupMenu();
    }

    public tabpanel.Name getTabName()
    {
        return tabpanel.BOOKINGS;
    }

    /**
     * The booking count comes from an Integer as it is, or from a WorkRec by counting its variable
     * fields with tag '5'; any other argument, null included, gives 0.
     */
    public void updateTitle( Object object )
    {
        int bookingCount = 0;
        if( object instanceof Integer )
        {
            bookingCount = ( ( Integer ) object ).intValue();
        }
        else if( object instanceof WorkRec )
        {
            WorkRec rec = ( WorkRec ) object;
            FieldSpec.Var spec = FieldSpecFactory.getVar( '5' );
            bookingCount = FieldUtils.getVarFields( rec, spec ).size();
        }
        // The count chooses the singular label only for exactly one; for example 1 gives "Booking"
        // and 0 or 3 give "Bookings".
        setSierraTabTitle( m_String.getString( bookingCount == 1 ? "Booking" : "Bookings" ) );
        setSierraTabValue( Integer.toString( bookingCount ) );
    }

    /** Implement from super class */
    protected void updateView() { loadTable(); }

    public boolean updateStatusBar( boolean bForce, boolean bShowing )
    {
        // When the superclass declines the update, the trays are left as they are and false is
        // passed on.
        if( ! super.updateStatusBar( bForce, bShowing ) )
        {
            return false;
        }

        statusbar sb = statusbar.getStatusBar( this );
        // The state tray is cleared, and the message tray shows the record ID name, or an empty
        // string when there is no record or ID.
        sb.setStateTray( null );

        String message = "";
        WorkRec rec = getRecord();
        if( rec != null )
        {
            RecordID recid = rec.getRecordID();
            if( recid != null )
            {
                message = recid.getName();
            }
        }
        sb.setMessageTray( message );

        return true;
    }

    /** Manage model/listener linkage */
    public void setModel( ILSModel m )
    {
        // Detach from the old model before super.setModel replaces m_ILSModel; otherwise the old
        // model would keep calling this panel.
        if( m_ILSModel != null )
        {
            if( m_ILSListener != null )
            {
                m_ILSModel.removeILSListener( m_ILSListener );
            }
        }
        super.setModel( m );
        if( m_ILSModel != null )
        {
            // The listener is created lazily once and reused for every later model.
            if( m_ILSListener == null )
            {
                m_ILSListener =
                    new ILSListener()
                    {
                        public void ILSAction( ILSEvent e )
                        {
                            switch( e.getId() )
                            {
                                // On a parent record change the table and title are refreshed only
                                // if the tab was entered; otherwise the update is left for later.
                                case ILSEvent.PARENT_RECORD_CHANGED:
                                    // The title count is taken from the reloaded table rows rather
                                    // than from the record's fields.
                                    if( wasEntered() )
                                    {
                                        updateView();
                                        updateTitle( Integer.valueOf(m_Table.getRowCount()) );
                                    }
                                    break;
                            }
                        }
                    };
            }
            m_ILSModel.addILSListener( m_ILSListener );
        }
    }

    /**
     * Creates a Vector column names that are used to create the Table model.
     * @return Vector populated with names of the columns.
     */
    private Vector createTableColumnsNamesVector() {
        // Column names, in the same order and count as the type list built by
        // createTableColumnTypesVector; a name and a type at the same index describe one column.
        milstring ms = milstring.getInstance();

        Vector list = null;

        // Prep mode gives All, #, Patron, Prep, From, To, Avail, Event, Pickup Loc and Notes (ten
        // entries); otherwise All, #, Patron, Pickup Location, From, To, Event and Notes (eight),
        // matching the capacities.
        if( m_bPrepBookings ) {
            // each column name precedes a column value defined in the model
            list = new Vector( 10 );
        }
        else {
            list = new Vector( 8 );
        }

        // parallel to values added in model
        list.add( ms.getString( "All" ) );
        // The fourth entry depends on the mode: Prep pairs with "calendar1", while Pickup Location
        // pairs with "booklocation".
        list.add( ms.getString( "#" ) );
        list.add( ms.getString( "Patron" ) );
        if( m_bPrepBookings ) {
            list.add( ms.getString( "Prep" ) );
        }
        else {
            list.add( ms.getString( "Pickup Location" ) );
        }
        list.add( ms.getString("From") );
        list.add( ms.getString("To") );
        if( m_bPrepBookings ) {
            list.add( ms.getString( "Avail" ) );
        }
        list.add( ms.getString( "Event" ) );
        if( m_bPrepBookings ) {
            list.add( ms.getString( "Pickup Loc" ) );
        }
        list.add( ms.getString( "Notes" ) );

        return list;
    }

    /**
     * Creates a Vector of column data types to create the Table model with a definition of
     * each column data type.
     * @return Vector with column data types to define the Table model.
     */
    private Vector createTableColumnTypesVector() {
        // Column types that pair by position with createTableColumnsNamesVector; both lists must
        // grow or shrink together, or names and types would shift against each other.
        Vector list = null;

        if( m_bPrepBookings ) {
            // each column type follows a column name defined in the model
            list = new Vector( 10 );
        }
        else {
            list = new Vector( 8 );
        }

        list.add( "checkbox" );             // All
        list.add( "index" );                // Select Column
        list.add( "patron" );               // Patron
        if( m_bPrepBookings ) {
            list.add( "calendar1" );        // Prep
        }
        else {
            list.add( "booklocation" );     // Delivery Location
        }
        list.add( "calendar2" );            // Booked From
        list.add( "calendar3" );            // Booked To
        if( m_bPrepBookings ) {
            list.add( "calendar4" );        // Available
        }
        list.add( "event" );                // Event
        if( m_bPrepBookings ) {
            list.add( "pickup" );           // Pickup Location
        }
        list.add( "booknote" );             // Booking Note

        return list;
    }

    /**
     * Loads the item's bookings and refreshes mode, table, buttons and the PrintTable action;
     * returns silently when there is no record or no reply.
     */
    public void loadTable()
    {
        WorkRec itemRec = getRecord();
        if( itemRec == null )
        {
            return;
        }

        RecordID itemID = itemRec.getRecordID();
        // The server reply is a Hashtable keyed by name, with "status" among its keys.
        Hashtable ht = milstdprotocol.getBookingsForItem( itemID.toString() );
        if( ht == null )
        {
            return;
        }

        String status = ( String ) ht.get("status");
        // A missing status or "error" leaves the table, mode and buttons exactly as they were.
        if( status != null && ! status.equals("error") )
        {
            // Editing needs both the model's permission for this tab and no forced read-only; the
            // mode is set before the rows change so updateButtons sees it.
            if( ! m_bForceReadOnly && m_ILSModel.isAllowEditTab( tabpanel.BOOKINGS ) )
            {
                readWrite();
            }
            else
            {
                readOnly();
            }

            // Clearing the selection before the model swap keeps old row indices from pointing
            // into the new rows; updateButtons then sets the buttons to match the empty selection.
            m_Table.clearSelection();
            m_Table.updateModel( ht );
            m_Table.sizeColumnsToFit( -2 );
            updateButtons();

            // The manager may be absent; then the PrintTable action is not touched here.
            iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
            if( actionMgr != null )
            {
                actionMgr.setActionEnabled( "PrintTable", m_Table.getRowCount() > 0 );
            }
        }
    }

    /**
     * Builds the print rows: a bibliographic header and fields, a blank row, a booking header,
     * then one Vector per table row. Two layouts are used, one for forty-column printers and one
     * for wider ones.
     */
    public void addPrintData( List prtData )
    {
        BibRecord brec = getBibRecord();

        // A local printer whose selection call returns true is stored in the printer preferences
        // under its logical type before printing goes on.
        milprinter printer = milprinter.getStandardPrinter();

        // If local, make sure we have a local printer instance saved in the prefs
        if( printer.isLocalPrinter() )
        {
            if( printer.getPrinter().select( printer, null, true ) )
            {
                PrinterPrefs.saveCurrentPrinter( printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter() );
            }
        }

        // Forty-column printing puts 2 spaces between record ID and heading and labels each value;
        // wider printing puts 10 spaces and prints a header row of column names instead.
        boolean bForty = printer.isFortyColumnPrinting();

        StringBuffer buf = new StringBuffer();
        // The header line starts with the bib record ID only when there is one; the heading text
        // is always added.
        if( brec.getRecordID() != null )
        {
            buf.append( brec.getRecordID() );
            if( bForty )
            {
                buf.append( "  " );
            }
            else
            {
                buf.append( "          " );
            }
        }
        buf.append( milstring.getInstance().getString( "BIBLIOGRAPHIC Information" ) );
        milprinter.addCenteredLine( buf.toString(), prtData );

        // Add Bibliographic data
        ILSUtils.addBibFieldsToPrint( brec, prtData );

        // Blank line
        Vector v = new Vector(1);
        v.add( " " );
        prtData.add(v);

        // Add Booking title
        buf = new StringBuffer();
        // Unlike the bibliographic header, the booking heading line is printed only when the item
        // record has an ID.
        if( getRecord().getRecordID() != null )
        {
            buf.append( getRecord().getRecordID() );
            if( bForty )
            {
                buf.append( "  " );
            }
            else
            {
                buf.append( "          " );
            }
            buf.append( m_String.getString("BOOKING Information") );
            milprinter.addCenteredLine( buf.toString(), prtData );
        }

        // Add Booking data
        int rowCount = m_Table.getRowCount();
        // Column 0 is left out in every loop below, so its name and values are never printed.
        int columnCount = m_Table.getColumnCount();

        String [] columnName = null;

        if( bForty )
        {
            // Slot 0 of columnName stays null and is never read, since the loops start at 1.
            columnName = new String[columnCount];
            for( int c = 1; c < columnCount; c++ )
            {
                columnName[c] = m_Table.getColumnName(c).toUpperCase() + ": ";
            }
        }
        else
        {
            // For wide printers the column names go out as their own first row, and the value rows
            // below line up with it.
            v = new Vector( columnCount );
            for( int c = 1; c < columnCount; c++ )
            {
                v.add( m_Table.getColumnName(c) );
            }
            prtData.add( v );
        }

        for( int r = 0; r < rowCount; r++ )
        {
            v = new Vector( columnCount );
            for( int c = 1; c < columnCount; c++ )
            {
                Object value = m_Table.getValueAt( r, c );
                // Calendar cells are turned into text with datefield.format; other values are
                // added as they are.
                if( value instanceof Calendar )
                {
                    value = datefield.format( ( Calendar ) value );
                }

                // In forty-column mode each value is prefixed with its column label; for example
                // an Event cell holding "Lecture" prints as "EVENT: Lecture".
                if( bForty )
                {
                    v.add( columnName[c] + value );
                }
                else
                {
                    v.add( value );
                }
            }
            prtData.add( v );
        }
    }

    /** We override this method in order to format the output */
    public boolean print()
    {
        // Printing is refused with false when there is no bib record, since addPrintData starts
        // from it.
        if( getBibRecord() == null )
        {
            return false;
        }
        // The panel itself is the printable source of the document, printed with a one-character
        // margin on the standard printer.
        PrintDoc doc = new PrintDoc( this );
        doc.setCharacterMargin( 1 );
        return milprinter.getStandardPrinter().print( doc, true );
    }

    /** Implement tabpanel method */
    public void setupActions( iiiactionmanager mgr )
    {
        // PrintTable is enabled only while the table has rows; removeActions below turns it off
        // again.
        mgr.setEnabled( "PrintTable", m_Table.getRowCount() > 0 );
    }

    /** Implement tabpanel method */
    public void removeActions( iiiactionmanager mgr )
    {
        mgr.setEnabled( "PrintTable", false );
    }

    /** Manage card panel */
    public void setVisible( boolean bVisible )
    {
        // readOnly and readWrite switch cards only while the panel is showing, so the card
        // matching m_bReadOnly is chosen again when it becomes visible.
        if( bVisible && m_ControlPanel != null )
        {
            m_ControlPanel.showCard( m_bReadOnly ? READ_ONLY : READ_WRITE );
        }
        super.setVisible( bVisible );
    }

    /** Set force to read-only */
    public void setForceReadOnly( boolean bSet )
    {
        // Takes effect on the next loadTable; the current mode and card are not changed here.
        m_bForceReadOnly = bSet;
    }

    /** Get force read-only */
    public boolean getForceReadOnly()
    {
        return m_bForceReadOnly;
    }

    /**
     * Sets read-only mode; the flag always changes, but the card changes only while showing,
     * otherwise setVisible applies it later.
     */
    public void readOnly()
    {
        m_bReadOnly = true;
        if( isShowing() )
        {
            m_ControlPanel.showCard( READ_ONLY );
        }
    }

    /**
     * Same as readOnly, for read-write mode.
     */
    public void readWrite()
    {
        m_bReadOnly = false;
        if( isShowing() )
        {
            m_ControlPanel.showCard( READ_WRITE );
        }
    }

    /** Create table popup menu */
    public void initializePopupMenu()
    {
        //--- Popup menu
        m_PopupMenu = new iiipopupmenu();
        // Registers the panel both for item actions (popupAction) and for menu visibility
        // (popupMenuWillBecomeVisible), where item states are refreshed.
        m_PopupMenu.addPopupComponent( m_Table );
        m_PopupMenu.addPopupListener( this );
        m_PopupMenu.addPopupMenuListener( this );

        // The number passed with each item is its id; popupAction handles ids 0, 2 and 72 itself,
        // while the booking items run through the actions given to them below.
        m_CopyMenuItem = new iiimenuitem( m_String.getString( "Copy" ), 0 );
        m_AddBookingMenuItem = new iiimenuitem( m_String.getString( "Add Booking" ), 37 );
        m_ViewBookingMenuItem = new iiimenuitem( m_String.getString( "View Booking" ), 42 );
        m_CancelBookingMenuItem = new iiimenuitem( m_String.getString( "Cancel Bookings" ), 40 );
        m_PrintSlipMenuItem = new iiimenuitem( m_String.getString( "Print Slips" ), 63 );
        // The history item exists only when history is allowed; the null check further down guards
        // the case where it was never created.
        if( okToShowHistory() )
        {
            m_HistoryMenuItem = new iiimenuitem( m_String.getString( "History" ), 62 );
        }
        m_PrintTableMenuItem = new iiimenuitem( m_String.getString( "Print Table" ), 2 );

        m_PopupMenu.addMenuItem( m_CopyMenuItem );
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem( m_AddBookingMenuItem );
        m_PopupMenu.addMenuItem( m_ViewBookingMenuItem );
        m_PopupMenu.addMenuItem( m_CancelBookingMenuItem );
        m_PopupMenu.addMenuItem( m_PrintSlipMenuItem );
        if( okToShowHistory() )
        {
            m_PopupMenu.addMenuItem( m_HistoryMenuItem );
        }
        m_PopupMenu.addSeparator();
        m_PopupMenu.addMenuItem( m_PrintTableMenuItem );

        // Sharing the action objects with the buttons means the popup items run the same handlers
        // as the buttons.
        m_AddBookingMenuItem.setAction( m_AddBookingAction );
        m_ViewBookingMenuItem.setAction( m_ViewBookingAction );
        m_CancelBookingMenuItem.setAction( m_CancelBookingAction );
        m_PrintSlipMenuItem.setAction( m_PrintSlipAction );
        if( m_HistoryMenuItem != null )
        {
            m_HistoryMenuItem.setAction( m_HistoryAction );
        }

        // The volume item is created here but not added; popupMenuWillBecomeVisible adds it only
        // when the item has a volume.
        if( VolumeRecord.isAvailable() )
        {
            m_ViewVolumeMenuItem =
                new iiimenuitem( m_String.getString( "Go to volume" ), 72 );
        }
    }

    /**
     * The cast assumes the table's model is a miltablemodel, as set up in the constructor.
     */
    public miltablemodel getTableModel()
    {
        return ( miltablemodel ) m_Table.getModel();
    }

    //--- Private

    private void busyRecord()
    {
        // Does nothing when there is no record; otherwise marks it busy before the save-and-book
        // sequence in onAddBooking.
        WorkRec rec = getRecord();
        if( rec != null )
        {
            rec.busy();
        }
    }

    /**
     * This method will check to see if the record (item) has changed.
     *
     * @return boolean a false value indicates problems with updating (item) the record or
     *         that an update was not made.  a true value indicates successful processing
     *         of the update
     */
    private boolean updateServer()
    {
        // Returns true when there is no record or it is unchanged, so callers may go on without
        // saving.
        WorkRec rec = getRecord();
        if( rec != null )
        {
            if( rec.hasBeenChanged() )
            {
                // A changed record that does not exist on the server cannot be saved, so false is
                // returned without asking.
                if( !RecordUtils.recordExists( rec ) )
                {
                    return false;
                }
                milstring m = milstring.getInstance();
                milmsgbox dlg = new milmsgbox( "WARNING", milmsgbox.YESNOCL_DIALOG );
                dlg.addMessage( m.getString( "WARNING: ITEM Record has been changed." ) );
                dlg.addMessage( m.getString( "Save changes before proceeding?" ) );

                // Result 0 saves and returns the save outcome; -1 reloads the record, dropping
                // local edits, and returns true; any other result returns true without saving or
                // reloading.
                int result = ( ( Integer ) dlg.showDialog( this ) ).intValue();
                UpdateHandler updateHandler = new RecordUtils.DefaultUpdateHandler( this );
                if( result == 0 )  // save
                {
                    //--
                    //-- We should take care of any new volume creation
                    //-- if the main record is a Bib record.
                    //--
                    if( rec.getRecordType() == RecordType.BIB )
                    {
                        // For a bibliographic record, each newly linked child is created and
                        // attached first; the first nonzero result stops the loop and returns
                        // false before the main record is saved.
                        RecordLink[] newLinks = LinkUtils.getNewLinks( rec );
                        for( int i = 0; i < newLinks.length; ++i )
                        {
                            WorkRec.Parent parent = ( WorkRec.Parent )rec;
                            WorkRec.Child child = ( WorkRec.Child )newLinks[i].getRecord();
                            int updateResult =
                                RecordUtils.createAndAttachRecord( parent, child, false, updateHandler );
                            if( updateResult != 0 )
                            {
                                return false;
                            }
                            // Each child that was attached is announced with an ILSEvent of id 20
                            // carrying the child.
                            m_ILSModel.fireILS( new ILSEvent( this, 20, child ) );
                        }
                    }
                    // LEAVEBUSY keeps the record busy after the save so onAddBooking can free it
                    // later.
                    return RecordUtils.updateRecord( rec, WorkRec.BusyState.LEAVEBUSY, updateHandler );
                }
                else if( result == -1 )
                {
                    RecordUtils.reloadRecord( rec );
                    return true;
                }

                return true;
            }
        }

        return true;
    }

    /**
     * Releases the record that busyRecord or the LEAVEBUSY save left busy; does nothing without a
     * record.
     */
    private void freeRecord()
    {
        WorkRec rec = getRecord();
        if( rec != null )
        {
            RecordUtils.freeRecord( rec );
        }
    }

    /**
     * Reloads the panel's record; used after a booking is added.
     */
    private void reloadRecord()
    {
        WorkRec rec = getRecord();
        if( rec != null )
        {
            RecordUtils.reloadRecord( rec );
        }
    }

    /** Add booking for the selected item */
    private void onAddBooking()
    {
        //--- Save pending item changes before booking; the item is left busy
        busyRecord();
        // updateServer saves with LEAVEBUSY, so the item stays busy from here through the booking
        // dialog. It is freed once the booking dialog closes or the save fails.
        if( !updateServer() )
        {
            // On a failed or refused save the user is told no booking was made and the record is
            // freed before returning.
            milmsgbox dlg = new milmsgbox( "WARNING" );
            dlg.addMessage( milstring.getInstance().getString("No booking was made.") );
            dlg.showDialog( this );
            freeRecord();
            return;
        }

        // The item to book is the model's linked record, which is not necessarily the same object
        // as getRecord().
        ItemRecord irec = ( ItemRecord ) m_ILSModel.getLinkedRecord();
        // Only a successful booking reloads the panel's record and the item, fires ILSEvent 21
        // with the item and sends record event 0.
        if( BookingManager.addBooking( this, irec ) )
        {
            reloadRecord();
            RecordUtils.reloadRecord( irec );
            ILSEvent le = new ILSEvent( this, 21, irec );
            m_ILSModel.fireILS( le );
            fireRecordEvent( new recordevent( this, 0 ) );
        }
        // Runs whether or not the booking succeeded, ending the busy span started by busyRecord.
        freeRecord();
    }

    /**
     * Looks up all data column indices by model column name, once per model.
     */
    private void findAllDataColumnPositions()
    {
        // Only m_nRecnumCol is checked; if "_recnum" is not found it stays negative and every
        // lookup is repeated on the next call.
        if( m_nRecnumCol >= 0 )
        {
            return;  // We already know!
        }

        miltablemodel tm = getTableModel();

        // Names with a leading underscore are data columns; patron, event, booknote and
        // booklocation match type names used in the visible column list.
        m_nRecnumCol = tm.findColumn("_recnum");
        m_nPatronNameCol = tm.findColumn("patron");
        m_nTitleCol = tm.findColumn("_normtitle");
        m_nCallNoCol = tm.findColumn("_callno");
        m_nBarcodeCol = tm.findColumn("_barcode");
        m_nPrepTimeCol = tm.findColumn("_preptime");
        m_nBookedFromTimeCol = tm.findColumn("_fromtime");
        m_nBookedToTimeCol = tm.findColumn("_totime");
        m_nTimeAvailableCol = tm.findColumn("_availtime");
        m_nBookingNoteCol = tm.findColumn("booknote");
        m_nBookingPickUpTypeCol = tm.findColumn("_bookpicktype");
        m_nSelfBookCol = tm.findColumn("_selfbook");
        m_nEventNameCol = tm.findColumn("event");
        m_nBookingDateCol = tm.findColumn("_bookdate");
        m_nDeliveryLocationCol = tm.findColumn("booklocation");
        m_nItemLocCol = tm.findColumn("_location");
        m_nPickupLocation = tm.findColumn("_pickup");
        m_nPatronRecidCol = tm.findColumn("_patron");
    }

    /** Helper function to collect all the booking information into a data class for the manager */
    private BookingRecord fillBookingRecord( int row )
    {
        // Copies one row into a new BookingRecord; row is passed straight to the model's
        // getValueAt.
        BookingRecord data = new BookingRecord();

        // Make sure we know the position of all the columns
        findAllDataColumnPositions();

        // Every column is expected to hold a String; the casts below throw for any other value
        // type.
        String patronName = null;
        String recnum = null;
        String title = null;
        String callNo = null;
        String barcode = null;
        String prepTime = null;
        String bookedFromTime = null;
        String bookedToTime = null;
        String timeAvailable = null;
        String bookingNote = null;
        String bookingPickUpType = null;
        String bookingLocation = null;
        String selfBook = null;
        String eventName = null;
        String bookingDate = null;
        String deliveryLocation = null;
        String itemLocation = null;
        String pickupLocation = null;
        String precid = null;

        // Fill in the data table with information in each column of the row
        miltablemodel tm = getTableModel();
        if( m_nPatronNameCol >= 0 )
        {
            patronName = (String) tm.getValueAt( row, m_nPatronNameCol );
            data.set_sPatronName( patronName );
        }
        if( m_nRecnumCol >= 0 )
        {
            recnum = ( String ) tm.getValueAt( row, m_nRecnumCol );
            // The first character of the record number is dropped and the rest parsed, so a value
            // such as "x42" gives 42; a non-numeric rest throws NumberFormatException.
            data.set_iItemRecNum( Integer.parseInt( recnum.substring( 1 ) ) );
        }
        if( m_nTitleCol >= 0 )
        {
            title = (String) tm.getValueAt( row, m_nTitleCol );
            data.set_sTitle( title );
        }
        if( m_nCallNoCol >= 0 )
        {
            callNo = (String) tm.getValueAt( row, m_nCallNoCol );
            data.set_sCallNumber( callNo );
        }
        if( m_nBarcodeCol >= 0 )
        {
            barcode = (String) tm.getValueAt( row, m_nBarcodeCol );
            data.set_sBarcode( barcode );
        }
        if( m_nPrepTimeCol >= 0 )
        {
            prepTime = (String) tm.getValueAt( row, m_nPrepTimeCol );
            // Each time column is turned into a MilDenseTimestamp built from the column text; the
            // availability column below fills the prepped-to time.
            data.set_mdtPreppedFrom( new MilDenseTimestamp( prepTime ) );
        }
        if( m_nBookedFromTimeCol >= 0 )
        {
            bookedFromTime = (String) tm.getValueAt( row, m_nBookedFromTimeCol );
            data.set_mdtBookingFrom( new MilDenseTimestamp( bookedFromTime ) );
        }
        if( m_nBookedToTimeCol >= 0 )
        {
            bookedToTime = (String) tm.getValueAt( row, m_nBookedToTimeCol );
            data.set_mdtBookingTo( new MilDenseTimestamp( bookedToTime ) );
        }
        if( m_nTimeAvailableCol >= 0 )
        {
            timeAvailable = (String) tm.getValueAt( row, m_nTimeAvailableCol );
            data.set_mdtPreppedTo( new MilDenseTimestamp( timeAvailable ) );
        }
        if( m_nBookingNoteCol >= 0 )
        {
            bookingNote = (String) tm.getValueAt( row, m_nBookingNoteCol );
            data.set_sBookingNote( bookingNote );
        }
        if( m_nBookingPickUpTypeCol >= 0 )
        {
            bookingPickUpType = (String) tm.getValueAt( row, m_nBookingPickUpTypeCol );
            bookingPickUpType = (String) tm.getValueAt( row, m_nBookingPickUpTypeCol );
            // The pickup code maps to a delivery type: "d" gives 1, "dp" gives 2, any other text
            // gives 0; a null value throws.
            if( bookingPickUpType.equals( "d" ) )
            {
                data.set_eDeliveryType( 1 );
            }
            else if( bookingPickUpType.equals( "dp" ) )
            {
                data.set_eDeliveryType( 2 );
            }
            else
            {
                data.set_eDeliveryType( 0 );
            }
        }
        if( m_nSelfBookCol >= 0 )
        {
            selfBook = (String) tm.getValueAt( row, m_nSelfBookCol );
            // The self-booking flag compares case-insensitively with "yes": "Yes" gives 1, "no" or
            // "" give 0.
            data.set_eBookingType( ( selfBook.toLowerCase().equals( "yes" ) ) ? 1 : 0 );
        }
        if( m_nEventNameCol >= 0 )
        {
            eventName = (String) tm.getValueAt( row, m_nEventNameCol );
            data.set_sEventName( eventName );
        }
        if( m_nBookingDateCol >= 0 )
        {
            bookingDate = (String) tm.getValueAt( row, m_nBookingDateCol );
            data.set_mdtBookingMade( new MilDenseTimestamp( bookingDate ) );
        }
        if( m_nDeliveryLocationCol >= 0 )
        {
            deliveryLocation = (String) tm.getValueAt( row, m_nDeliveryLocationCol );
            data.set_sDeliveryLoc( deliveryLocation );
        }
        if( m_nItemLocCol >= 0 )
        {
            itemLocation = (String) tm.getValueAt( row, m_nItemLocCol );
            data.set_sItemLocation( itemLocation );
        }
        if( m_nPickupLocation >= 0 )
        {
            pickupLocation = (String) tm.getValueAt( row, m_nPickupLocation );
            data.set_sPickupLocation( pickupLocation );
        }
        if( m_nPatronRecidCol >= 0 )
        {
            precid = ( String ) tm.getValueAt( row, m_nPatronRecidCol );
            // The patron record number is parsed the same way as the item record number, dropping
            // its first character.
            data.set_iPatronRecNum( Integer.parseInt( precid.substring( 1 ) ) );
        }
        return data;
    }

    /** View the booking for the selected item */
    private void onViewBooking()
    {
        // Only the first selected row is viewed; with no selection nothing happens.
        int selectedRow = m_Table.getSelectedRow();
        if( selectedRow < 0 )
        {
            return;
        }

        // Collect the info for the selected booking in a data class
        BookingRecord br = fillBookingRecord( selectedRow );

        // A true result from the viewer means the booking changed, so the record is reloaded and
        // ILSEvent 21 is fired without a record.
        if( BookingManager.viewBooking( this, getRecord().getRecordID(), br, true, false ) )
        {
            // Changes were made to the booking, so reload and update this view
            getRecord().load( true );

            ILSEvent event = new ILSEvent( this, 21 );

            m_ILSModel.fireILS( event );
        }

    }

    /** Cancel the booking for the selected item */
    private void onCancelBooking()
    {
        // If nothing is selected - just return
        int[] selectedRows = m_Table.getSelectedRows();
        // With no selected rows the method returns before any dialog is shown.
        if( selectedRows == null || selectedRows.length == 0 )
        {
            return;
        }

        // Confirmation
        milmsgbox msgbox = new milmsgbox( m_String.getString("Confirmation"), milmsgbox.YESORNO_DIALOG );

        // The prompt matches the count; for three selected rows "%0" becomes "3".
        if( m_Table.getSelectedRowCount() == 1 )
        {
            msgbox.addMessage( m_String.getString( "Are you sure you want to cancel 1 booking?" ) );
        }
        else
        {
            msgbox.addMessage( m_String.format
                ( "Are you sure you want to cancel %0 bookings?", String.valueOf( m_Table.getSelectedRowCount() ) ) );
        }

        // Focus starts on the first button of the yes/no dialog.
        msgbox.setInitFocusButton( 0 );
        Integer result = ( Integer ) msgbox.showDialog( this );
        // Any answer other than YES_INT ends the method with nothing cancelled.
        if( !result.equals( milmsgbox.YES_INT ) )
        {
            return;
        }

        // Get the info for the selected bookings in data classes
        RecordID [] recordList = new RecordID [selectedRows.length];
        // Parallel arrays: entry i pairs the item record ID with the booked-from time of selected
        // row i; every entry of recordList holds the same item ID.
        Long [] bookfromList = new Long [selectedRows.length];

        for( int i=0; i < selectedRows.length; i++ )
        {
            recordList[i] = getRecord().getRecordID();

            BookingRecord br = fillBookingRecord( selectedRows[i] );
            // The booked-from timestamp text is parsed as a Long; text that is not a number throws
            // NumberFormatException.
            bookfromList[i] = new Long( br.get_mdtBookingFrom().toString() );
        }

        // Only a successful cancel reloads the record and fires ILSEvent 21, as in onViewBooking.
        if( BookingManager.cancelBookings( this, recordList, bookfromList, getRecord().getRecordID() ) )
        {
            // Changes were made to the booking, so reload and update this view
            getRecord().load( true );

            ILSEvent event = new ILSEvent( this, 21 );

            m_ILSModel.fireILS( event );
        }
    }

    /** Print Booking Slip for the selected item */
    private void onPrintSlip()
    {
        // If nothing is selected - just return
        int[] selectedRows = m_Table.getSelectedRows();
        // As in onCancelBooking, no selection means no work.
        if( selectedRows == null || selectedRows.length == 0 )
        {
            return;
        }

        // Get the info for the selected bookings in data classes
        BookingRecord [] list = new BookingRecord [selectedRows.length];
        // Every selected row becomes a BookingRecord; slips go to the receipt printer with no
        // confirmation and no reload afterwards.
        for( int i=0; i < list.length; i++ )
        {
            list[i] = fillBookingRecord( selectedRows[i] );
        }
        BookingManager.printSlips( list, milprinter.getReceiptPrinter() );
    }

    /** Display Booking History for the selected item */
    private void onHistory()
    {
        // Opens the history view for the item by its record number; no selection is needed.
        BookingManager.showItemHistoryPanel( this, getRecord().getRecordNumber() );
    }

    private void updateButtons()
    {
        int[] selectedRows = m_Table.getSelectedRows();

        // View needs exactly one selected row; cancel and print slips need one or more.
        boolean someSelected = ( selectedRows != null && selectedRows.length > 0 );
        boolean oneSelected = ( selectedRows != null && selectedRows.length == 1 );

        // Under the web skin the states change only in read-only mode, where all three are turned
        // off; otherwise they follow the selection. The add action is never changed here.
        if( AppContext.isWebSkin() ) {
            if( m_bReadOnly ) {
                m_ViewBookingAction.setEnabled( false );
                m_CancelBookingAction.setEnabled( false );
                m_PrintSlipAction.setEnabled( false );
            }
        }
        else {
            m_ViewBookingAction.setEnabled( oneSelected );
            m_CancelBookingAction.setEnabled( someSelected );
            m_PrintSlipAction.setEnabled( someSelected );
        }
    }

    //--- ListSelectionListener
    public void valueChanged( ListSelectionEvent e )
    {
        // Events fired while the selection is still changing are skipped, so the buttons update
        // once the selection settles.
        if( !e.getValueIsAdjusting() )
        {
            updateButtons();
        }
    }

    //--- Listener popup events
    public void popupAction( popupevent e )
    {
        // Handles the popup items that have no action: copy, print and go-to-volume.
        switch( e.getID() )
        {
            // Copies the cell under the point where the popup was opened, not the selected cell.
            case 0:
                Point p = m_PopupMenu.getPointInvokedAt();
                m_Table.copyValueAt( m_Table.rowAtPoint( p ), m_Table.columnAtPoint( p ) );
                break;

            case 2:
                print();
                break;

            // Opens the item's volume with record event 5; nothing happens when the item has no
            // volume.
            case 72:
                RecordID volumeId = getVolumeForItem();
                if( volumeId != null )
                {
                    fireRecordEvent( new recordevent( this, 5, volumeId ) );
                }
                break;
        }
    }

    //--- Listen for popup shown to set enable states
    public void popupMenuCanceled( PopupMenuEvent ev )
    {
    }

    public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
    {
    }

    public void popupMenuWillBecomeVisible( PopupMenuEvent ev )
    {
        // The cell under the click decides the copy item: it is enabled only for String values.
        Point p = m_PopupMenu.getPointInvokedAt();
        Object value = m_Table.getValueAt( m_Table.rowAtPoint( p ), m_Table.columnAtPoint( p ) );
        m_CopyMenuItem.setEnabled( value != null && value instanceof String );
        // Under the web skin the copy item is also given a clipboard copier for that cell value.
        if( AppContext.isWebSkin() ) {
            AppContext.makeClipboardCopier( m_CopyMenuItem, value );
        }
        // Booking items follow only the read-only flag here; selection checks happen in the
        // handlers, which return early with no selection.
        m_AddBookingMenuItem.setEnabled( ! m_bReadOnly );
        m_ViewBookingMenuItem.setEnabled( ! m_bReadOnly );
        m_CancelBookingMenuItem.setEnabled( ! m_bReadOnly );
        m_PrintSlipMenuItem.setEnabled( ! m_bReadOnly );
        if( m_HistoryMenuItem != null )
        {
            m_HistoryMenuItem.setEnabled( ! m_bReadOnly );
        }
        // The volume item is added with its volume ID in the label, or removed, each time the
        // popup opens.
        if( m_ViewVolumeMenuItem != null )
        {
            RecordID volumeId = getVolumeForItem();
            if( volumeId != null )
            {
                m_ViewVolumeMenuItem.setText(
                    milstring.getInstance().format( "Go to volume %0", volumeId ) );
                m_PopupMenu.addMenuItem( m_ViewVolumeMenuItem );
            }
            else
            {
                m_PopupMenu.removeMenuItem( m_ViewVolumeMenuItem );
            }
        }
    }

    /**
     * Returns the volume ID only for an item record; a null or any other record type gives null.
     */
    private RecordID getVolumeForItem()
    {
        WorkRec rec = getRecord();
        return( ( rec instanceof ItemRecord ? ( ( ItemRecord )rec ).getVolumeID() : null ) );
    }

    /** Implement ILSListener interface */
    public void ILSAction( ILSEvent e )
    {
        // ILSEvents with id 20 or 21 refresh the title from the event's record; the table is
        // reloaded only while the panel is showing.
        if( e.getId() == 20 ||
            e.getId() == 21 )
        {
            updateTitle( e.getRecord() );
            if( isShowing() )
            {
                updateView();
            }
        }
    }

    //--- Actions

    private class AddBookingAction extends authorizedaction
    {
        /**
         * Built lazily on first request and then kept for the life of the action.
         */
        private java.util.Set funcs;

        {
            funcs = null;
        }

        /**
         * Passes the action key and menu text to authorizedaction.
         */
        public AddBookingAction()
        {
            super( "add_booking", "&Add Booking" );
        }

        /**
         * Requires the single function authfunc.getFunction(130); the other four actions ask for
         * the same function.
         */
        public java.util.Set getAuthorizedFunctions()
        {
            if( funcs == null )
            {
                funcs = new HashSet();
                funcs.add( authfunc.getFunction(130) );
            }
            return funcs;
        }

        /**
         * Runs the full save-then-book sequence of onAddBooking.
         */
        public void doAction( ActionEvent e )
        {
            onAddBooking();
        }
    } // class AddBookingAction

    /**
     * Opens the first selected booking through onViewBooking, guarded by the same function set as
     * the other actions.
     */
    private class ViewBookingAction extends authorizedaction
    {
        private java.util.Set funcs;

        {
            funcs = null;
        }

        public ViewBookingAction()
        {
            super( "view_booking", "View &Booking" );
        }

        public java.util.Set getAuthorizedFunctions()
        {
            if( funcs == null )
            {
                funcs = new HashSet();
                funcs.add( authfunc.getFunction(130) );
            }
            return funcs;
        }

        public void doAction( ActionEvent e )
        {
            onViewBooking();
        }
    } // class ViewBookingAction

    /**
     * Cancels the selected bookings after confirmation through onCancelBooking.
     */
    private class CancelBookingAction extends authorizedaction
    {
        private java.util.Set funcs;

        {
            funcs = null;
        }

        public CancelBookingAction()
        {
            super( "cancel_booking", "&Cancel Booking" );
        }

        public java.util.Set getAuthorizedFunctions()
        {
            if( funcs == null )
            {
                funcs = new HashSet();
                funcs.add( authfunc.getFunction(130) );
            }
            return funcs;
        }

        public void doAction( ActionEvent e )
        {
            onCancelBooking();
        }
    } // class CancelBookingAction

    /**
     * Prints slips for the selected bookings through onPrintSlip.
     */
    public class PrintSlipAction extends authorizedaction
    {
        private java.util.Set funcs;

        {
            funcs = null;
        }

        public PrintSlipAction()
        {
            super( "print_slip", "&Print Slip" );
        }

        public java.util.Set getAuthorizedFunctions()
        {
            if( funcs == null )
            {
                funcs = new HashSet();
                funcs.add( authfunc.getFunction(130) );
            }
            return funcs;
        }

        public void doAction( ActionEvent e )
        {
            onPrintSlip();
        }
    } // class PrintSlipAction

    /**
     * Shows the item's booking history; its button and popup item exist only when okToShowHistory
     * allows.
     */
    public class HistoryAction extends authorizedaction
    {
        private java.util.Set funcs;

        {
            funcs = null;
        }

        public HistoryAction()
        {
            super( "history_action", "H&istory" );
        }

        public java.util.Set getAuthorizedFunctions()
        {
            if( funcs == null )
            {
                funcs = new HashSet();
                funcs.add( authfunc.getFunction(130) );
            }
            return funcs;
        }

        public void doAction( ActionEvent e )
        {
            onHistory();
        }

    } // class HistoryAction
    
} // class ItemBookingSummaryPanel
