package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.money;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * User interface panel to show the tabs.
 */
public class milcircdatapanel 
        extends iiipanel
        implements enableable, ChangeListener, iiieventlistener
{
    
    // this is a singleton class
    private static milcircdatapanel m_Instance;
    
    /** panel for the tabs at the top of this container */
    public iiitabbedpane m_TabPane;
    
    /** a flag to prevent multiple pack() calls to reinitialize the object.	*/
    public boolean m_bPacked = false;
    
    /**
     * Starts in checkout mode. stateChanged keeps exactly one of these two flags true after any
     * tab change.
     */
    protected boolean m_bInCheckinMode = false;
    protected boolean m_bInCheckOutMode = true;
    
    // Flag to indicate if a DCB site.
    private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    
    /**
     * Constructor - builds the UI.
     * The tabs are added in pack().
     */
    private milcircdatapanel()
    {
        // The tab pane fills the CENTER region. The tabs themselves are added later by pack(), not
        // here.
        super(new java.awt.BorderLayout());
        m_sPanelName = "TabbedPanel";
        
        milcircmainpanel App = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        m_TabPane = new iiitabbedpane();
        
        add(m_TabPane, BorderLayout.CENTER);
    }

    
    /** Return the data panel singleton object */
    public static milcircdatapanel getInstance()
    {
        // The panel is created lazily on first use, and every later call returns that same panel.
        if (m_Instance == null)
            m_Instance = new milcircdatapanel();
        return m_Instance;
    }
     
     
    /** Return the name of the panel */
    public String getName()
    {
        return "patron_tabs";
    }
    
    /**
     * Add actions for each menu item.
     * @param actionMgr The action manager.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        m_TabPane.setupActions(actionMgr);
    }
    
    /**
     * Remove actions for each menu item from the action manager.
     * @param actionMgr The action manager.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        m_TabPane.removeActions(actionMgr);
    }
    
    public void setEnabled( boolean enable ) 
    {
        if ( m_TabPane != null )
        { 
            m_TabPane.setEnabled(enable);
            // Each tab is enabled or disabled one by one, as well as the pane, so no single tab
            // keeps a different state.
            int tabcount = m_TabPane.getTabCount();
            for ( int i = 0; i < tabcount; i++ )
            {
                m_TabPane.setEnabledAt(i, enable);
            }
        }
    }
    
    
    /**
     * Return the instance of the tabpanel of name.
     * @param tabName
     *            The name of the tab panel.
     * @return The tab panel instance.
     */
    public tabpanel getTab(tabpanel.Name tabName) {
        return m_TabPane.getTab(tabName);
    }
    
    /**
     * Returns an array of tabs.
     * 
     * @return The list of tabpanels in the order of the tab pane.
     */
    public tabpanel[] getTabs() {
        // Every component added to the pane must be a tabpanel, because this cast is applied to
        // each index.
        tabpanel[] tabs = new tabpanel[m_TabPane.getTabCount()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = (tabpanel) m_TabPane.getComponentAt(i);
        }
        return tabs;
    }
    
    /**
     * Get the current tabpanel.
     * @return The tabpanel that's selected.
     */
    public tabpanel getSelectedComponent() {
        return (tabpanel) m_TabPane.getSelectedComponent();
    }
    
    /**
     * Get the current selected tab.
     * @return The Name of the current tabpanel.
     */
    public tabpanel.Name getSelectedTab() {
        return m_TabPane.getSelectedTab();
    }
    
    /**
     * Set the selected tab via tab name.
     * @param tabName
     *            The tab name.
     */
    public void setSelectedTab(tabpanel.Name tabName) {
        m_TabPane.setSelectedTab(tabName);
    }
    
    /**
     * Method that sets the current tab programmatically.
     * @param tabName
     *            The tab name.
     * @param forceExit
     *            A boolean of whether to force the exit of the current tab.
     */
    public void setSelectedTab(tabpanel.Name tabName, boolean forceExit) {
        m_TabPane.setSelectedTab(tabName, forceExit);
    }

    
    /** 
     * Set the patron record object
     * @param patronRec The PatronRecord object
     */
    public void setPatronRec( PatronRecord patronRec )
    {
        Component c = null;
        
        // Only table panels take the record. The record is also stored in the shared
        // milcircstates.m_Patron, which is cleared again in clear().
        for ( int i = 0; i < m_TabPane.getTabCount(); i++ )
        {
            c = m_TabPane.getComponentAt(i);
            if ( c instanceof milcirctablepanel )
                ((milcirctablepanel)c).setPatronRec( patronRec );
        }
        milcircstates.m_Patron = patronRec;
    }
    
    /** clear the table */
    public void clear()
    {
        Component c = null;
        
        for ( int i = 0; i < m_TabPane.getTabCount(); i++ )
        {
            c = m_TabPane.getComponentAt(i);
            if ( c instanceof tablecontainer )
                ((tablecontainer)c).clearTable();
        }
        
        // A null table is passed so every table panel resets its title. updateTitle must therefore
        // accept null.
        setButtonValues((Hashtable)null);
        milcircstates.m_Patron = null;
    }
    
    /** 
     *	Insert the tabs in the pane.
     *	The tabs are only created on the first call.
     *
     *  Call validate after adding component to refresh the UI.
     */
    public void pack()
    {
        milcircmainpanel App = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        
        // Validate and repaint run on every call, even after the tabs exist. Only the tab building
        // below is done once.
        validate();
        repaint();
        if (!m_bPacked)
        {
            // The flag is set before any tab is built, so a second call never adds duplicate tabs.
            m_bPacked = true;
            
            milstring mStrings = milstring.getInstance();
            loginOptions options = optionscache.getInstance();
            
            // check out panel		
            milcirccurcheckout checkout = new milcirccurcheckout();
            // Create PDABeamAction to support PDA-Beamer Function & Status Field.
			if ( pdabeamer.getInstance().exists() )
                checkout.createPDABeamAction();
			// Check Out is always added first. Tab order on screen follows the order of these
			// addTab calls.
			m_TabPane.addTab(mStrings.getString("Check Out"), "0", checkout); 
            
            // checked out tab
            if (options.getBooleanValue(OptionKey.SHOW_CHECKOUT_TAB))
            {
                milcheckedoutpanel checkedout = new milcheckedoutpanel();
                checkedout.addMilcircListener( App );
                m_TabPane.addTab(mStrings.getString("Checked Out"), "0", checkedout);
            }
            
            // holds
            if (options.getBooleanValue(OptionKey.SHOW_HOLDS_TAB))
            {
                milholdspanel holds = new milholdspanel();
                holds.addMilcircListener(App);
                m_TabPane.addTab(mStrings.getString("Holds"), "0", holds);
            }

            // Check if in DCB mode. If not...
            if (!m_bDCBMode)
            {
                // fines
                if (options.getBooleanValue(OptionKey.SHOW_FINES_TAB))
                {
        			// Fines starts with a zero money amount as its value, while the other tabs
        			// start with the count "0".
        			m_TabPane.addTab(	mStrings.getString("Fines"), 
        								new money(0L).toString(), 
        								new milcircfinespanel());
                }
                
                // Checkin Tab
                if (options.getBooleanValue(OptionKey.SHOW_CHECKIN_TAB))
        	    {
                    milcirccheckinpanel checkin = new milcirccheckinpanel(true);
        	        checkin.setPanelName( "CheckinPPPanel" );
        	        
        	        m_TabPane.addTab(	mStrings.getString("Check In_CIRC"), 
        	                            "0", 
        	                            checkin);
        	    }
            }

			// The family record tab is shown only when this function's level is zero or more.
			authfunc function = milcircmainpanel.getAuthorizedFunction("familyrecord");

            // Check if in DCB mode. If not...
            if (!m_bDCBMode)
            {
                // family records
                if ((function.getLevel() >= 0) && options.getBooleanValue(OptionKey.SHOW_FAMRECS_TAB))
                {
                    milfamrecsumpanel famrec = new milfamrecsumpanel();
                    famrec.addMilcircListener(App);
                    m_TabPane.addTab(mStrings.getString("Linked Patrons"), "0", famrec);
                }
				
				// Bookings
				if (EOFactory.getEOBoolean("has_mil_booking", false) && options.getBooleanValue(OptionKey.SHOW_BOOKING_TAB))
				{
                    m_TabPane.addTab(mStrings.getString("Bookings"), "0", new milcircbookingpanel());				
				}
                
                // ILL
                if (options.getBooleanValue(OptionKey.SHOW_ILL_TAB))
        	        m_TabPane.addTab(mStrings.getString("ILL"), "0", new milcircillpanel());
                
                // DCB using NCIP relais
                if (EOFactory.getEOBoolean("has_nciprelais", false) && options.getBooleanValue(OptionKey.SHOW_DCB_TAB))
        	    {
        	        // The tab title comes from the ncip_title EO, with "DCB" as the default, and
        	        // is then passed through the string table.
        	        m_TabPane.addTab(mStrings.getString(EOFactory.getEOString("ncip_title", "DCB")), "0", new milcircdcbpanel());
        	    }
            }

            // INN-Reach related tab
            if (AppContext.isINNReachable() && options.getBooleanValue(OptionKey.SHOW_INNREACH_TAB))
    	    {
    	        m_TabPane.addTab(	mStrings.getString("INN-Reach"), 
    	                            "0", 
    	                            new milinnreachpanel());
    	    }
                
            // The listener is registered only after all tabs are added, so building the pane never
            // runs stateChanged.
            m_TabPane.getModel().addChangeListener(this);

            
            tabpanel[] tabPanels = getTabs();
            if (tabPanels != null)
            {
                for (int i = 0; i < tabPanels.length; i++)
                {
                    tabPanels[i].pack();
                    
                    // Only the tab that is selected after packing puts its content title into the
                    // pane.
                    if (m_TabPane.getSelectedTab() == tabPanels[i].getTabName())
                        m_TabPane.setContent(tabPanels[i], tabPanels[i].getContentTitle());
                }
            }
        }
    }
    
    /**
     * Sets the button values from a protocol returned hashtable
     * @param ht
     */
    public boolean setButtonValues(Hashtable ht)
    {
        Component c = null;
        
        for ( int i = 0; i < m_TabPane.getTabCount(); i++ )
        {
            c = m_TabPane.getComponentAt(i);
            if ( c instanceof milcirctablepanel )
                ((milcirctablepanel)c).updateTitle(ht);
        }
        // Always returns true.
        return true;
    }
        
    /**
     * Set color for warnings
     * @param color
     */
    public void setTabWarningColor( Color color )
    {
        // The color is set once on milcirctablepanel for all table panels. Each tab then refreshes
        // its own warning display.
        milcirctablepanel.setTabWarningColor( color );
        
        tabpanel[] tabs = getTabs();
        for ( int i = 0; i < tabs.length; i++ )
            if ( tabs[i] instanceof milcirctablepanel )
                ((milcirctablepanel)tabs[i]).updateWarning();
    }
    
    /** print the table */
    public synchronized void printTable()
    {
        // Only the selected tab is printed, and only if it holds a table.
        Component c = m_TabPane.getSelectedComponent();
        
        if ( c instanceof tablecontainer )
            ((tablecontainer)c).printTable();
    }
    
    /**
     * Loads the table on the currently selected tab. If the table is already
     * loaded, this call does nothing.
     */
    public void loadTable()
    {
        Component c = m_TabPane.getSelectedComponent();
        if (!(c instanceof tablecontainer))
            return;
        
        tablecontainer tc = (tablecontainer)c;
        // A table that has rows is left as it is. A table that is still empty is asked to load
        // again on every call.
        if (tc.getTable().getRowCount() == 0)
            tc.loadTable();
    }
    
    /** 
     * Add the action listener to be notified
     * of events generated from children of the main panel
     * @param l	The listener listening to events fired from this panel
     */
    public void addMilcircListener( milcirclistener l )
    {
        // Null listeners are ignored when adding and when removing.
        if ( l != null )
            listenerList.add( milcirclistener.class, l );
    }
    
    /** 
     * Remove the listener
     * @param l The listener to remove
     */
    public void removemilCircListener( milcirclistener l )
    {
        if ( l != null )
            listenerList.remove( milcirclistener.class, l );
    }
    
    /** 
     * Take an event and notify the action listeners
     * @param e The event to send
     */
    private void fireEvent( milcircevent e )
    {
        Object[] listeners = listenerList.getListenerList();
        
        // The list stores class and listener pairs, so the loop steps by 2. Walking backwards
        // notifies the listener added last first.
        for ( int i = listeners.length-2; i >= 0; i -= 2 )
        {
            if ( listeners[i] == milcirclistener.class )
                ((milcirclistener)listeners[i+1]).milcircAction(e);
        }
    }
    
    /**
     * call when state is changed
     * @param e
     */
    public void stateChanged(ChangeEvent e)
    {
        milcircmainpanel App = (milcircmainpanel)getMainPanel();
        
        tabpanel.Name selectedTab = m_TabPane.getSelectedTab();
        
        // While in checkout mode, RFID scanning only runs on the check out tab.
        if (m_bInCheckOutMode)
        {
            NavMode mode = milcircmainpanel.getCurrentMode();
            if (mode instanceof PatronCheckoutMode) {
                // Scanning runs only while the Check Out tab is selected and the current mode is
                // checkout mode.
                if (selectedTab != tabpanel.CHECK_OUT) {
                    ((PatronCheckoutMode)mode).stopRFIDScan();
                } else {
                    ((PatronCheckoutMode)mode).startRFIDScan();
                }
            }
        }
        
        // Selecting the Check In tab is the only way to leave checkout mode. Any other tab returns
        // to it.
        if (selectedTab == tabpanel.CHECK_IN)
        {
            // leaving checkout mode
            m_bInCheckOutMode = false;
            
            // The switch is made only on the first entry. Selecting Check In again while already
            // in check-in mode changes nothing.
            if (!m_bInCheckinMode) {
                // switch from checkout mode to checkin mode
                m_bInCheckinMode = true;
                
                // Stop any current operations
                NavMode mode = milcircmainpanel.getCurrentMode();
                // If the current mode is not checkout mode, only the flags change and the
                // navigation mode stays as it is.
                if (mode instanceof PatronCheckoutMode) {
                    // drop to toplevel while still in checkout mode
                    ((PatronCheckoutMode)mode).quitSubMode();
                    // The checkout sub-mode is quit before the mode is replaced, so it ends while
                    // it is still the current mode.
                    PatronCheckinMode checkinMode = PatronCheckinMode.getInstance(App, mode.getPanel());
                    App.setCurrentMode( checkinMode);
                    checkinMode.enterSubMode();
                }
                
                Component c = m_TabPane.getSelectedComponent();
                // The check-in panel gets today's date each time check-in mode is entered.
                if (c instanceof milcirccheckinpanel) ((milcirccheckinpanel) c).putTodaysDate();
                
            }
        } 
        else
        {
            // if we were previously in check-in mode, return to checkout mode
            if (m_bInCheckinMode) {
                m_bInCheckinMode = false;
                // Stop any current operations
                NavMode mode = milcircmainpanel.getCurrentMode();
                // This mirrors the check-in entry above. It applies only when the current mode
                // really is check-in mode.
                if (mode instanceof PatronCheckinMode) {
                    // drop to toplevel while still in checkin mode
                    ((PatronCheckinMode)mode).quitSubMode();
                    PatronCheckoutMode checkoutMode = PatronCheckoutMode.getInstance(App);
                    App.setCurrentMode(checkoutMode);
                    // The argument is true only when the user returns straight to the Check Out
                    // tab.
                    checkoutMode.enterSubMode((selectedTab == tabpanel.CHECK_OUT));
                }
            }
            // leaving checkin mode
            m_bInCheckOutMode = true;
        }
        
        // Runs after the mode switch, so the newly selected tab loads under the new mode.
        loadTable();
        updateDueSlipButton(selectedTab);
        
        // Notify listeners that the tab state changed
        App.fireEvent(new milcircevent(this, 205 ));
    }

    /*
      Entering new tab selection: recall the due slip button state.
    */
    private void updateDueSlipButton(tabpanel.Name selectedTab) {
        
        // These casts assume the named tab exists and has this class. That is true whenever the
        // tab can be selected.
        if (selectedTab == tabpanel.CHECKED_OUT_ITEMS) {
            ((milcheckedoutpanel)getTab(tabpanel.CHECKED_OUT_ITEMS)).updateDueSlipButton();
                
        } else if (selectedTab == tabpanel.CHECK_OUT) {
            ((milcirccurcheckout)getTab(tabpanel.CHECK_OUT)).updateDueSlipButton();
        }
    }
    
    /**
     * Receive iiievents.
     * @param e	event to be processed
     */
    public void processiiievent(iiievent e)
    {
        // An event with id 3 from the fines panel reloads the check-in table. The null check
        // covers the case where no Check In tab was added.
        if(e.getSource() instanceof milcircfinespanel)
        {
            if(e.getId() == 3)
            {
                milcirccheckinpanel m = (milcirccheckinpanel)getTab(tabpanel.CHECK_IN);
                if(null != m)
                {
                    m.loadTable(false, false);
                }
            }
        }
    }
    
	/** enable the object's default usability and appearance */
	public void enableObject()
	{
		// The pane is enabled first, then each tab that can be enabled.
		enablePane( true );
    	
		for ( int i = 0; i < m_TabPane.getTabCount(); i++ )
    	{
    		Component c = m_TabPane.getComponentAt(i);
    		if ( c instanceof enableable )
    			((enableable)c).enableObject();
    	}
	}

	/** disable the object's default usability and appearance */
	public void disableObject()
	{
		enablePane( false );
    	
		for ( int i = 0; i < m_TabPane.getTabCount(); i++ )
    	{
    		Component c = m_TabPane.getComponentAt(i);
    		if ( c instanceof enableable )
    			((enableable)c).disableObject();
    	}
	}

	/**
	 * Enable or disable the TabPane
	 */
	public void enablePane( boolean bEnable )
	{
		// Guards calls that come before the pane is built.
		if ( m_TabPane != null )
			m_TabPane.setEnabled( bEnable );
	}
}
