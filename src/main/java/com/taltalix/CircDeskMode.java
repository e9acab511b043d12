package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.security.authfunc;
import com.taltalix.util.DueslipDeliveryMethodsUtils;

import java.util.HashSet;

/**
 * The navigation mode for Circulation desk operation.
 */
abstract public class CircDeskMode extends milmainpanel.NavModeImpl {
    /**
     * Indicator of whether the system is DCB. 
     */
    protected static final boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    
	public static final String PANEL = "scan_panel";	// Name of my panel used in getPanelName()
	private  SwingWorker m_CheckOutLoader;						// Loader implementation

	private static final String NAME = "Check Out (Circulation Desk)";

	/**
	 * Local instance of the Milstring utility. Just Pulling in the instance once instead of
	 * pulling it in multiple times.
	 */
    public static milstring m_String = milstring.getInstance();
    private HashSet<authfunc> m_AuthList;
    
    protected milcirclistener listener = null;
    /**
     * Static, so the request is shared by every mode instance.
     */
    protected static boolean resetAllowRecentOptions = false;
	protected scanpanel m_ModePanel;
	protected MilcircRFIDManager rfidManager = null;

	/**
	 * Constructor for CircDeskMode. 
	 * 
	 * @param key the option key assigned to this mode
     * @param sActionID the Action ID assigned to this mode
     * @param sActionName the Action Name assigned to this mode
     * @param sDesc the Action Description assigned to this mode
	 */
	public CircDeskMode (OptionKey key, String sActionID, String sActionName, String sDesc) {
	    super(key, sActionID, sActionName, sDesc);
	}

	/**
	 * Called when the loader thread is created.
	 */
	public void createLoader() {
		// The loader's construct() builds and returns the panel via buildPanel().
		m_CheckOutLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}
	/**
	 * Called when the loader thread starts.
	 */
	public SwingWorker getLoader() { return m_CheckOutLoader; }
	/**
	 * @return The name of the mode 'Check Out (Circulation Desk)' to be displayed in a menu or
	 * button.
	 */
    public String getName() {
	    return NAME;
	}
	/**
	 * @return the name of the panel. This must be the same name used to create the
	 * panel when creating the loader.
	 */
	public String getPanelName() { return PANEL; }
	/**
	 * Returns a string representation of the mode. 
	 * 
	 * @return The string representation of the mode
	 * 
	 * @see #getName()
	 */
	public String toString() {
		return milstring.getInstance().getString(NAME);
	}
	public void setPanel(Object panel) { m_ModePanel = (scanpanel)panel; }
	/**
	 * @return the panel for this mode.
	 */
    public scanpanel getPanel() { return m_ModePanel; }
	public boolean hasSpecialOperation() { return true; }

    /**
     * Builds the list of permissions which the user should have before entering this mode
     * 
     * @return the list of authorization needed to enter this mode
     */
    public HashSet<authfunc> getPermissionsListToEnter() {
        // Built once and then cached; the label depends on whether the system is DCB, which is
        // fixed when the class loads.
        if ( m_AuthList == null) {
            m_AuthList = new HashSet<authfunc> (1);
            // Permission to check out
            authfunc item = milcircmainpanel.getAuthorizedFunction("checkout");
            // Values related to this permission
            if (m_bDCBMode)
                item.setName(m_String.getString("enter Patron Check-Out mode"));
            else
                item.setName(m_String.getString("enter Circulation Desk mode"));

            m_AuthList.add(item);
        }
        return m_AuthList;
    }

    /**
     * Authorization is required to enter this mode
     * 
     * @return true to indicate that permission is needed to enter the mode
     */
    public boolean authorizationRequiredToEnter() {
        return true;
    }

    /**
     * There is a sub mode that needs to be entered after the mode has been selected.
     * @return true to indicate there is a sub mode
     */
    public boolean hasSubMode() { return true; }
	/**
	 * Called from main to check out items, used circdesk module to perform operation.
	 * The calls in this method can be divided into two groups. The group at the top
	 * needs to be executed before the work of entering the mode based on what type
	 * of check out is to be done. The second group is the group performed to enter the mode.
	 */
	public void performSpecialOperation() {
	    // Undone in doQuit by setting the search panel back to null.
	    m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);


        // Recent Search History
		if (actionMgr.menuExist("Recent Se&arch")) {
            actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
            actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
		}

		
		milcheckedoutpanel checkedOutPanel = (milcheckedoutpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
		
		// Identify the Due Slip Method and pass it to the check out panels
		EnumDueSlip printingOption =		
			DueslipDeliveryMethodsUtils.getPrintingOption();
		
		milcirccurcheckout currentCheckOutPanel = 
			(milcirccurcheckout) milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);
		
		// Either check-out panel may be absent, so each receives the due slip method only when
		// found.
		if(currentCheckOutPanel != null)
			currentCheckOutPanel.setCircDueslipValue(printingOption);
		
