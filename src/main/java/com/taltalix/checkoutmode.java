/*
 * A single shared circulation mode for patron check-out. On entry it asks the base class to
 * authorize the "checkout" function, then builds the File submenus, puts the scan panel into
 * patron-scanning state and shows the data panel card. On exit it removes those menu actions
 * again. The display name and the permission label depend on whether the system reports DCB. After
 * a mode change succeeds, postEnterInitialization turns the circ_dueslip option into a due-slip
 * setting for two tabs. Property updates for patron, item, card and button events reload the data
 * panel tabs and send focus back to the scan panel.
 */
package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.circ.galic.PostalRegister;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Implements the Patron Check-Out mode in DCB 
 * or Circulation Desk mode in Millennium.
 *
 */

public class checkoutmode extends circmode
{
    /**
     * Created on the first getInstance call and reused after that, so every caller shares one
     * instance.
     */
    private static checkoutmode m_Instance;
    /**
     * Built and cached on the first getPermissionsList call, and it only ever holds one item.
     */
    private HashSet m_AuthList;

    private static final milcirceos m_Circeos = milcirceos.getInstance();
    
    /**
     * Read once, when the shared instance is constructed.
     */
    private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

    /**
     * If a different main panel is passed, the shared instance is rebound to it, so later calls
     * work on the most recent panel.
     */
    public static checkoutmode getInstance(milcircpanel mainPanel)
    {
	if (m_Instance == null) {
	    m_Instance = new checkoutmode();
	}
	if (m_Instance.m_MainPanel != mainPanel)
	    m_Instance.m_MainPanel = mainPanel;

	return m_Instance;
    }

    public String getDisplayName()
    {
        if (m_bDCBMode) {
            return m_String.getString("Patron Check-Out");
        } else {
            return m_String.getString("Circulation Desk");
        }
    }
    
    /**
     * Renames the authorized-function object that the main panel returns for "checkout", giving it
     * a label for the mode. The base enter passes this set to getAuthorization, so a non-null set
     * means authorization is always checked.
     */
    public HashSet getPermissionsList()
    {
	if (m_AuthList == null) {
	    m_AuthList = new HashSet(1);
	    authfunc item = m_MainPanel.getAuthorizedFunction("checkout");
            if (m_bDCBMode) {
                item.setName(m_String.getString("enter Patron Check-Out mode"));
            } else {
                item.setName(m_String.getString("enter Circulation Desk mode"));
            }
	    m_AuthList.add(item);
	}
	return m_AuthList;
    }

    public mode changeMode(mode newMode)
    {
	// Switching to patron check-in or to another checkout mode skips exit, so menus and
	// credentials stay in place. Any other target needs checkRentalWarning to return false and
	// exit to succeed, or this mode is returned unchanged.
	if (newMode instanceof patroncheckinmode ||
	    newMode instanceof checkoutmode ||
	    (!m_MainPanel.checkRentalWarning() && exit())) {
	    // postEnterInitialization runs only after the new mode entered successfully. If entry
	    // fails, this mode is re-entered and returned.
	    if (newMode.enter()) {
		newMode.postEnterInitialization();
		return newMode;
	    }
	    else {
		// fall back to this mode
		enter();
	    }
	}
	return this;
    }
    
    public boolean enter()
    {
	// If the base authorization fails, the menus and panels are left untouched.
	boolean bOk = super.enter();
	if (!bOk) {
	    return false;
	}

	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	actionMgr.createSubMenu("&File", "&Recent Patrons");
	actionMgr.enableMenu("&Recent Patrons", 
	    m_MainPanel.getRecentPatronsCount() > 0);
	// The check-ins submenu is created only when the maximum is above zero, while exit removes it
	// every time.
	if (m_MainPanel.getMaxRecentCheckinsCount() > 0) {
		// only display if the option is enabled
	    actionMgr.createSubMenu("&File", "Recent Chec&k-Ins");
	    actionMgr.enableMenu("Recent Chec&k-Ins", 
		m_MainPanel.getRecentCheckinsCount() > 0);
	}

	actionMgr.enableMenu("&Full Record", true);

	mccheckpanel scanPanel = m_MainPanel.getCheckPanel();
	scanPanel.setScanMode(1);
	m_MainPanel.getModeLabel().setText(getDisplayName());
	m_MainPanel.setCreateRecordAllowed(true);
	m_MainPanel.setViewRecordAllowed(true);
	m_MainPanel.setEditRecordAllowed(true);
	// getPanel() sets up the shared scan panel (brief patron, data panel card) before its name is
	// used to pick the card.
	m_MainPanel.showCard(getPanel().getName());
	m_MainPanel.restorePatronActions();
	m_MainPanel.enablePatronButtons(true);
        milcircpanel.m_Protocol.setCheckoutMode("checkout");
	m_MainPanel.getCheckPanel().requestFocus();

	return true;
    }

