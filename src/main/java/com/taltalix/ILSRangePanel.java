package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;

/**
 * <p>A simple container that encapsulates a {@link ILSPanel} and a 
 * {@link milrangepanel} component and passes the records selected in the
 * range panel on to the ILS panel.</p>
 * 
 * <p>This container can be switched between range panel mode and browse mode.
 * Browse mode refers to usage of the container just as the user would see the 
 * ILS panel.
 * Range mode refers to usage of the container with the range filter showing.
 * There is a group of actions which control this container.
 * </p>
 * 
 * <p>By default, this container is in browse mode.</p>
 */
public class ILSRangePanel extends iiipanel implements recordlistener, enableable {
    
    /**
     * Type-safe constant pattern: the private constructor means only BROWSE_MODE and RANGE_MODE
     * exist, so modes are compared with == throughout.
     */
    public static class Mode {
        private int im_nID;
        private Mode(int nID) {
            im_nID = nID;
        }
    }
    
    public static final Mode BROWSE_MODE = new Mode(0),
        RANGE_MODE = new Mode(1);
    /**
     * These labels also act as keys for createRadioSubMenu, setSelectedMenuItem and removeSubMenu,
     * so a label must match in every one of those calls.
     */
    public static final String TOOLS_MENU = "&Tools", SUBMENU_SEARCH = "&Search";
    public static final String ACTN_BROWSE = "&Browse", ACTN_RANGE = "&Range";
    /**
     * Recent list for setRecentType: the browser's recent searches.
     */
    public static final int RECENT_SEARCHES_TYPE = browse.M_NRECENTSEARCHES;
    /**
     * Display mode for setDisplayMode: the panel browses and edits member records only.
     */
    public static final int ILS_MEMBER_ADMIN_MODE = 1;
    /**
     * Read once, when the class loads. When true, the Search radio submenu is never created,
     * filled, selected or removed, but the two mode actions are still built.
     */
    private static final boolean m_bIsSymposia = ApplicationContext.Utils.
            systemIsSymposia();
  
    private ILSPanel m_ILSPanel;
    
    private milrangepanel m_RangePanel;
    
    private RecordType m_defaultRangeRectype;
    
    private milrangepanel.Filter m_rangeFilter = milrangepanel.Filter.NONE;
    
    private boolean m_bEnabled = true;
    
    private iiiaction m_BrowseModeActn, m_RangeModeActn;
    
    private Mode m_mode = BROWSE_MODE;
    
    /**
     * Creates a <code>ILSRangePanel</code> using the check-in function.
     */
    public ILSRangePanel() {
        this(ILSModel.FUNCTION_CHECKIN);
    }
    
    public ILSRangePanel(boolean isStaffPro) {
        this(ILSModel.FUNCTION_CHECKIN, isStaffPro);
    }
    
    /**
     * Creates a <code>ILSRangePanel</code> for the specified function.
     */
    public ILSRangePanel(ILSModel.Function function) {
        this(function, false);
    }
    
    /**
     * The ILS panel is not put into the layout here; pack() adds it, so callers must call pack()
     * before it becomes visible.
     */
    public ILSRangePanel(ILSModel.Function function, boolean isStaffPro) {
        super(new BorderLayout());
        m_sPanelName = "ILSRangePanel";
        
        if (isStaffPro) {
            m_ILSPanel = new ILSPanel(true, "", true);
        } else {
            m_ILSPanel = new ILSPanel(true, "");
        }
        // Record events from the ILS panel come back to this container through recordAction.
        m_ILSPanel.addRecordListener(this);
        m_ILSPanel.startPanel();
        m_ILSPanel.addCursorListener(AppContext.getAppContext().
                getMainPanel());
        m_ILSPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setFunction(function);
    }
    
    public Mode getMode() {
        return m_mode;
    }
    