		if( checkedOutPanel != null)
			checkedOutPanel.setCircDueslipValue(printingOption);
			
		// show the scan panel, for this mode (it has the active patron)
		m_ModePanel.showScanPanel();		
		m_ModePanel.showBriefPatron();
		m_ModePanel.showCard(milcircdatapanel.getInstance().getName());
		m_ModePanel.setEnabled(true);

        enterSubMode();
	}
    
	public boolean hasSpecialQuitTest() { return true; }
    public boolean performSpecialQuitTest() {
    	// A negative result from doDone blocks leaving the mode.
    	int rc = m_MainPanel.getCheckPanel().doDone();
		if (rc < 0)
			{ return false; }

		return true;
    }

	/**
	 * Builds the panel and adds it to the GUI if a panel does not already exist for this mode.
	 * 
	 * @return The panel.
	 */
	public Object buildPanel() {    	
	    m_ModePanel = scanpanel.getInstance();
	    m_ModePanel.setAuthorization();
	    m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
	    return m_ModePanel;
	}

	/**
	 * Method is called to leave Check Out mode and restore the menus.
	 * 
	 */
	public boolean doQuit() {
	    // The result of doDone is not checked here; blocking a quit is done in
	    // performSpecialQuitTest.
	    m_MainPanel.getCheckPanel().doDone();		// removes Check-Out related panels and menus

		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	
		// "Recent Patrons" and "Recent Check-Ins" histories.
		actionMgr.enableMenu("&Recent Patrons", false);
 
        // Recent Search History
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");

        actionMgr.remove("NewPatron");
        actionMgr.remove("ViewPatron");
        actionMgr.remove("EditPatron");
        actionMgr.remove("CloseRecord");
        actionMgr.remove("ViewPatronMessages");
        
        // Each of these actions is removed only when its feature is active.
        if (ASRS.getInstance().isActive())
        	{ actionMgr.remove("ViewASRSPatronLog"); }
		
		if (m_MainPanel.isTeleformsLoggingActive())
    		{ actionMgr.remove("ViewTeleformLog");  }	// View->Teleform Log
		
		if (m_MainPanel.isNoticeHistoryActive())
    		{ actionMgr.remove("NoticeHistory");  }
		
		if( PostalRegister.hasPostalRegister()){
			actionMgr.remove("PrintPostalRegister");
		}
		
		if( m_MainPanel.hasSignature() )
			{ actionMgr.remove("CaptureSignature"); }

		actionMgr.remove("BackToPatronBrowse");   // file menu
		actionMgr.remove("NextRecord");
		actionMgr.remove("PreviousRecord");
        actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");

		actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Recent Chec&k-Ins");
		actionMgr.enableMenu("&Full Record", false);

		// re-enable the recent options of the bib browse if requested
		if (resetAllowRecentOptions) 
		{
			resetAllowRecentOptions = false;
			m_MainPanel.getBibPanel().getBrowse().setAllowRecentOptions(true);
		}

		// Show the normal panels
		m_MainPanel.m_Frame.setSearchPanel(null);
		// The Back to Browse button is hidden when the mode is left.
		m_MainPanel.getCheckPanel().getBackToBrowseBtn().setVisible(false);

		return true;
	}

    /**
     * Cleans up flags and other objects when exiting out of this mode
     */
    abstract void quitSubMode();
    /**
     * Initializes flags before entering mode
     */
    abstract void enterSubMode();

    /**
     * Sets up the RFID manager
     * @param mainPanel the parent panel
     */
    abstract void setupRFIDManager(milcircmainpanel mainPanel);
    
	public void refresh() {

		//
		// If the Check In tab is selected, just update its info (restore today's date).
		//
		tabpanel.Name tab = milcircdatapanel.getInstance().getSelectedTab();

		// Tab names are compared by reference. The Check In tab keeps its selection and only gets
		// today's date restored; any other tab switches to Check Out.
		if (tab != null && tab == tabpanel.CHECK_IN)
			{
			milcirccheckinpanel checkIn = (milcirccheckinpanel) milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
			if (checkIn != null)
				{ checkIn.putTodaysDate(); }
			}
		else
		// Otherwise show Current Check out item
			{ milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT); }

		requestFocus();
	}
	
	public void updateProperty(String propName, Object value) {

	}
	/**
	 * This is important so that the user knows what happens to keyboard
	 * input even if the mouse is over another element in milled 
	 * 
	 */
	public void requestFocus() {
		// Focus goes to the check panel when it exists and is visible, otherwise to the shared
		// scan panel.
		if( m_MainPanel.getCheckPanel() != null && m_MainPanel.getCheckPanel().isVisible()){
			m_MainPanel.getCheckPanel().requestFocus();
		}
		else{
			scanpanel.getInstance().requestFocus();  //request focus on the panel (top of panel)
		}

	}
	
	public void setResetAllowRecentOptions(boolean value) {
		resetAllowRecentOptions = value;
	}
	
	public milcirclistener getMilcircListener(){
		return listener;
	}
}
