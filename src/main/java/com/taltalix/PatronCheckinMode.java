/*
 * Puts the circulation desk into patron-present check-in mode, using one shared instance of a
 * CircDeskMode subclass. getInstance creates that instance once and then rebinds it to whichever
 * main panel asks for it. enterSubMode selects the check-in tab, sets scan, menu and record
 * permissions, and starts an RFID poller when one can be built. quitSubMode and doQuit stop that
 * poller. updateProperty reacts to patron and item record updates and writes the current patron
 * into the static milcircstates.m_Patron.
 */
package com.taltalix;

import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.circ.padrfid.impl.CheckInPatronPresentModeRFIDPoller;
import com.taltalix.common.record.RecordOp;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordUtils;
import com.taltalix.util.RecordBridge;

import java.util.Hashtable;
import java.util.Vector;

public class PatronCheckinMode extends CircDeskMode {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static PatronCheckinMode m_Instance = null;
	public static final String PANEL = "scan_panel";

	public PatronCheckinMode(Object panel) {
		super(OptionKey.CHECKOUT_MODE, sActionID, sActionName, sDesc);
		super.setPanel(panel);
	}

	/**
	 * Static initialisers run when the class is initialised, before any constructor, so the
	 * constructor sees these labels; they follow m_bDCBMode as it stood at that moment.
	 */
	private static String sActionID = m_bDCBMode ? "&Patron Check-In"
			: "Check-In (Circulation &Desk)";
	private static String sActionName = m_bDCBMode ? "Patron Check-In"
			: "Check-In (Circulation Desk)";
	private static String sDesc = m_bDCBMode ? "PATRON CHECK-IN"
			: "CIRCULATION DESK";

	/**
	 * setupRFIDManager runs only when the instance is first created, so the poller keeps the main
	 * panel it was built with; later calls only replace m_MainPanel, and their panel argument is
	 * ignored.
	 */
	public static PatronCheckinMode getInstance(milcircmainpanel mainPanel,
			Object panel) {
		if (m_Instance == null) {
			m_Instance = new PatronCheckinMode(panel);
			m_Instance.setupRFIDManager(mainPanel);
		}
		if (m_Instance.m_MainPanel != mainPanel)
			m_Instance.m_MainPanel = mainPanel;
		return m_Instance;
	}

	/**
	 * Stops any RFID poller first, then returns the base class's quit result.
	 */
	public boolean doQuit() {
		if (rfidManager != null)
			rfidManager.stop();
		return super.doQuit();
	}

	/**
	 * Builds the poller at most once, and leaves rfidManager null in any of these cases: it
	 * already exists, the program mode is "milill", the has_rfidcirc option is off (default
	 * false), or no pad server info is found. Callers check for null before using it.
	 */
	void setupRFIDManager(milcircmainpanel mainPanel) {
		if (rfidManager != null)
			return;
		if (AppContext.getAppContext().getProgramMode().equals("milill"))
			return;
		if (!EOFactory.getEOBoolean("has_rfidcirc", false))
			return;
		RFIDPadServerInfo serverInfo = MilcircRFIDManagerUtils
				.lookupPadServerInfo();
		if (serverInfo == null)
			return;

		rfidManager = new CheckInPatronPresentModeRFIDPoller(mainPanel,
				serverInfo, "CheckInPatronPresentModeRFIDPoller thread");
	}