    /**
     * Switches to the specified mode.
     */
    public void setMode(Mode mode) {
        // The action manager is optional; without one, menus are left untouched and the range-mode
        // quit check cannot cancel the switch.
        iiiactionmanager actionMgr = null;
        if ( iiiactionmanager.hasManager(this) ) {
          actionMgr = iiiactionmanager.getManager(this);
        }
        
        if ( mode == BROWSE_MODE ) {
            m_mode = mode;
            // range panel may not have been created yet
            if ( m_RangePanel != null )
                remove(m_RangePanel);
            m_ILSPanel.setAllowBrowse(true);
            getILSModel().enableCanClose(true);
            getILSModel().setParentView(ILSModel.BROWSE_VIEW);
        
        } else { // RANGE_MODE
            // make sure you can leave ILS panel first
            if ( ! m_ILSPanel.quit() && actionMgr != null ) {
                // keep the menu selection on browse when cancelled
                if (!m_bIsSymposia) {
                    // Puts the radio selection back on Browse, because the menu has already moved
                    // to Range by the time this runs.
                    actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_BROWSE);
                }
                
                return;
            }
            m_mode = mode;
            
            // The range panel is created the first time range mode is entered, and its record
            // types are refreshed on every later entry.
            milrangepanel rangePanel = getRangePanel();
            // Keeps Tab traversal inside the range panel instead of moving on into the ILS panel.
            rangePanel.setFocusCycleRoot(true);
            add(rangePanel, BorderLayout.NORTH);            
            // In range mode, records come from the range panel, so the ILS panel may neither
            // browse nor close and opens in summary view.
            m_ILSPanel.setAllowBrowse(false);
            getILSModel().enableCanClose(false);
            getILSModel().setParentView(ILSModel.SUMMARY_VIEW);
        }
        
        // Actions are rebuilt after every switch so that the radio selection in setupActions
        // follows the new m_mode.
        if ( actionMgr != null ) {
          removeActions(actionMgr);
          setupActions(actionMgr);
        }
        
        m_ILSPanel.pack();
        