    /**
     * When the option is null or empty, nothing is set. Only its first character counts,
     * lowercased. 'a' means ask: dialog response 0 becomes 'y' and any other response becomes 'n'.
     * For example, "Ask" prompts the user, while "No" uses 'n' directly. Both tabs get the same
     * EnumDueSlip value.
     */
    public void postEnterInitialization() {
        String circDueslipEO = milcirceos.getInstance().
                                            codeToValue("circ_dueslip");
        if (circDueslipEO != null && circDueslipEO.length() != 0) {
            char value = Character.toLowerCase(circDueslipEO.charAt(0));
            if (value == 'a') {
                milmsgbox dlg = new milmsgbox("Due Slip Printing", 1);
                dlg.addMessage(m_String.getString("Print date due slips?"));
                Integer response = (Integer)dlg.showDialog(m_MainPanel);
                if (response.intValue() == 0) {
                    value = 'y';
                } else {
                    value = 'n';
                }
            }
            milcirccurcheckout currentCheckOutPanel =
                (milcirccurcheckout) milcircdatapanel.getInstance().
                    getTab(tabpanel.CHECK_OUT);
            milcheckedoutpanel checkedOutPanel =
                (milcheckedoutpanel) milcircdatapanel.getInstance().
                    getTab(tabpanel.CHECKED_OUT_ITEMS);
            currentCheckOutPanel.setCircDueslipValue(EnumDueSlip.findByCharCode(value));
            checkedOutPanel.setCircDueslipValue(EnumDueSlip.findByCharCode(value));
        }
    }

    public boolean exit()
    {
	// The base exit runs first and restores any saved credentials. A negative doDone result then
	// makes this return false and leaves the actions in place.
	boolean bOk = super.exit();
	if (bOk) {
	    if (m_MainPanel.getCheckPanel().doDone() < 0) {
		return false;
	    }

	    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	    actionMgr.remove("NewPatron");
	    actionMgr.remove("ViewPatron");
	    actionMgr.remove("EditPatron");
	    actionMgr.remove("CloseRecord");
  	    actionMgr.remove("ViewPatronMessages");
            // Each conditional removal is guarded by the same feature check (ASRS, teleforms,
            // notice history, postal register).
            if (ASRS.getInstance().isActive()) {
                actionMgr.remove("ViewASRSPatronLog");
            }
            if (m_Instance.m_MainPanel.isTeleformsLoggingActive()) {
                actionMgr.remove("ViewTeleformLog");
            }
            if (m_Instance.m_MainPanel.isNoticeHistoryActive()) {
                actionMgr.remove("NoticeHistory");
            }
            if (PostalRegister.hasPostalRegister()) {
		actionMgr.remove("PrintPostalRegister");
	    }
	    actionMgr.remove("BackToPatronBrowse");
	    actionMgr.remove("NextRecord");
	    actionMgr.remove("PreviousRecord");
	    actionMgr.removeSubMenu("&File", "&Recent Patrons");
	    actionMgr.removeSubMenu("&File", "Recent Chec&k-Ins");
	    actionMgr.enableMenu("&Full Record", false);
	}
	return bOk;
    }

    public void clear()
    {
	// Empties the data panel, the brief patron display and the patron browse list.
	milcircdatapanel.getInstance().clear();
	this.m_MainPanel.doBriefPatron(null);
	m_MainPanel.getPatronBrowse().clearData();
    }

    public void refresh() {
	milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
	scanpanel.getInstance().requestFocus();
    }

