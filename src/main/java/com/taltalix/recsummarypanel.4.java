package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

class recsummarypanel extends tabpanel
    implements ActionListener, enableable, KeyListener,
               ListSelectionListener, milprintable,
               iiieventlistener, popuplistener, ErrorHandler, SpiffySpineLabelDataProvider {

    private HoldItemSummary m_HoldSummary;
    private ERMLinkSummary m_ERMLinkSummary;
    private PRSummary m_PRSummary;
    protected sumtablemodel m_DataModel;
    protected BasicTable m_Table;
    protected JButton m_UseBtn;
    private SummaryChooser m_summaryChooser;
    private static milstring m_String;
    protected String m_CurrentCard;
    private boolean m_bShowUseBtn = true;

    /**
     * Null until isHasMilBookingOn first reads the option.
     */
    private Boolean m_hasMilBooking;
    private Boolean m_hasERM = null;
    protected ILSModel m_ILSModel;

    // flag to indicate there are pending changes to the parent record
    // since this object last was visible
    private boolean m_bStaleParent = false;
    /**
     * Cleared by initDataModel once the linked record has been highlighted again.
     */
    private boolean m_bStaleLink = false;

    // is a DCB system
    private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    // used to store relationship between item records and their holding records for move op
    private Hashtable m_hItemHldgsLinks;

    // tracking last parent type so the summary type selection combo boxes can be reset only when
    // absolutely necessary.
    private RecordType m_lastParentType;

    private ERMRecord getERMRecord() {
        WorkRec.Parent rec = getParentRecord();
        if ( rec instanceof ERMRecord )
            return ( ERMRecord )rec;
        return null;
    }
    private ProgramRecord getProgramRecord() {
        WorkRec.Parent rec = getParentRecord();
        if ( rec instanceof ProgramRecord )
            return ( ProgramRecord )rec;
        return null;
    }

    private WorkRec.Parent getParentRecord() {
        return m_ILSModel.getParentRecord();
    }
    private RecordType getParentRecordType() {
        WorkRec parent = getParentRecord();
        return ( parent != null ) ? parent.getRecordType() : null;
    }

    private WorkRec.Child getLinkedRecord() {
        return m_ILSModel.getLinkedRecord();
    }

    public ILSModel getILSModel() {
        return m_ILSModel;
    }

    protected RecordID getRecordID() {
        int nRow = m_Table.getSelectedRow();
        return getRecordID( nRow );
    }

    public void selectRecordID() {
        selectRecordID( getRecordID() );
    }

    public void selectRecord( WorkRec rec ) {
        fireRecordEvent( new recordevent(this, 3, rec) );
    }

    private RecordID[] getAllRecordsIDs() {
        int [] allRows = new int [ getRowCount() ];
        for ( int i = 1; i < getRowCount(); i++ )
            allRows[ i ] = i;
        if (m_PRSummary != null) {
            return m_PRSummary.getDataModel().getRecordIDs( allRows );
        } else {
            return m_DataModel.getRecordIDs( allRows );
        }

    }

    /**
     * With a null type, the label falls back to the type of the selected row. In MULTIADD mode the
     * type title gets "(s)" and is translated, so an item title T becomes "&Add Selected T(s)";
     * the book label is only used for items.
     */
    private void updateUseButton( RecordType rectype ) {

        String sFormat = "&Use Selected %0";

        if ( rectype == null ) {
            RecordID id = getRecordID();
            if ( id != null )
                rectype = id.getRecordType();
        }
        String sRectype = ( rectype != null ) ? rectype.getTitleDisplay() : "";

        if ( m_ILSModel.isAllowSelectRectype( rectype ) ) {
            ILSModel.SelectMode selectMode =
                m_ILSModel.getCurrentSelectMode();
            if ( selectMode == ILSModel.SELECT_MODE_ADD ) {
                sFormat = "&Add Selected %0";
            } else if (selectMode == ILSModel.SELECT_MODE_MULTIADD ) {
                sFormat = "&Add Selected %0";
                if ( rectype != null) {
                    sRectype = milstring.getInstance().getString( sRectype + "(s)" );
                }
            } else if ( ( selectMode == ILSModel.SELECT_MODE_BOOK )
                        && ( rectype == RecordType.ITEM ) ) {
                // only items support booking
                sFormat = "&Book Selected %0";
            }
        }
        computil.changeJButton( m_UseBtn, sFormat, new Object[]{ sRectype } );
    }

    /**
     * The Use button needs the view preference on, at least one row and at least one selected row.
     * For a null or ALL type, every selected row must map to a record inside the accounting unit
     * whose own type is allowed in the current select mode.
     */
    private boolean canEnableUse( RecordType rectype ) {
        // use-button view specific preference
        if ( !m_bShowUseBtn )
            return false;

        if ( getRowCount() <= 0 )
            return false;

        int [] selectedRows = m_Table.getSelectedRows();
        if ( ( selectedRows == null ) || ( selectedRows.length <= 0 ) )
            return false;

        if ( ( rectype == null ) || ( rectype == RecordType.ALL ) ) {
            // if any of the selected rectypes is not supported
            // for the select mode, bail as well.
            for ( int i = 0; i < selectedRows.length; i++ ) {
                RecordID recID = getRecordID( selectedRows[ i ] );
                if ( ( recID == null ) ||
                     ( recID.isWithinAcctUnit() != true ) ||
                     ( m_ILSModel.isAllowSelectRectype( recID.getRecordType() ) == false ) )
                    return false;
            }
            return true;
        }
        if ( m_ILSModel.isAllowSelectRectype( rectype ) == false )
            return false;
        // selected order and check-in records must already exist
        // and be within the accounting unit
        if ( ( rectype == RecordType.ORDER ) ||
             ( rectype == RecordType.CHECKIN ) ) {
            for ( int i = 0; i < selectedRows.length; i++ ) {
                RecordID recID = getRecordID( selectedRows[ i ] );
                if ( ( recID == null ) ||
                     ( recID.isWithinAcctUnit() != true ) ||
                     ( recID.isNew() ) )
                    return false;
            }
        }
        return true;
    }

    /**
     * Single-record modes act on the selected row. MULTIADD sends one event with a null record and
     * the ids of all selected rows, and does nothing when no row is selected. Rows that map to no
     * record add null to the vector.
     */
    private void useSelectedRecord() {
        ILSModel.SelectMode selectMode = m_ILSModel.getCurrentSelectMode();
        if (selectMode == ILSModel.SELECT_MODE_ADD
            || selectMode == ILSModel.SELECT_MODE_USE
            || selectMode == ILSModel.SELECT_MODE_BOOK ) {
            useRecordID( getRecordID() );
        }
        else if ( selectMode == ILSModel.SELECT_MODE_MULTIADD ) {
            int[] selectedRows = m_Table.getSelectedRows();
            if (selectedRows.length == 0) return;
            Vector v = new Vector(selectedRows.length);
            for ( int i = 0; i < selectedRows.length; i++ ) {
                v.add( getRecordID( selectedRows[ i ] ) );
            }
            fireRecordEvent( new recordevent(
                                 this, 13,
                                 ( WorkRec )null, v ) );
        }

    }

    public void useRecordID( RecordID id, Vector v  ) {
        if ((id != null)
            && (id.isWithinAcctUnit())) {
            selectRecordID( id );
            fireRecordEvent( new recordevent(
                                 this, 13, id, v ) );
        }
    }
    /**
     * Ids outside the accounting unit are ignored. The linked record is set first, so both events
     * carry the record that was just linked.
     */
    public void useRecordID( RecordID id ) {
        if ((id != null)
            && (id.isWithinAcctUnit())) {
            setLinkedRecordID( id );
            selectRecord( getLinkedRecord() );
            fireRecordEvent( new recordevent(
                                 this, 13,
                                 getLinkedRecord() ) );
        }
    }

    /**
     * Any mode or type not matched below gets "&Use Bib", and MULTIADD on a bib also returns "&Use
     * Bib".
     */
    private String getUseBibBtnText() {
        ILSModel.SelectMode selectMode =
            m_ILSModel.getCurrentSelectMode();
        if ( ( getParentRecordType() == RecordType.ERM ) &&
             ( m_ILSModel.isAllowSelectRectype( RecordType.ERM ) ) ) {
            if ( selectMode == ILSModel.SELECT_MODE_USE )
                return "&Use Resource";
            else if ( ( selectMode == ILSModel.SELECT_MODE_ADD ) ||
                      ( selectMode == ILSModel.SELECT_MODE_MULTIADD ) )
                return "&Add Resource";
        } else {
            if ( m_ILSModel.isAllowSelectRectype( RecordType.BIB ) ) {
                if ( selectMode == ILSModel.SELECT_MODE_ADD )
                    return "Add &Bib";
                else if ( selectMode == ILSModel.SELECT_MODE_MULTIADD )
                    return "&Use Bib";
                else if ( selectMode == ILSModel.SELECT_MODE_BOOK )
                    return "B&ook Any Available Item";
            }
        }
        return "&Use Bib";
    }

    public void initDataModel( ) {
        initDataModel( false );
    }

    /**
     * Pending parent and link changes are applied only while the summary view and record summary
     * tab are showing, unless bForce is set. Each stale flag is cleared once its work is done.
     */
    public void initDataModel( boolean bForce ) {
        // only perform initDataModel when summary is visible
        if ( !bForce &&
             ( ( m_ILSModel.getParentView() != ILSModel.SUMMARY_VIEW ) ||
               ( m_ILSModel.getCurrentTab() != tabpanel.RECORD_SUMMARY ) ) )
            return;

        if ( m_bStaleParent ) {
            // clear the summary to prevent user from viewing existing
            // rows that correspond to the previous parent.
            if ( getParentRecord() == null ) {
                m_DataModel.setVector( new Vector() );
                disableObject();
                updateStatusBar();
            } else {
                enableObject();
            }
            repackTable();
            tableChanged();
            updateStatusBar();
            m_bStaleParent = false;
        }

        if ( m_bStaleLink ) {
            // highlight the currently linked record again
            if ( getLinkedRecord() != null ) {
                RecordID linkRecId = getLinkedRecord().getRecordID();
                highlightRecordID( linkRecId );
            }
            updateStatusBar();
            m_bStaleLink = false;
        }
    }

    public void updateHoldCount( RecordID recId, int nDelta ) {
        if ( m_HoldSummary == null )
            return;
        // With no record id, the summary is reloaded and the null id is still passed on below.
        if ( recId == null ) {
            // no specific record given, reload the whole hold summary
            reloadHoldSummary();
        }
        m_HoldSummary.updateHoldCount( recId, nDelta );
    }

    public void reloadHoldSummary() {
        if ( m_HoldSummary == null )
            return;
        RecordID itemID = ( getLinkedRecord() != null ) ? getLinkedRecord().getRecordID() : null;
        // remove the listener so that refreshing does not trigger selection handling
        m_Table.getSelectionModel().removeListSelectionListener( this );
        m_HoldSummary.refreshModel();
        if ( itemID != null ) {
            // just to keep the highlighting
            String sRecID = itemID.toString();
            int column = m_HoldSummary.getRecIDColumnIndex();
            // A column of -1 means no record-id column, so the row is not scrolled to, but the
            // record is still reselected.
            if ( column > -1 ) {
                m_Table.makeRowVisible( sRecID, column, true );
            }
            m_HoldSummary.setSelectedRecord( itemID );
        }
        m_Table.getSelectionModel().addListSelectionListener( this );
    }

    public void reloadSummary() {
        if ( m_DataModel == null )
            return;

        m_DataModel.setReloadAllRecordsSummary( true );
        m_DataModel.setReloadItemRecordsSummary( true );
    }

    public void reloadPRSummary() {
        if (m_PRSummary == null)
            return;

        RecordID sectionID =
            (getLinkedRecord() != null) ? getLinkedRecord().getRecordID() : null;

        // Same pairing as in reloadHoldSummary: the listener is detached only for the refresh and
        // reselect.
        m_Table.getSelectionModel().removeListSelectionListener( this );
        m_PRSummary.refreshModel();
        if ( sectionID != null ) {
            // just to keep the highlighting
            int nRow = m_PRSummary.getRow( sectionID );
            if ( nRow != -1 ) {
                m_Table.makeRowVisible( nRow );
            }
            m_PRSummary.setSelectedRecordID( sectionID );
        }
        m_Table.getSelectionModel().addListSelectionListener( this );
    }

    /**
     * recId must not be null. The link is set and the chooser switched to its type before the
     * select event and the change to the edit tab.
     */
    public void selectAndEditRecord( RecordID recId ) {
        System.out.println("SELECT AND EDIT " + recId );
        setLinkedRecordID( recId );
        m_summaryChooser.setSelectedType( recId.getRecordType() );
        fireRecordEvent( new recordevent( this, 3, getLinkedRecord() ) );
        m_ILSModel.setCurrentTab( EDIT_RECORD );
        m_ILSModel.fireChangeTab( EDIT_RECORD );
    }

    public void clearRecordCache( WorkRec rec ) {
        if ( rec == null )
            return;
        clearRecordCache( rec.getRecordID() );
    }

    /**
     * Returns before clearing either cache when m_DataModel is null; otherwise the id is also
     * dropped from the program registration model.
     */
    public void clearRecordCache( RecordID id ) {
        if ( m_DataModel == null )
            return;
        m_DataModel.clearRecordCache( id );
        if (m_PRSummary != null && m_PRSummary.getDataModel() != null) {
            m_PRSummary.getDataModel().clearRecordCache( id );
        }
    }

    /**
     * Read once per panel and cached; later changes to the option are not seen by this panel.
     */
    private boolean isHasMilBookingOn() {
        if (m_hasMilBooking == null) {
            boolean b = EOFactory.getEOBoolean( "has_mil_booking", false );
            m_hasMilBooking = b ? Boolean.TRUE : Boolean.FALSE;
        }
        return m_hasMilBooking;
    }
    private boolean isHasErmOn() {
        if (m_hasERM == null) {
            boolean b = EOFactory.getEOBoolean( "has_erm", false );
            m_hasERM = b ? Boolean.TRUE : Boolean.FALSE;
        }
        return m_hasERM;
    }

    /**
     * Types are compared by reference; a null type seen twice in a row does not trigger a reset.
     */
    private void resetAvailableSummaryTypes( RecordType parentType ) {
        // only if parent type has changed, reset the available summary types
        if ( m_lastParentType != parentType )
            resetAvailableSummaryTypes();
    }

    private void resetAvailableSummaryTypes() {

        milstring ms = milstring.getInstance();
        editoptions editOpts = editoptions.sharedInstance();

        RecordType parentType = getParentRecordType();
        // Falls back to the model's parent type when no parent record is loaded.
        if ( parentType == null )
            parentType = m_ILSModel.getParentRectype();
        m_lastParentType = parentType;

        // codes and names are parallel lists. Each selector added must be followed by exactly one
        // display name, and the order of the adds is the order shown in the chooser.
        Vector codes = new Vector( 5 );
        Vector names = new Vector( 5 );

        RecordType rectype = m_ILSModel.getCurrentLinkType();
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.ITEM ) &&
             m_ILSModel.isAllowRectype( RecordType.ITEM ) &&
             editOpts.isPrimaryRec( RecordType.ITEM ) ) {
            codes.add( SummaryType.ITEM.getSelector() );
            names.add( RecordType.ITEM.getDisplay() );
        }
        if ( ( ( parentType == RecordType.BIB ) || ( parentType == RecordType.ERM ) ) &&
             hasViewSummaryAuthorization( RecordType.ORDER ) &&
             m_ILSModel.isAllowRectype( RecordType.ORDER ) &&
             editOpts.isPrimaryRec( RecordType.ORDER ) ) {
            codes.add( SummaryType.ORDER.getSelector() );
            names.add( RecordType.ORDER.getTitleDisplay() );
        }
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.CHECKIN ) &&
             m_ILSModel.isAllowRectype( RecordType.CHECKIN ) &&
             editOpts.isPrimaryRec( RecordType.CHECKIN ) ) {
            codes.add( SummaryType.CHECKIN.getSelector() );
            names.add( RecordType.CHECKIN.getTitleDisplay() );
        }
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.VOLUME ) &&
             m_ILSModel.isAllowRectype( RecordType.VOLUME ) &&
             editOpts.isPrimaryRec( RecordType.VOLUME ) ) {
            codes.add( SummaryType.VOLUME.getSelector() );
            names.add( RecordType.VOLUME.getTitleDisplay() );
        }
        if ( ( parentType == RecordType.BIB ) &&
             hasViewSummaryAuthorization( RecordType.ERM ) &&
             m_ILSModel.isAllowRectype( RecordType.ERM ) &&
             editOpts.isPrimaryRec( RecordType.ERM ) ) {
            codes.add( SummaryType.RESOURCE.getSelector() );
            names.add( ms.getString( "Related" ) + " " +
                       RecordType.ERM.getTitleDisplay() + ms.getString( "s" ) );
        }

        if ( parentType == RecordType.ERM ) {
            if ( hasViewSummaryAuthorization( RecordType.LICENSE ) &&
                 m_ILSModel.isAllowRectype( RecordType.LICENSE ) &&
                 editOpts.isPrimaryRec( RecordType.LICENSE ) ) {
                codes.add( SummaryType.LICENSE.getSelector() );
                names.add( RecordType.LICENSE.getTitleDisplay() );
            }
            // For an ERM parent, order and check-in entries use the ERM selectors but are checked
            // against the ORDER and CHECKIN permissions.
            if ( hasViewSummaryAuthorization( RecordType.ORDER ) &&
                 m_ILSModel.isAllowRectype( RecordType.ORDER ) &&
                 editOpts.isPrimaryRec( RecordType.ORDER ) ) {
                codes.add( SummaryType.ERM_ORDER.getSelector() );
                names.add( RecordType.ERM_ORDER.getTitleDisplay() );
            }
            if ( hasViewSummaryAuthorization( RecordType.CHECKIN ) &&
                 m_ILSModel.isAllowRectype( RecordType.CHECKIN ) &&
                 editOpts.isPrimaryRec( RecordType.CHECKIN ) ) {
                codes.add( SummaryType.ERM_HOLDING.getSelector() );
                names.add( ms.getString( "Related Holdings" ) );
            }
        }
        if ( parentType == RecordType.BIB ) {
            // Holds need only view authorization, not isAllowRectype or isPrimaryRec.
            if ( hasViewSummaryAuthorization( RecordType.HOLD ) ) {
                codes.add( SummaryType.HOLD.getSelector());
                if (m_bIsDCB) {
                    names.add( ms.getString("Requests") );
                } else {
                    if ( isHasMilBookingOn() )
                        names.add( ms.getString("Holds/Bookings") );
                    else
                        names.add( RecordType.HOLD.getTitleDisplay() );
                }
            }
        }
        if ( ( parentType == RecordType.PROGRAM ) &&
             hasViewSummaryAuthorization( RecordType.SECTION ) &&
             m_ILSModel.isAllowRectype( RecordType.SECTION ) &&
             editOpts.isPrimaryRec( RecordType.SECTION ) ) {
            codes.add( SummaryType.SECTION.getSelector() );
            names.add( RecordType.SECTION.getTitleDisplay() );
        }

        // When authorized, ALL is always the last choice.
        if ( hasViewSummaryAuthorization( RecordType.ALL ) ) {
            codes.add( SummaryType.ALL.getSelector() );
            names.add( RecordType.ALL.getTitleDisplay() );
        }

        // While a link type is set, this panel stops listening during setData so that replacing
        // the list does not reach actionPerformed. The saved type is then selected again.
        if ( rectype != null ) {
            m_summaryChooser.removeActionListener( this );
            m_summaryChooser.setData( codes, names );
            m_summaryChooser.addActionListener( this );
        } else {
            m_summaryChooser.setData( codes, names );
        }
        if ( rectype != null ) {
            m_summaryChooser.setSelectedType( rectype );
        }
    }

    public void setTags( RecordType rectype, String sTags ) {
        m_DataModel.setTags( rectype, sTags );
    }

    private void submitRow() {
        // The row is read now because the selection may change before the deferred submit runs.
        final int nRow = m_Table.getSelectedRow();

        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    submitRow( nRow );
                }
            });

    }
    /**
     * Maps a table row to a record id for whichever card is showing. A negative row, a row at or
     * past that summary's actual row count, or an unknown card gives null.
     */
    protected RecordID getRecordID( int nRow ) {
        if ( nRow < 0 )
            return null;

        if ( m_CurrentCard.equals( "record_table" ) ) {
            if ( nRow >= m_DataModel.getActualRowCount() )
                return null;

            return m_DataModel.getRecordID( nRow );
        } else if ( m_CurrentCard.equals( "hold_table" ) ) {
            if ( nRow >= m_HoldSummary.getActualRowCount() )
                return null;
            return m_HoldSummary.getRecordAt( nRow );
        } else if ( m_CurrentCard.equals( "erm_links_table" ) ) {
            if ( nRow >= m_ERMLinkSummary.getActualRowCount() )
                return null;
            return m_ERMLinkSummary.getRecordIDAt( nRow );
        } else if ( m_CurrentCard.equals( "program_reg_table" ) ) {
            if ( nRow >= m_PRSummary.getActualRowCount() )
                return null;
            return m_PRSummary.getRecordIDAt( nRow );
        }
        return null;
    }

    /**
     * Reorders the links of recIDs on the parent record to destIndex. recIDs must be non-empty,
     * and all of its entries are treated as the type of recIDs[0]. With has_mono_holdings on,
     * every holdings record linked to a moved item is locked for write before anything is changed,
     * and its item links are re-sorted afterwards.
     */
    private void moveLinks( RecordID [] recIDs, int destIndex ) {
        StringBuffer buf = new StringBuffer();
        buf.append( "recsummary.moveLinks({" );
        for ( int i = 0; i < recIDs.length; i++ ) {
            buf.append( recIDs[ i ] );
            if ( i + 1 < recIDs.length )
                buf.append( ',' );
        }
        buf.append( "}," );
        buf.append( destIndex );
        System.out.println( buf );
        WorkRec.Parent rec = getParentRecord();
        Vector v = new Vector();
        // Rebuilt on every move, so no item/holdings pairs from an earlier parent are left behind;
        // updateLinksOnHoldings reads this map after the move.
        m_hItemHldgsLinks = new Hashtable();
        if ( EOFactory.getEOBoolean( "has_mono_holdings", false ) ) {
            if ( recIDs[0].getRecordType() == RecordType.ITEM ) {
                determineItemHldgsLinks( rec );
            }
            // Each holdings record is collected once, in the order of the first moved item that
            // points to it; the contains check keeps the same record from being locked twice.
            if ( !m_hItemHldgsLinks.isEmpty() ) {
                for ( int i = 0; i < recIDs.length; i++ ) {
                    RecordID hldgsID = ( RecordID ) m_hItemHldgsLinks.get( recIDs[i] );
                    if ( ( hldgsID != null ) && ( !v.contains( hldgsID ) ) ) {
                        v.add( hldgsID );
                    }
                }
            }
        }
        // The parent is the first record locked, so on failure there is nothing else to release.
        if ( !RecordUtils.busyRecord( rec ) ) {
            milmsgbox msgbox = new milmsgbox( "Warning" );
            msgbox.addMessage( m_String.getString( "Cannot move entry." ) );
            msgbox.addMessage( m_String.format( "Record %0 is already in use by the system.", rec.getRecordID().getName() ) );
            msgbox.showDialog( this );
            return;
        }

        if ( EOFactory.getEOBoolean( "has_mono_holdings", false ) ) {
            Hashtable hHldgs = new Hashtable();
            Vector vHldgRecs = new Vector();
            for ( int cnt = 0; cnt < v.size(); cnt++ ) {
                RecordID hldgsID = ( RecordID ) v.elementAt( cnt );
                // Holdings are busied one at a time; on the first one that cannot be busied, every
                // holdings record already held and then the parent are freed before returning, so
                // a failed move leaves no locks behind.
                WorkRec.Child child = (WorkRec.Child)WorkRec.getRecord( this, hldgsID, RecordOp.WRITE );
                if ( !RecordUtils.busyRecord( child ) ) {
                    milmsgbox msgbox = new milmsgbox( "Warning" );
                    msgbox.addMessage( m_String.getString( "Cannot move entry." ) );
                    msgbox.addMessage( m_String.format( "Record %0 is already in use by the system.", child.getRecordID().getName() ) );
                    msgbox.showDialog( this );
                    for ( int i = 0; i < vHldgRecs.size(); i++ ) {
                        hldgsID = ( RecordID ) vHldgRecs.elementAt( i );
                        child = (WorkRec.Child) hHldgs.get( hldgsID );
                        if ( child.busy() ) {
                            RecordUtils.freeRecord( child );
                        }
                    }
                    if ( rec.busy() ) {
                        RecordUtils.freeRecord( rec );
                    }
                    return;
                } else {
                    vHldgRecs.add( hldgsID );
                    hHldgs.put( hldgsID, child );
                }
            }
            // take care of the moving the record
            LinkUtils.moveLinks( rec, recIDs[ 0 ].getRecordType(), recIDs,
                                 destIndex );
            RecordUtils.updateRecord( rec, RecordBusyState.LEAVEBUSY, this );

            updateLinksOnHoldings( rec, hHldgs, vHldgRecs );
        }
        // The option is read again here rather than reused from the branch above; exactly one of
        // the two branches performs the move.
        if (!EOFactory.getEOBoolean( "has_mono_holdings", false )) {
            LinkUtils.moveLinks( rec, recIDs[ 0 ].getRecordType(), recIDs,
                                 destIndex );
            RecordUtils.updateRecord( rec, RecordBusyState.LEAVEBUSY, this );
        }
        repackTable();
        requestFocus();
    }

    /**
     * For each holdings record in v, gathers the moved parent's item links that belong to it, in
     * the parent's new order, puts them at index 1 on that holdings record, writes it and frees
     * it. h must hold a busied record for every id in v.
     */
    private void updateLinksOnHoldings( WorkRec.Parent rec, Hashtable h, Vector v ) {
        RecordID[] tempID = null;
        RecordLink[] bibLinks = LinkUtils.getLinksOfType( rec, RecordType.ITEM );
        for ( int cnt = 0; cnt < v.size(); cnt++ ) {
            Vector vItemsToMove = null;
            vItemsToMove = new Vector();
            RecordID curRecID = ( RecordID ) v.elementAt( cnt );
            for ( int k = 0; k < bibLinks.length; k++ ) {
                // Items with no holdings entry in m_hItemHldgsLinks are left out.
                RecordID hldgsID = ( RecordID ) m_hItemHldgsLinks.get( bibLinks[k].getRecordID() );
                if ( ( hldgsID != null ) && ( hldgsID.equals( curRecID ) ) ) {
                    vItemsToMove.add( bibLinks[ k ].getRecordID() );
                }
            }
            WorkRec.Child hldgsRec = (WorkRec.Child) h.get( curRecID );
            if ( vItemsToMove.size() != 0 ) {
                // convert into RecordID[]
                tempID = null;
                tempID = new RecordID[ vItemsToMove.size() ];
                vItemsToMove.copyInto( tempID );
            }
            LinkUtils.moveLinks( hldgsRec, RecordType.ITEM,
                                 tempID,
                                 1 );
            RecordUtils.updateRecord( hldgsRec, RecordBusyState.LEAVEBUSY, this );
            // Written with LEAVEBUSY above, so the lock is released here once the write is done.
            if ( hldgsRec.busy() ) {
                RecordUtils.freeRecord( hldgsRec );
            }
        }
    }
}