        // Layout and focus only need refreshing while the container is on screen.
        if ( isShowing() ) {
            revalidate();
            repaint();
            requestFocus();
        }
    }
    
    public void setupActions(iiiactionmanager actionMgr) {
      if ( m_RangePanel != null )
        m_RangePanel.setAllowRangeIndex(false);
      
      actionMgr.createMenu(TOOLS_MENU);
      if (! m_bIsSymposia) {
        actionMgr.createRadioSubMenu(TOOLS_MENU, SUBMENU_SEARCH);
      }
      // Each action is created once and reused, so removeActions removes the same objects that
      // earlier setups added.
      if ( m_BrowseModeActn == null ) {
        m_BrowseModeActn = new iiiaction(ACTN_BROWSE, ACTN_BROWSE) {
          public void actionPerformed(ActionEvent e) {
            ILSRangePanel.this.setMode(BROWSE_MODE);
          }
        };
      }
      if (! m_bIsSymposia) {
        actionMgr.add(SUBMENU_SEARCH, m_BrowseModeActn);
      }
      if ( m_RangeModeActn == null ) {
        m_RangeModeActn = new iiiaction(ACTN_RANGE, ACTN_RANGE) {
          public void actionPerformed(ActionEvent e) {
            ILSRangePanel.this.setMode(RANGE_MODE);
          }
        };
      }
      if (! m_bIsSymposia) {
        actionMgr.add(SUBMENU_SEARCH, m_RangeModeActn);
      
        // The radio selection is taken from m_mode, never from the last menu click.
        if ( m_mode == BROWSE_MODE )
          actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_BROWSE);
        else
          actionMgr.setSelectedMenuItem(SUBMENU_SEARCH, ACTN_RANGE);
      }
        m_ILSPanel.setupActions(actionMgr);
        // The record search bar goes in the main window's header while this panel is shown.
        setFrameSearchPanel(m_ILSPanel.getBrowse() != null ? m_ILSPanel.getBrowse().getBrowseSearchPanel() : null);
    }

    private void setFrameSearchPanel(iiipanel searchPanel) {
        milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
        if (mainPanel != null && mainPanel.m_Frame != null)
            mainPanel.m_Frame.setSearchPanel(searchPanel);
    }
    
    public void removeActions(iiiactionmanager actionMgr) {
      if (! m_bIsSymposia) {
        actionMgr.removeSubMenu(TOOLS_MENU, SUBMENU_SEARCH);
      }
      actionMgr.remove(m_BrowseModeActn);
      actionMgr.remove(m_RangeModeActn);
        m_ILSPanel.removeActions(actionMgr);
        setFrameSearchPanel(null);
    }
    
    public void requestFocus() {
        // Focus goes to whichever child drives the current mode.
        if (m_mode == BROWSE_MODE ) m_ILSPanel.requestFocus();
        else if (m_mode == RANGE_MODE ) m_RangePanel.requestFocus();
        else super.requestFocus();
    }
    
    /**
     * Put the focus on the range filter.
     * Does nothing if the panel is not in range mode.
     */
    public void forceFocusOnRangeFilter() {
        if (m_mode != RANGE_MODE) return;
        
        m_RangePanel.forceFocusOnFilter();
    }
    
    /**
     * Adds the ILS panel to the center of this container.
     */
    public void pack() {
        add(m_ILSPanel, BorderLayout.CENTER);
    }
    
    /**
     * A "nobody" user is never authorized. Filters without a right of their own, or a missing
     * range panel, count as authorized.
     */
    private boolean hasAuthorization() {
        user theUser = user.getCurrentUser();
        if (theUser.isNobody()) {
            return false;
        }
        if (m_RangePanel != null) {
            switch ( m_RangePanel.getFilter() ){
                case CLAIMABLE:
                    return theUser.hasAuthorization(88);
                case BINDABLE:
                    return theUser.hasAuthorization(89);
                case ACQUISITION_CLAIMABLE:
                    return theUser.hasAuthorization(148);
                default:
                    ;
            }
        }
        return true;
    }
    
    public void setAuthorization() {
        // Only the range panel is enabled or disabled by the filter right; the ILS panel applies
        // its own check.
        if (m_RangePanel != null) {
            if (hasAuthorization()) {
                m_RangePanel.enableObject();
            } else {
                m_RangePanel.disableObject();
            }
        }
        m_ILSPanel.setAuthorization();
    }
    
    public boolean quit() { return quit(false); }
    
    /**
     * If "force" is true, that will force quit as described in 
     * <code>milpanel</code>.
     * Otherwise checks that quitting is OK. 
     */
    public boolean quit(boolean force) {
        // The ILS panel must agree first; if it refuses, nothing else changes.
        if ( ! m_ILSPanel.quit(force) ) return false;
        
        // Browse mode takes the range panel out of the layout before it is dropped.
        setMode(BROWSE_MODE);
        // if the range panel was never set up, there is nothing to reset
        if ( m_RangePanel == null ) return true;
        
        // Dropping the panel makes the next range-mode entry build a new one from the stored
        // default rectype and filter. If the range panel refuses, the method returns false while
        // already in browse mode.
        if ( m_RangePanel.quit() ) {
            m_RangePanel = null;
            return true;
        } else {
            return false;
        }
    }

    public ILSModel getILSModel() {
        return m_ILSPanel.getILSModel();
    }
    
    public void setILSModel(ILSModel model) {
        m_ILSPanel.setILSModel(model);
    }
    
    /**
     * Returns a handle to the <code>ILSPanel</code> maintained by this 
     * container.
     */
    public ILSPanel getILSPanel() {
        return m_ILSPanel;
    }
    
    public void setAutoFire(boolean autoFire) {
        getILSModel().enableAutoFire(autoFire);
    }
    
    public boolean getAutoFire() {
        return getILSModel().isAutoFire();
    }
    
    public void setShowViewFundActn(boolean show) {
        getILSModel().enableShowViewFund( show );
    }
    
    public void setShowViewVendorActn(boolean show) {
        getILSModel().enableShowViewVendor( show );
    }
    
    public void enableCanCreateBib(boolean enable) {
        getILSModel().enableCanCreateBib( enable );
    }
    
    public void enableCanCreateAuthority(boolean enable) {
        getILSModel().enableCanCreateAuthority( enable );
    }
    
    public void enableCanUseAdvancedBrowseTab(boolean enable) {
        getILSModel().setAllowAdvancedBrowseTab( enable );
    }
    
    /**
     * Invokes <code>updateOptions</code> on the ILS model.
     */
    public void updateOptions() {
        getILSModel().updateOptions();
    }
    
    public void setDefaultProgramMode(String sProgramMode) {
        getILSModel().setDefaultProgramMode(sProgramMode);
    }
   
    /**
     * See <code>ILSPanel.setRectypes</code>.
     */
    public void setRectypes(RecordType[] rectypes) {
        m_ILSPanel.setRectypes(rectypes);
    }
    
    /**
     * Gets the list of <code>RecordType</code>s that this panel currently 
     * uses.
     */
    public RecordType[] getRectypes() {
        return m_ILSPanel.getRectypes();
    }
    
    public boolean getSuppressAuthority() {
        return m_ILSPanel.getSuppressAuthority();
    }
    
    public void setSuppressAuthority(boolean suppress) {
        m_ILSPanel.setSuppressAuthority(suppress);
    }
    
    public void clearSearchText() {
        m_ILSPanel.clearSearchText();
    }
    
    public void setCanToggleMode(boolean canToggle) {
        m_ILSPanel.setCanToggleMode(canToggle);
    }
    
    public void initializeRecentItems() {
        browse br= m_ILSPanel.getBrowse();
        if (br!=null) {
        	br.initializeRecentRecords();
        	br.initializeRecentSearches();
        }
    }
    
    /**
     * Sets up only the browser's recent list of the given type (RECENT_SEARCHES_TYPE or
     * browse.M_NRECENTRECORDS), where initializeRecentItems sets up both.
     */
    public void setRecentType(int nType) {
        browse br= m_ILSPanel.getBrowse();
        if (br==null) return;
        if (nType == browse.M_NRECENTSEARCHES) br.initializeRecentSearches();
        else if (nType == browse.M_NRECENTRECORDS) br.initializeRecentRecords();
    }
    
    /**
     * In ILS_MEMBER_ADMIN_MODE the panel offers member records only; any other mode leaves the
     * record types as they are.
     */
    public void setDisplayMode(int nMode) {
        if (nMode == ILS_MEMBER_ADMIN_MODE)
            setRectypes(new RecordType[] { RecordType.MEMBER });
    }
    
    /**
     * Returns a handle to the range panel.
     * Creates the panel if it does not exist yet.
     */
    protected milrangepanel getRangePanel() {
        if ( m_RangePanel == null ) {
            // The filter derived from the function is replaced at once by m_rangeFilter, which is
            // NONE unless setFilter ran while no panel existed.
            ILSModel.Function function = getILSModel().getCurrentFunction();
            m_RangePanel = new milrangepanel(functionToFilter(function));
            m_RangePanel.addRecordListener(this);
            m_RangePanel.startPanel();
            m_RangePanel.updateRecordTypes(RecordType.getStandardTypes());
            // Rectype priority: the explicit default, then the model's primary link type.
            if ( m_defaultRangeRectype != null ) {
                m_RangePanel.setRecordType(m_defaultRangeRectype);
            } else {
                RecordType rectype = getILSModel().getPrimaryLinkType();
                // ALL is never used as a range rectype; for example, a primary link type of ALL
                // starts the range panel on BIB.
                if (rectype==RecordType.ALL) rectype= RecordType.BIB;
                
                m_RangePanel.setRecordType(rectype);
            }
            m_RangePanel.setFilter(m_rangeFilter);
        }
        // This runs on every call, including for an already existing panel.
        m_RangePanel.updateRecordTypes();
        return m_RangePanel;
    }

    /**
     * Sets the rectype to use initially by the range panel.
     * Makes the change immediate if the range panel already exists.
     * Otherwise, it is used when the panel is created.
     */
    public void setDefaultRangeRecType(RecordType rectype) {
        // Kept even when applied at once, so a panel rebuilt after quit() starts on the same
        // rectype.
        m_defaultRangeRectype= rectype;
        
        if (m_RangePanel != null) m_RangePanel.setRecordType(rectype);
    }
    
    /**
     * See <code>setDefaultRangeRecType()</code>.
     */
    public RecordType getDefaultRangeRecType() {
        return m_defaultRangeRectype;
    }
    
    public void setPrimaryLinkType(RecordType rectype) {
        getILSModel().setPrimaryLinkType(rectype);
        // An explicit default range rectype takes precedence, so the range panel only follows the
        // primary link type when no default is set.
        if (m_RangePanel!=null && m_defaultRangeRectype==null)  
        	m_RangePanel.setRecordType((rectype==RecordType.ALL) ? RecordType.BIB : rectype);
    }
    
    /**
     * Sets the filter type for the range panel.
     * If the range panel has not been loaded already, then it is preserved
     * until loading happens.
     */
    public void setFilter(milrangepanel.Filter filter) {
        // While a panel exists, m_rangeFilter is left unchanged, so a panel rebuilt after quit()
        // starts with the last filter stored before creation.
        if (m_RangePanel == null)
            m_rangeFilter = filter;
        else
            m_RangePanel.setFilter(filter);
        
        // The edit tab's default function follows the filter: claim editing for
        // ACQUISITION_CLAIMABLE, plain editing for every other filter.
        if ( filter == milrangepanel.Filter.ACQUISITION_CLAIMABLE )
        	getILSModel().setDefaultFunction(tabpanel.EDIT_RECORD, 
        		ILSModel.FUNCTION_EDIT_CLAIM);
        else
            getILSModel().setDefaultFunction(tabpanel.EDIT_RECORD, 
                ILSModel.FUNCTION_EDIT);
        
        // reset the split pane divider
        m_ILSPanel.getSplitPane().setLastDividerLocation(0);
    }
    
    /**
     * Sets the function that this <code>ILSRangePanel</code> will use.
     * The function determines the default check-in function of the
     * <code>ILSPanel</code> and the filter type of the
     * <code>milrangepanel</code>.
     */
    public void setFunction(ILSModel.Function function) {
        // Authorization is set last because hasAuthorization reads the filter that setFilter has
        // just applied.
        getILSModel().setDefaultFunction(tabpanel.CHECKIN_CARD, function);
        setFilter(functionToFilter(function));
        setAuthorization();
    }

    private static milrangepanel.Filter functionToFilter(ILSModel.Function function) {
        // Only BIND and CLAIM have a filter; every other function, including null, maps to NONE.
        if ( function == ILSModel.FUNCTION_BIND ) return milrangepanel.Filter.BINDABLE;
        else if ( function == ILSModel.FUNCTION_CLAIM ) return milrangepanel.Filter.CLAIMABLE;
        else return milrangepanel.Filter.NONE;
    }
    
    public void enableObject() {
        m_bEnabled = true; // controls handling of record events too
        
        if ( m_ILSPanel != null )
            
            m_ILSPanel.enableObject();
        if ( m_RangePanel != null )
            m_RangePanel.enableObject();
    }
    
    public void disableObject() {
        m_bEnabled = false;
        
        if ( m_ILSPanel != null )
            m_ILSPanel.disableObject();
        if ( m_RangePanel != null )
            m_RangePanel.disableObject();
    }
    
    public void prepareForGc() {
    }
    
    public void recordAction(recordevent e) {
        // While disabled, every record event from both panels is ignored.
        if ( ! m_bEnabled ) return;
        
        if ( e.getSource() instanceof milrangepanel )
            handleRangeRecordAction(e);
        else if ( e.getSource() instanceof ILSPanel )
            handleILSPanelRecordAction(e);
    }
    
    private void handleRangeRecordAction(recordevent e) {

        switch ( e.getID() ){
            
            case 0: {
                
                // Each change of the shown record holds the ILS panel's lock, so these handlers
                // never interleave on it.
                synchronized ( m_ILSPanel ) {
                

                    WorkRec.Child child = null;
                    WorkRec.Parent parent = null;
                    // A child record is shown together with its parent, which is read by the
                    // child's parent ID. Any other record must be a WorkRec.Parent or the cast
                    // fails.
                    if ( e.getRecord() instanceof WorkRec.Child ) {
                        child = (WorkRec.Child)e.getRecord();
                        parent = (WorkRec.Parent)WorkRec.getRecord(this, child.getParentID(), WorkRec.Op.READ);
                        m_ILSPanel.setRecord(parent, child);
                    } else {
                        parent = (WorkRec.Parent)e.getRecord();
                        m_ILSPanel.setRecord(parent);
                    }
                }
                
                break;
            }
            case 1: {
                
                synchronized ( m_ILSPanel ) {
                

                    if ( e.getRecord() != null ) {
                        
                        // The current record must be closed before the next is shown. If closing
                        // is refused, the range panel steps back so its position matches what is
                        // displayed.
                        if ( m_ILSPanel.quit() )
                            m_ILSPanel.setRecord(e.getRecord());
                        else
                            m_RangePanel.undoNext();
                        
                    } else {
                        
                        // Without a record, the range scan resumes only once the ILS panel has
                        // cleared.
                        if ( m_ILSPanel.quit() )
                            m_RangePanel.resumeScan();
                    }
                    
                }
                
                break;
            }
            case 2: {
                
                synchronized ( m_ILSPanel ) {
                

                    // Same rule backwards: a refused close undoes the range panel's step back.
                    if ( m_ILSPanel.quit() ) {
                        
                        if ( e.getRecord() != null )
                            m_ILSPanel.setRecord(e.getRecord());
                        
                    } else
                        m_RangePanel.undoPrevious();
                    
                }
                
                break;
            }
            case 4: {
                
                synchronized ( m_ILSPanel ) {
                

                    if ( m_ILSPanel.quit() )
                        m_RangePanel.resumeScan();
                    
                }
                
                break;
            }
        }
    }
    
    private void handleILSPanelRecordAction(recordevent e) {
        switch ( e.getID() ) {
            
            case 1:
            case 23: {
                
                synchronized ( m_ILSPanel ) {
                
                    // if the panel will not clear, this does nothing
                    if ( m_ILSPanel.quit() ) {
                        // In browse mode there may be no range panel, so scan and count calls are
                        // skipped.
                        if ( m_RangePanel != null )
                            m_RangePanel.resumeScan();
                    }
                }
                
                break;
            }
            case 4: {
                
                // Unlike the cases above, this resumes without asking the ILS panel to quit.
                if ( m_RangePanel != null )
                    m_RangePanel.resumeScan();
                break;
            }
            case 22: {
                
                if ( m_RangePanel != null ) {
                    m_RangePanel.incrementProcessed();
                }
                
            }
        }
    }
    
}