	/**
	 * The tab is switched only when check-in is not already selected; the check-in tab may be
	 * absent, so each use of it is null-checked.
	 */
	void enterSubMode() {
		tabpanel.Name tabName = milcircdatapanel
				.getInstance().getSelectedTab();
		if (tabName != tabpanel.CHECK_IN) {
			milcircdatapanel.getInstance().setSelectedTab(
					tabpanel.CHECK_IN);
		}
		milcirccheckinpanel checkInTab = ((milcirccheckinpanel) milcircdatapanel
				.getInstance().getTab(tabpanel.CHECK_IN));
		if (checkInTab != null) {
			checkInTab.setPatronPresent(true);
		}
		scanpanel scan = scanpanel.getInstance();
		scan.showScanPanel();
		scan.showBriefPatron();
		scan.showCard(milcircdatapanel
				.getInstance().getName());
		scan.setEnabled(true);
		// resetAllowRecentOptions records that recent options were on before this mode turned them
		// off.
		if (m_MainPanel.getBibPanel().getBrowse().getAllowRecentOptions()) {
			resetAllowRecentOptions = true;
			m_MainPanel.getBibPanel().getBrowse()
					.setAllowRecentOptions(false);
		}
		iiiactionmanager actionManager = iiiactionmanager
				.getManager(m_MainPanel);
		actionManager.enableMenu("&Recent Patrons", false);
		actionManager.enableMenu("Recent Chec&k-Ins", false);
		actionManager.enableMenu("&Full Record", true);
		m_MainPanel.getCheckPanel().setScanMode(3);
		m_MainPanel.setCreateRecordAllowed(false);
		m_MainPanel.setViewRecordAllowed(true);
		m_MainPanel.setEditRecordAllowed(true);
		m_MainPanel.restorePatronActions();
		m_MainPanel.enablePatronButtons(true, true);
		loginOptions currentOptions = optionscache.getInstance();
		// Puts the protocol in check-in mode and passes on whether check-in receipts should print,
		// read from the cached login options.
		milcircmainpanel.m_Protocol.setCheckinMode(true, currentOptions
				.getBooleanValue(OptionKey.PRINT_CHECKIN_RECEIPTS));
		m_MainPanel.getCheckPanel().requestFocus();

		// Poller setup comes after the screen is prepared; the same poller is started and handed
		// to the check-in tab so both share it.
		setupRFIDManager(m_MainPanel);
		if (rfidManager != null) {
			rfidManager.start();
			if (checkInTab != null) {
				checkInTab.setRFIDManager(rfidManager);
			}
		}
	}

	/**
	 * Only stops polling; the tab, menu and scan settings made on entry are left as they are.
	 */
	void quitSubMode() {
		if (rfidManager != null) {
			rfidManager.stop();
		}
	}

	public void clear() {
		milcircdatapanel.getInstance().clear();
		m_MainPanel.doBriefPatron(null);
		milcirccheckinpanel checkInTab = ((milcirccheckinpanel) milcircdatapanel
				.getInstance().getTab(tabpanel.CHECK_IN));
		if (checkInTab != null) {
			checkInTab.clearCharges();
		}
	}

	public void refresh() {
		milcirccheckinpanel checkInTab = ((milcirccheckinpanel) milcircdatapanel
				.getInstance().getTab(tabpanel.CHECK_IN));
		if (checkInTab != null) {
			checkInTab.putTodaysDate();
		}
	}

	/**
	 * An update that is not a Hashtable, including null, skips the patron_record branch. The
	 * item_record branch does not look at the update at all.
	 */
	public void updateProperty(String propertyName, Object update) {
		boolean bResetted = false;
		if (!(update instanceof java.util.Hashtable))
			bResetted = true;

		if (!bResetted && propertyName.equals("patron_record")) {
			Hashtable newdata = (Hashtable) update;
			milcircdatapanel.getInstance()
					.setButtonValues(newdata);
			Vector mfl = (Vector) newdata
					.get("milrec_fldlist");
			if (mfl != null) {
				// The record is rebuilt from the milrec_fldlist field vector and compared with the
				// shared current patron.
				if (!RecordUtils.getWorkRec(this, mfl, RecordOp.READ)
						.equals(milcircstates.m_Patron)) {
					// Records are different so reset the table
					milcirccurcheckout currenttab = (milcirccurcheckout) milcircdatapanel
							.getInstance()
							.getTab(tabpanel.CHECK_OUT);
					currenttab.clearTable();
				}
			}
		}
		// The patron comes from the brief patron display, not from the update. It becomes the
		// shared current patron and is pushed into both the check-in tab, whose table is reloaded,
		// and the data panel.
		if (propertyName.equals("item_record")) {
			PatronRecord r = m_MainPanel.getBriefPatron()
					.getRecord();
			milcircstates.m_Patron = r;

			milcirccheckinpanel checkInTab = ((milcirccheckinpanel) milcircdatapanel
					.getInstance().getTab(tabpanel.CHECK_IN));
			if (checkInTab != null) {
				checkInTab.setPatronRec(r);
				checkInTab.loadTable(true, true, true);
			}

			milcircdatapanel.getInstance()
					.setPatronRec(r);
			milcircdatapanel.getInstance()
					.enableObject();
			milcheckedoutpanel coTab = (milcheckedoutpanel) milcircdatapanel
					.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
			milcirccurcheckout coTab2 = (milcirccurcheckout) milcircdatapanel
					.getInstance().getTab(tabpanel.CHECK_OUT);
			if (coTab != null) {
				// The patron's count as the server has it after the check-in.
				coTab.updateTitle(String.valueOf(BeanLoader.getCircManager().getPatronCircInfo(
						RecordBridge.getKey(r.getRecordID())).getCheckoutCount().getTotalCount()));
			}
			// Focus is returned after the tabs are refreshed.
			requestFocus();
		}
	}
}
