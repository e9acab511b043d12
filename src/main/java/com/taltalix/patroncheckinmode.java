/*
 * Puts the circulation panel into a check-in mode for a patron who is present. Entering selects
 * the check-in tab, flags the patron as present, sets menus, record permissions and the scan
 * panel, and switches the protocol to check-in. One shared instance serves all callers and is
 * rebound to whichever main panel getInstance last received. changeMode hands control to the next
 * mode, usually after exiting this one. updateProperty reacts to patron, item and card
 * notifications by reloading the data panel or the check-in tab.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Implements the Patron Check-In mode in DCB or the Check-In (Circulation Desk) mode in
 * the older circulation program: items are checked in while the patron is present, on the check-in tab of the
 * patron's circulation data.
 */
public class patroncheckinmode extends circmode
{
    /**
     * Created on the first getInstance call; later calls only swap its main panel.
     */
    private static patroncheckinmode m_Instance;
    private HashSet m_AuthList;

    /**
     * Read once when the instance is built; it picks the display name used for the mode label and
     * the permission name.
     */
    private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

    public static patroncheckinmode getInstance(milcircpanel mainPanel)
    {
        if (m_Instance == null) {
            m_Instance = new patroncheckinmode();
        }
        if (m_Instance.m_MainPanel != mainPanel)
            m_Instance.m_MainPanel = mainPanel;

        return m_Instance;
    }

    public String getDisplayName()
    {
        if (m_bDCBMode) {
            return m_String.getString("Patron Check-In");
        } else {
            return m_String.getString("Check-In (Circulation Desk)");
        }
    }

    public HashSet getPermissionsList()
    {
        // Built once and cached, so the permission name keeps the display name in effect at that
        // time.
        if (m_AuthList == null) {
            m_AuthList = new HashSet(1);
            authfunc item = m_MainPanel.getAuthorizedFunction("checkin");
            item.setName(m_String.getString("enter " + getDisplayName() + " mode"));
            m_AuthList.add(item);
        }
        return m_AuthList;
    }

    public mode changeMode(mode newMode)
    {
        // As in checkoutmode: moving between the two patron modes skips the rental warning and
        // exit().
        if (newMode instanceof patroncheckinmode ||
            newMode instanceof checkoutmode ||
            (!m_MainPanel.checkRentalWarning() && exit())) {
            // For other modes, exit runs only when checkRentalWarning returns false, and a refused
            // exit keeps this mode. If the new mode refuses to enter, this mode is entered again
            // so the panel is restored to it, and this mode stays current.
            if (newMode.enter()) {
                newMode.postEnterInitialization();
                return newMode;
            }
            else {
                enter();
            }
        }
        return this;
    }

    public boolean enter()
    {
        boolean bOk = super.enter();
        // None of this mode's setup runs unless the base mode entered.
        if (!bOk) {
            return false;
        }

        milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_IN);
        milcirccheckinpanel checkInTab = getCheckInTab();
        if (checkInTab != null) {
            checkInTab.setPatronPresent(true);
        }

        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        actionMgr.enableMenu("&Recent Patrons", false);
        actionMgr.enableMenu("Recent Chec&k-Ins", false);
        actionMgr.enableMenu("&Full Record", true);

        m_MainPanel.getCheckPanel().setScanMode(3);
        m_MainPanel.getModeLabel().setText(getDisplayName());
        // Records can be viewed and edited but not created in this mode.
        m_MainPanel.setCreateRecordAllowed(false);
        m_MainPanel.setViewRecordAllowed(true);
        m_MainPanel.setEditRecordAllowed(true);
        m_MainPanel.showCard(getPanel().getName());
        m_MainPanel.restorePatronActions();
        m_MainPanel.enablePatronButtons(true);
        loginOptions currentOptions = optionscache.getInstance();
        // The second argument passes the login option that controls printing check-in receipts.
        milcircpanel.m_Protocol.setCheckinMode(true,
            currentOptions.getBooleanValue(OptionKey.PRINT_CHECKIN_RECEIPTS));
        m_MainPanel.getCheckPanel().requestFocus();

        return true;
    }

    public boolean exit()
    {
        boolean bOk = super.exit();
        if (bOk) {
            // A negative doDone result makes exit fail, leaving the patron-present flag and the
            // Full Record menu as they are.
            if (m_MainPanel.getCheckPanel().doDone() < 0) {
                return false;
            }
            milcirccheckinpanel checkInTab = getCheckInTab();
            if (checkInTab != null) {
                checkInTab.setPatronPresent(false);
            }
            iiiactionmanager.getManager(m_MainPanel).enableMenu("&Full Record", false);
        }
        return bOk;
    }

    public void clear()
    {
        milcircdatapanel.getInstance().clear();
        m_MainPanel.doBriefPatron(null);
        milcirccheckinpanel checkInTab = getCheckInTab();
        if (checkInTab != null) {
            checkInTab.clearCharges();
        }
    }

    public void refresh()
    {
        milcirccheckinpanel checkInTab = getCheckInTab();
        if (checkInTab != null) {
            checkInTab.putTodaysDate();
        }
        milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_IN);
        scanpanel.getInstance().requestFocus();
    }

    public void updateProperty(String propName, Object value)
    {
        briefpatron briefPatron = m_MainPanel.getBriefPatron();
        // The patron record is read for every property name, before the name is checked.
        PatronRecord patronRec = (PatronRecord) briefPatron.getRecord();

        if (propName.equals("patron_record")) {
            milcircstates.m_Patron = patronRec;
            milcircdatapanel.getInstance().clear();
            milcircdatapanel.getInstance().setPatronRec(patronRec);
            // Button values are applied only when the value is a Hashtable; any other value is
            // ignored.
            if (value instanceof Hashtable)
                milcircdatapanel.getInstance().setButtonValues((Hashtable) value);
            milcircdatapanel.getInstance().enableObject();
            milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_IN);
            requestFocus();
        }
        else if (propName.equals("item_record")) {
            // Unlike patron_record, this branch keeps the data panel's contents and reloads only
            // the check-in table for the patron.
            milcircstates.m_Patron = patronRec;
            milcirccheckinpanel checkInTab = getCheckInTab();
            if (checkInTab != null) {
                checkInTab.setPatronRec(patronRec);
                checkInTab.loadTable(true, true, true);
            }
            milcircdatapanel.getInstance().setPatronRec(patronRec);
            milcircdatapanel.getInstance().enableObject();
            requestFocus();
        }
        else if (propName.equals("show_card")) {
            scanpanel scanPanel = scanpanel.getInstance();
            // Without a card name the data panel's card is shown.
            if (value == null)
                scanPanel.showCard(milcircdatapanel.getInstance().getName());
            else
                scanPanel.showCard((String) value);
            scanPanel.requestFocus();
        }
    }

    public iiipanel getPanel()
    {
        // Each call also configures the shared scan panel, so requesting this mode's panel shows
        // the scan area, the brief patron and the data card.
        scanpanel scanPanel = scanpanel.getInstance();
        scanPanel.showScanPanel();
        scanPanel.showBriefPatron();
        scanPanel.showCard(milcircdatapanel.getInstance().getName());
        scanPanel.setEnabled(true);
        return scanPanel;
    }

    public void requestFocus()
    {
        scanpanel.getInstance().requestFocus();
    }

    private milcirccheckinpanel getCheckInTab()
    {
        Object tab = milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
        // Returns null when the check-in tab is missing or of another type, which is why every
        // caller checks for null.
        return (tab instanceof milcirccheckinpanel) ? (milcirccheckinpanel) tab : null;
    }
}
