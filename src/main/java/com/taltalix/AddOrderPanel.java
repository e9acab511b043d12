/*
 * Coordinates three subpanels for adding orders: a range panel that takes a range string, a
 * review-file panel that lists the records found for it, and an ILS panel that browses or edits
 * one record. Browse mode shows the ILS panel alone with browsing allowed. Range mode shows the
 * range panel above the review panel, and picking a record there swaps in the ILS panel loaded
 * with it until a quit event swaps the review panel back. Menu actions are torn down and rebuilt
 * on every view change, keyed on m_nView, and next/previous controls in both the range panel and
 * the ILS model mirror the review panel's allowNext/allowPrevious.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

public class AddOrderPanel extends iiipanel
                     implements iiieventlistener, recordlistener {

    public final static int RANGE_BIB_VIEW = 0;
    public final static int RANGE_REV_VIEW = 1;
    public final static int BROWSE_VIEW = 2;

    public final static String ACTN_NEXT = "&Next";
    public final static String ACTN_PREV = "&Prev";

    public final static String SUBMENU_SEARCH = "&Search";
    public final static String ACTN_BROWSE = "&Browse";
    public final static String ACTN_RANGE = "&Range";

    public final static int BROWSE_MODE = 0;
    public final static int RANGE_MODE = 1;

    /**
     * Both start at -1, so the first setMode or prepareView call never matches the current value
     * and always proceeds.
     */
    private int m_nMode = -1;
    private int m_nView = -1;

    private iiiaction m_NextAction;
    private iiiaction m_PrevAction;
    private iiiaction m_BrowseModeActn;
    private iiiaction m_RangeModeActn;
    private iiiaction m_CloseActn;

    /**
     * Stored separately from the action, so a state set before the Close action exists is applied
     * when addCloseAction creates it; quit also reads it to tell whether a range search was
     * started.
     */
    private boolean m_bEnableClose = false;

    // CREATE PRIVATE REFERENCE OBJECTS
    private RevFilePanel      m_RevPanel;
    private milrangepanel     m_RangePanel;
    private ILSPanel	     m_BibPanel;

    public AddOrderPanel(){
        super();
        initialize();
    }

    /**
     * Builds every subpanel once and registers this panel as record listener on each, so their
     * events all arrive in recordAction and are told apart by source. The selection-list tab, if
     * present, also forwards its events to the review panel.
     */
    protected void initialize() {
        m_RevPanel = new RevFilePanel();
        m_RevPanel.addRecordListener( this );

	m_RangePanel = new milrangepanel(milrangepanel.Filter.ADD_ORDER);
        m_RangePanel.setRecordType(RecordType.ORDER);
        m_RangePanel.setFilter(milrangepanel.Filter.ADD_ORDER);
        m_RangePanel.addRecordListener( this );
        m_RangePanel.addiiieventlistener( this );

        ILSModel ilsModel = new ILSModel();

        ilsModel.enableAllowBrowse( true );
        ilsModel.setDefaultTab(RecordType.ORDER, tabpanel.SELECTIONLIST);
        ilsModel.setDefaultNewRecordTab(RecordType.ORDER, tabpanel.EDIT_RECORD);
        ilsModel.setForceSingleWindowMode (true);

        m_BibPanel = new ILSPanel(ilsModel, "" );
        m_BibPanel.addRecordListener( this );
        m_BibPanel.setShowBibReview( true );

        m_RevPanel.pack();
        m_RangePanel.startPanel();
        m_RangePanel.enableObject();

        m_BibPanel.startPanel();
        m_BibPanel.setRectypes( new RecordType[] {
                            RecordType.BIB, RecordType.ORDER,
                            RecordType.CHECKIN, RecordType.AUTHORITY,
                            RecordType.ITEM
        } );
        m_BibPanel.getILSPolicy().setPreferredSummaryType( SummaryType.ORDER );
        m_BibPanel.getILSModel().setSubmitTab(tabpanel.SELECTIONLIST);

        SelectionListTab tab = (SelectionListTab)
                    m_BibPanel.getTabPanel(tabpanel.SELECTIONLIST);
        m_RevPanel.setParentComponent(this);

        System.out.println( "get selectionlist tab" );
        if( tab != null ) {
            System.out.println( "has selection list tab" );
            tab.addiiieventlistener( m_RevPanel );
        }
    }

    public ILSPanel getILSPanel() {
        return m_BibPanel;
    }

    /**
     * The subpanels already exist from initialize, so packing only refreshes authorization and
     * options.
     */
    public void pack() {
        setAuthorization();
        updateOptions();
    }

    public void updateRecordTypes() {
        m_RangePanel.updateRecordTypes();
    }

    /**
     * Returns early when the view is unchanged, so menus are not rebuilt needlessly.
     */
    public void prepareView( int nView ) {
        if( m_nView == nView )
            return;

        iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
        // Must run while m_nView still holds the old view, because removeActions picks which
        // subpanel's actions to drop from it.
        removeActions( actionMgr );

        removeAll();

        // The review panel is hidden when leaving the range-review view and shown again when that
        // view returns.
        if( m_nView == RANGE_REV_VIEW ) {
            m_RevPanel.setVisible( false );
        }

        setLayout( new BorderLayout() );

        // Browse view puts the ILS panel alone in the centre; range-bib view puts the range panel
        // on top and the ILS panel below with browsing off; any other value shows range and review
        // panels, focusing the range panel when the review list is empty.
        if( nView == BROWSE_VIEW ) {
            m_BibPanel.getILSModel().enableAllowBrowse( true );

            add( m_BibPanel, BorderLayout.CENTER );
            m_BibPanel.pack();
            m_BibPanel.requestFocus();
        }
        else if( nView == RANGE_BIB_VIEW ) {
            m_BibPanel.getILSModel().enableAllowBrowse( false );

            add( m_RangePanel, BorderLayout.NORTH );
            add( m_BibPanel, BorderLayout.CENTER );
            m_BibPanel.requestFocus();
        }
        else {
            add( m_RangePanel, BorderLayout.NORTH );
            add( m_RevPanel, BorderLayout.CENTER );
            m_RevPanel.setVisible( true );

            if( m_RevPanel.isEmpty() ) {
                m_RangePanel.requestFocus();
            }
            else
                m_RevPanel.requestFocus();
        }

        // Updated before setupActions so the new view's actions, not the old one's, are installed.
        m_nView = nView;

        setupActions( actionMgr );

        invalidate();
        repaint();
    }

    /**
     * The action is created once and reused; every add reapplies m_bEnableClose. Closing calls
     * quit(true), which always returns true.
     */
    public void addCloseAction( iiiactionmanager actionMgr ) {
        if( m_CloseActn == null ) {
            m_CloseActn = new iiiaction( "CloseRecord", "&Close", "Close", "Close", "close_file.png") {
                public void actionPerformed( ActionEvent e ) {
                    quit( true );
                    requestFocus();
                }
            };
        }

        actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseActn, true );
        actionMgr.setEnabled( m_CloseActn, m_bEnableClose );
    }

    public void removeCloseAction( iiiactionmanager actionMgr ) {
        if( m_CloseActn != null )
            actionMgr.remove( m_CloseActn );
    }

    /**
     * Skips unchanged values and only touches the manager if the action exists; otherwise
     * addCloseAction applies the flag later.
     */
    protected void setCloseActionEnabled( boolean bValue ) {
        if( m_bEnableClose == bValue )
            return;

        m_bEnableClose = bValue;

        if( m_CloseActn != null ) {
            iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
            actionMgr.setEnabled( m_CloseActn, m_bEnableClose );
        }
    }

    /**
     * Any mode other than BROWSE_MODE, including the initial -1, selects Range in the radio
     * submenu. Browse and range-bib views install the ILS panel's actions; any other view installs
     * the review panel's actions plus Close.
     */
    public void setupActions( iiiactionmanager actionMgr ) {
        if( m_BrowseModeActn == null ) {
            m_BrowseModeActn = new iiiaction( ACTN_BROWSE, ACTN_BROWSE ) {
                public void actionPerformed( ActionEvent e ) {
                    setMode( BROWSE_MODE );
                }
            };
        }
        if( m_RangeModeActn == null ) {
            m_RangeModeActn = new iiiaction( ACTN_RANGE, ACTN_RANGE ) {
                public void actionPerformed( ActionEvent e ) {
                    setMode( RANGE_MODE );
                }
            };
        }

        actionMgr.createMenu( "&Tools" );
        actionMgr.createRadioSubMenu( "&Tools", SUBMENU_SEARCH );
        actionMgr.add( SUBMENU_SEARCH, m_BrowseModeActn );
        actionMgr.add( SUBMENU_SEARCH, m_RangeModeActn );

        if( m_nMode == BROWSE_MODE )
            actionMgr.setSelectedMenuItem( SUBMENU_SEARCH, ACTN_BROWSE );
        else
            actionMgr.setSelectedMenuItem( SUBMENU_SEARCH, ACTN_RANGE );

        if( m_nView == BROWSE_VIEW )
            m_BibPanel.setupActions( actionMgr );
        else if( m_nView == RANGE_BIB_VIEW )
            m_BibPanel.setupActions( actionMgr );
        else {
            m_RevPanel.setupActions( actionMgr );
            addCloseAction( actionMgr );
        }
    }

    /**
     * Only RANGE_REV_VIEW drops the review panel's actions and Close; every other value, including
     * -1, drops the ILS panel's actions.
     */
    public void removeActions( iiiactionmanager actionMgr ) {
        actionMgr.removeSubMenu( "&Tools", SUBMENU_SEARCH );
        actionMgr.remove( m_BrowseModeActn );
        actionMgr.remove( m_RangeModeActn );

        if( m_nView == RANGE_REV_VIEW ) {
            m_RevPanel.removeActions( actionMgr );
            removeCloseAction( actionMgr );
        }
        else if( m_nView == RANGE_BIB_VIEW )
            m_BibPanel.removeActions( actionMgr );
        else
            m_BibPanel.removeActions( actionMgr );
    }

    /* Goto the next record in the revfilePanel */
    private void doNext() {
        // The review panel only moves when the ILS panel agrees to quit with these flags; on false
        // the current record stays shown and the buttons are left as they were.
        if( m_BibPanel.quit( false, false, false, true ) ) {
            m_RevPanel.doNext();
            grayNextPrevious();
        }
    }

    /* Goto the prev record in the revfilePanel */
    private void doPrev() {
        if( m_BibPanel.quit( false, false, false, true ) ) {
            m_RevPanel.doPrev();
            grayNextPrevious();
        }
    }

    /**
     * The new mode is stored first and rolled back if the ILS panel refuses to quit, reselecting
     * the old radio item so the menu matches. Example: in range-bib view with Browse chosen,
     * quit() returning false restores the old mode and Range stays selected. Switching to Browse
     * from the review view skips that check.
     */
    public void setMode( int nMode ) {
        if( nMode == m_nMode )
            return;

        iiiactionmanager actionMgr = iiiactionmanager.getManager( this );

        int nOldMode = m_nMode;
        m_nMode = nMode;
        if( m_nMode == BROWSE_MODE ) {
            if( m_nView == RANGE_BIB_VIEW ) {
                if( ! m_BibPanel.quit() ) {
                    m_nMode = nOldMode;
                    actionMgr.setSelectedMenuItem( SUBMENU_SEARCH, ACTN_RANGE );
                    return;
                }
            }
            m_RevPanel.quit();
            m_BibPanel.setAllowBrowse( true );
            prepareView( BROWSE_VIEW );
        }
        else {
            if( ! m_BibPanel.quit() ) {
                m_nMode = nOldMode;
                actionMgr.setSelectedMenuItem( SUBMENU_SEARCH, ACTN_BROWSE );
                return;
            }
            m_BibPanel.setAllowBrowse( false );
            prepareView( RANGE_REV_VIEW );
        }

        // Once the browse view is in place, focus goes to the index list if a browse object
        // exists.
        if( m_nMode == BROWSE_MODE &&
                m_BibPanel.getBrowse() != null ) {
            m_BibPanel.getBrowse().forceFocusOnIndexList();
        }
    }

    /**
     * The review panel is only quit after a range search enabled Close; the buttons are then reset
     * to next/previous off, Close off and Go on. The argument is unused.
     */
    public boolean quit( boolean bValue ) {
        if( m_bEnableClose )
            m_RevPanel.quit();

        m_BibPanel.quit();

        m_RangePanel.setNextEnabled( false );
        m_RangePanel.setPreviousEnabled( false );
        setCloseActionEnabled( false );
        m_RangePanel.setGoButtonEnabled( true );

        return true;        // cannot know for sure
    }

    public void processiiievent( iiievent Action ) {
    }

    /**
     * Events are routed by source: range panel, review panel, or ILS panel.
     */
    public void recordAction( recordevent e ) {
        Object source = e.getSource();

        if( source == m_RangePanel ) {
            milrangeRecordAction( e );
        }
        else if( source == m_RevPanel ) {
            switch( e.getID() ) {
                case 0: {
                    // Get orchild ref and push it to ilsScreen.  The
                    // orchild ref can have new fields filled in for the next
                    // record in the revfile.
                    WorkRec record = e.getRecord();
                    // The view is switched first so the ILS panel is in place before the child
                    // record and its parent, read by parent ID, are loaded into it; Go stays
                    // disabled while a record is shown.
                    prepareView( RANGE_BIB_VIEW );
                    WorkRec parent = WorkRec.getRecord( this,
                            ( (WorkRec.Child)record ).getParentID(), WorkRec.Op.READ );
                    m_BibPanel.setRecord( (WorkRec.Parent)parent, (WorkRec.Child)record );
                    grayNextPrevious();
                    m_RangePanel.setGoButtonEnabled( false );
                    } break;
                // These IDs only refresh the next/previous enabling.
                case 3:
                case 33:
                    grayNextPrevious();
                    break;
            }
        }
        else if( source == m_BibPanel )
            milserbibRecordAction( e );
    }

    /**
     * The same two review-panel answers drive the range panel's buttons and the ILS model's
     * next/previous record, keeping both in step.
     */
    protected void grayNextPrevious() {
        m_RangePanel.setNextEnabled( m_RevPanel.allowNext() );
        m_RangePanel.setPreviousEnabled( m_RevPanel.allowPrevious() );

        m_BibPanel.getILSModel().enableNextRecord( m_RevPanel.allowNext() );
        m_BibPanel.getILSModel().enablePrevRecord( m_RevPanel.allowPrevious() );
    }

    /**
     * Focus ends on the range panel after the base request.
     */
    public void requestFocus() {
	super .requestFocus();

	m_RangePanel.requestFocus();
    }

    public void milrangeRecordAction( recordevent e ) {

        // ID 7 starts a review-file search on the range string, moves focus there and enables
        // Close; IDs 1 and 2 step through the results.
        if( e.getID() == 7 ) {
	System.out.println ( " milrangerecord create =="+m_RangePanel.getRangeStr() );
            m_RevPanel.startSearch( m_RangePanel.getRangeStr() );
            m_RevPanel.requestFocus();
            setCloseActionEnabled( true );
        } else if( e.getID() == 1 ) {
            doNext();
        } else if( e.getID() == 2 ) {
            doPrev();
        }
    }

    public void milserbibRecordAction( recordevent e ) {
        // IDs 1 and 2 step records; ID 4 returns to the review view and re-enables Go; other IDs
        // are ignored.
        switch( e.getID() ) {
            case 1:
                doNext();
                break;
            case 2:
                doPrev();
                break;
            case 4:
                System.out.println("milserbibRecordAction QUIT");
                prepareView( RANGE_REV_VIEW );
                m_RangePanel.setGoButtonEnabled( true );
                break;
        }
    }
  public void setAuthorization() {

	System.out.println("setAuthor...is called in addorder");
	// With a logged-in user, the range panel is enabled only if the user holds authorization 70 or
	// 197. With nobody logged in, a record open in range-bib view is quit and a quit event fired,
	// and the range panel is disabled. Both other subpanels refresh their authorization in every
	// case.
	if ( hasAuthorization() ) {
        	user CurrentUser=user.getCurrentUser();
        	if(CurrentUser.hasAuthorization(70) ||
            		CurrentUser.hasAuthorization(197)){

            		m_RangePanel.enableObject();
        	}else{
            
		      m_RangePanel.disableObject();
		}
        } else {
            if( m_nView == RANGE_BIB_VIEW ) {
                m_BibPanel.quit();
                m_BibPanel.fireQuit();
            }
            m_RangePanel.disableObject();
        }

        m_BibPanel.setAuthorization();
        m_RevPanel.setAuthorization();
    }
    /**
     * False only for the nobody user.
     */
    private boolean hasAuthorization() {
        if( user.getCurrentUser().isNobody() )
            return false;

        return true;
    }
    public void updateOptions() {
        m_BibPanel.getILSModel().updateOptions();
    }
}