    public void updateProperty(String propName, Object value) {
	
	// The record is read before the branching, so every property works with the patron currently
	// shown. It may be null.
	briefpatron  briefPatron = m_MainPanel.getBriefPatron();
	PatronRecord patronRec        = (PatronRecord)briefPatron.getRecord();

	if (propName.equals("patron_record")) {
	    m_MainPanel.setBrowseVisible(false);
  	    milcircstates.m_Patron = patronRec;
	    milcircdatapanel.getInstance().clear();
	    milcircdatapanel.getInstance().setPatronRec(patronRec);
	    tabpanel checkOut = (tabpanel)milcircdatapanel.getInstance().
				getTab(tabpanel.CHECK_OUT);

	    if (checkOut instanceof milcirctablepanel) {
		((milcirctablepanel)checkOut).loadTable();
		((milcirctablepanel)checkOut).updateStatusBar(true);
	    }
	    // For "patron_record", value must be a Hashtable of button values.
	    milcircdatapanel.getInstance().setButtonValues((Hashtable)value);
	    milcircdatapanel.getInstance().enableObject();
	    milcircdatapanel.getInstance().loadTable();
	    // with a patron loaded, scan items; otherwise scan a patron
	    if (patronRec != null) 
		m_MainPanel.getCheckPanel().setScanType(3);
	    else 
		m_MainPanel.getCheckPanel().setScanType(1);

	    milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
	    requestFocus();
	}
	else if (propName.equals("item_record")) {
	    updateForItem(patronRec);
	}
	else if (propName.equals("show_card")) {
	    scanpanel scanPanel = scanpanel.getInstance();
	    // A null value falls back to the data panel's own card.
	    if (value == null)
		scanPanel.showCard(milcircdatapanel.getInstance().getName());
	    else
		scanPanel.showCard((String)value);

	    scanPanel.requestFocus();
	}
	else if (propName.equals("enable_all_pbtns")) {
	    milcirctablepanel selectedTab   =
		(milcirctablepanel)milcircdatapanel.getInstance().
		getSelectedComponent();
	    // PrintTable is enabled only when the selected tab, which is cast to a table panel, has
	    // rows.
	    boolean bEnabled = (selectedTab.getTable().getRowCount() > 0);
	    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	    actionMgr.setEnabled("PrintTable", bEnabled);
	}
    }

    /**
     * Each call sets up the shared scan panel again before returning it.
     */
    public iiipanel getPanel()
    {
	scanpanel scanPanel = scanpanel.getInstance();
	scanPanel.showScanPanel();
	scanPanel.showBriefPatron();
	scanPanel.showCard(milcircdatapanel.getInstance().getName());
	scanPanel.setEnabled(true);
	return scanPanel;
    }

    public void requestFocus() {
	scanpanel.getInstance().requestFocus();
    }

    /**
     * After an item event, reloads the check-out tab for the patron and the holds tab. The
     * bookings tab is reloaded only when bookings are on.
     */
    private void updateForItem(PatronRecord patronRec)
    {
	milcircstates.m_Patron = patronRec;
	tabpanel checkOut = (tabpanel)milcircdatapanel.
	    getInstance().getTab(tabpanel.CHECK_OUT);

	if (checkOut instanceof milcirctablepanel) {
	    ((milcirctablepanel)checkOut).setPatronRec(patronRec);
	    ((milcirctablepanel)checkOut).loadTable();
	}

	tabpanel holds = (tabpanel)milcircdatapanel.getInstance().
			 getTab(tabpanel.HOLDS_PATRON);

	if (holds instanceof milcirctablepanel) {
	    ((milcirctablepanel)holds).loadTable();
	}

	// Writing the comparison as "true".equals(...) also handles a null option value, and any value
	// other than exactly "true" skips bookings.
	if ("true".equals(m_Circeos.codeToValue("has_mil_booking"))) {
            tabpanel bookings = (tabpanel)milcircdatapanel.getInstance().
                            getTab(tabpanel.BOOKINGS);
            if (bookings instanceof milcircbookingpanel)
                ((milcircbookingpanel)bookings).loadTable();
	}
	milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
    }
}
