/*
 * Check-out mode that drives the scanpanel from scanpanel.getInstance with a milcirccurcheckout
 * card that is created on first use. Calls must come in order: createLoader, then running the
 * loader so buildPanel sets m_ModePanel and m_MainPanel, then performSpecialOperation. The other
 * methods dereference m_MainPanel and so depend on buildPanel having run. performSpecialOperation
 * configures the main panel and the protocol's checkout mode, doQuit reverses the menu and
 * search-panel changes, and updateProperty pushes the current brief patron into the checkout card.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * Class for ILL check out mode.
 *
 */
public class illcheckoutmodeCirc extends illcheckoutmode
{
    // check out panel to handle user processing
    private milcirccurcheckout    m_CheckoutPanel;

    // panel that has the check out panel
    private scanpanel    m_ModePanel;

    // mode name
    private static final String    NAME = "INN-Reach - Check-Out to Remote Site";

    // sub Panel name
    public static final String PANEL = "scan_panel";

    // Swing loader for Circ panel (check out mode)
    private SwingWorker    m_ILLCheckOutCircLoader;

    /**
     * Built on the first request and reused after that.
     */
    private HashSet<authfunc> m_AuthList;

    milcircmainpanel m_MainPanel;
    
    public illcheckoutmodeCirc() {
        super(OptionKey.INNREACH_MODE, "INN-Reach Chec&k-Out to Remote Site", "INN-Reach", "INN-REACH");
    }

    public Object buildPanel()
    {
        m_ModePanel = scanpanel.getInstance();

        m_ModePanel.setAuthorization();

        // Every later method dereferences this cast main panel.
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        return m_ModePanel;
    }

    public void createLoader() {
        // The loader's construct calls buildPanel, so nothing is built until the worker runs.
        m_ILLCheckOutCircLoader = new SwingWorker()
        {
            public Object construct()
            {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader() {
        return m_ILLCheckOutCircLoader;
    }

    public String getName()
    {
        return NAME;
    }

    public void setPanel(Object panel) {
        m_ModePanel = (scanpanel)panel;
    }

    public scanpanel getPanel()
    {
        return m_ModePanel;
    }

    public String getPanelName() {
        return PANEL;
    }
    
    public boolean isAvailable() {
        return AppContext.isINNReachable();
    }
    
    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    /**
     * Holds one authorized function looked up as "illcheckout" and renamed through m_String; later
     * calls return the same set.
     */
    public HashSet<authfunc> getPermissionsListToEnter()
    {
        if (m_AuthList == null)
        {
            m_AuthList = new HashSet<authfunc>(1);
            authfunc item = milcircmainpanel.getAuthorizedFunction("illcheckout");
            item.setName(m_String.getString("enter Check-Out to Remote Site mode"));
            m_AuthList.add(item);
        }
        return m_AuthList;
    }

    public void performSpecialOperation()
    {

        // Configure the scanpanel's detail viewer to show  a full patron record
        m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
        
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        actionMgr.enableMenu("&Full Record", true);
        
        // The scan-mode code is passed through unchanged, and record creation, viewing and editing
        // are all turned off for this mode.
        m_MainPanel.getCheckPanel().setScanMode(4);
        m_MainPanel.setCreateRecordAllowed(false);
        m_MainPanel.setViewRecordAllowed(false);
        m_MainPanel.setEditRecordAllowed(false);
        m_MainPanel.showCard(getPanel().getName());

        m_ModePanel.showBriefPatron();

        m_ModePanel.setEnabled(true);

        // The checkout card is created, started and added only once; later entries reuse it.
        if (m_CheckoutPanel == null)
        {
            m_CheckoutPanel = new milcirccurcheckout(false);
            m_CheckoutPanel.setName("IRCheckoutPanel");
            m_CheckoutPanel.startPanel();
            m_ModePanel.addCard(m_CheckoutPanel, m_CheckoutPanel.getName());
        }

        m_ModePanel.showScanPanel();
        m_ModePanel.showCard(m_CheckoutPanel.getName());

        // Set on the static protocol before loadTable runs.
        milcircmainpanel.m_Protocol.setCheckoutMode("ill");

        m_CheckoutPanel.loadTable(true);
    }

    /**
     * Hides the back-to-browse button as well, and always allows the quit.
     */
    public boolean doQuit()
    {
        m_MainPanel.getCheckPanel().doDone();
        
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        actionMgr.enableMenu("&Full Record", false);
        
        m_MainPanel.m_Frame.setSearchPanel(null);
        m_MainPanel.getCheckPanel().getBackToBrowseBtn().setVisible(false);

        return true;
    }

    public void clear()
    {
        m_MainPanel.doBriefPatron(null);
        if (m_CheckoutPanel != null)
        {    
            m_CheckoutPanel.clearTable();
        }
        // Also clears the patron held in milcircstates.
        milcircstates.m_Patron = null;
    }

    // used by the parent to let me change information
    public void updateProperty(String propName, Object value)
    {
        // The brief patron is fetched for any property name, but only "item_record" uses it.
        // Before the checkout card exists, only milcircstates is updated.
        PatronRecord patronRec;
        patronRec = m_MainPanel.getBriefPatron().getRecord();

        if (propName.equals("item_record")) {
            milcircstates.m_Patron = patronRec;

            if (m_CheckoutPanel != null)
            {
                m_CheckoutPanel.setPatronRec(patronRec);
                m_CheckoutPanel.loadTable();
            }
        }
    }

    public void requestFocus()
    {
        m_MainPanel.getCheckPanel().requestFocus();
    }

    public boolean isSubMode()
    {
        return true;
    }
}
