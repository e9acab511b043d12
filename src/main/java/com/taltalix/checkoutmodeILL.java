/*
 * Circulation desk mode that shows the shared scanpanel instance and drives the circulation main
 * panel. createLoader wraps buildPanel in a SwingWorker, and buildPanel fetches both the scan
 * panel and the main panel. The entry steps in performSpecialOperation use both, so the panel is
 * built, or supplied through setPanel, before the mode is entered. On entry the scan panel, File
 * menu entries, record permissions and check panel are set up. Scanned updates and clearing are
 * handed to the PatronCheckoutMode instance for the same main panel.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
* Circulation Desk
*/
public class checkoutmodeILL extends CircDeskMode
{
    /**
     * Card name reported by getPanelName.
     */
    public static final String PANEL		= "ill checkout mode panel";
    
    private SwingWorker m_CheckOutLoader;
    private mccheckpanel m_CheckPanel;
    private static final String NAME = "Circulation Desk";
    /**
     * Built on the first getPermissionsListToEnter call and reused afterwards.
     */
    private HashSet<authfunc> m_AuthList;

    public checkoutmodeILL()
    {
        super(OptionKey.CHECKOUT_MODE_ILL, "Circulation &Desk ", "Circulation Desk", "CIRCULATION DESK");

    }
    
    public Object buildPanel()
    {
        m_ModePanel = scanpanel.getInstance();
        m_ModePanel.setAuthorization();//DEPENDS ON m_ModePanel being initiated.
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        // The hook is empty in this class, so no RFID setup happens here.
        setupRFIDManager(m_MainPanel);
        return m_ModePanel;
    }

    public void createLoader()
    {
        // The worker's construct runs buildPanel, so the built scan panel is the worker's result.
        m_CheckOutLoader = new SwingWorker()
        {	// Just build the panel...
            public Object construct()
            {
                return buildPanel();
            }
        };
    };

    public SwingWorker getLoader() { return m_CheckOutLoader; }
    
    public String getName() { return NAME; }
    
    public String getPanelName()
    {
        return PANEL;
    }
    
    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }

    public void setPanel(Object panel)
    {
        m_ModePanel = (scanpanel)panel;
    }
    
    public HashSet<authfunc> getPermissionsListToEnter()
    {
        // Holds one entry: the authorized function for checkout, renamed to the localized
        // mode-entry text; because the set is cached, the name is set only once.
        if (m_AuthList == null)
        {
            m_AuthList = new HashSet<authfunc>(1);
            authfunc item = milcircmainpanel.getAuthorizedFunction("checkout");
            item.setName(m_String.getString("enter Circulation Desk mode"));
            m_AuthList.add(item);
        }
        
        return m_AuthList;
    }

    public scanpanel getPanel()
    {
        return m_ModePanel;
    }
    
    public void performSpecialOperation()
    {
        super.performSpecialOperation();
        m_ModePanel.showScanPanel();
        m_ModePanel.showBriefPatron();
        m_ModePanel.showCard(milcircdatapanel.getInstance().getName());
        m_ModePanel.setEnabled(true);
        
        // When the browse panel allows recent options, the mode records that they must be reset
        // later and turns them off while it is active.
        if (m_MainPanel.getBibPanel().getBrowse().getAllowRecentOptions())
        {
            this.setResetAllowRecentOptions(true);
            m_MainPanel.getBibPanel().getBrowse().setAllowRecentOptions(false);
        }
        
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
          
          
        // Recent Patrons is always created but is enabled only when there is at least one recent
        // patron; Recent Check-Ins is created only when the maximum count is above zero.
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU,"&Recent Patrons");
        actionMgr.enableMenu("&Recent Patrons",(m_MainPanel.getRecentPatronsCount()>0));
          
        if(m_MainPanel.getMaxRecentCheckinsCount()>0)
        {
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU,"Recent Chec&k-Ins");
            actionMgr.enableMenu("Recent Chec&k-Ins",(m_MainPanel.getRecentCheckinsCount()>0));
        }
          
        actionMgr.enableMenu("&Full Record",true);
              
        // The scan mode is set and the main panel is allowed to create, view and edit records
        // before it shows this mode's card and restores patron actions.
        m_MainPanel.getCheckPanel().setScanMode(1);
        m_MainPanel.setCreateRecordAllowed(true);
        m_MainPanel.setViewRecordAllowed(true);
        m_MainPanel.setEditRecordAllowed(true);
        m_MainPanel.showCard(getPanel().getName());
        m_MainPanel.restorePatronActions();
        m_MainPanel.enablePatronButtons(true);
        milcircmainpanel.m_Protocol.setCheckoutMode("checkout");
        // Focus is requested last, after the card is shown and the patron buttons are enabled.
        m_MainPanel.getCheckPanel().requestFocus();
    
    }
    
    /**
     * A scanned patron or item updates the desk's tabs as the circulation desk does.
     */
    public void updateProperty(String propertyName, Object update)
    {
        PatronCheckoutMode.getInstance(m_MainPanel).updateProperty(propertyName, update);
    }
    
    /**
     * Close clears the patron and the tabs as the circulation desk does.
     */
    public void clear()
    {
        PatronCheckoutMode.getInstance(m_MainPanel).clear();
    }
    
    /**
     * The sub-mode hooks do nothing in this mode.
     */
    void enterSubMode()
    {
    }
    
    void quitSubMode()
    {
    }
    
    void setupRFIDManager(milcircmainpanel mainPanel)
    {
    }
}
