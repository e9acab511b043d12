/*
 * Puts the circulation desk into patron check-out mode, using one shared instance. Two RFID
 * pollers are kept: one for when no patron is loaded and one for when a patron is loaded.
 * rfidManager points at whichever poller is active. A listener on the check panel switches to the
 * patron-loaded poller on event 204, and clear switches back to the unloaded one and restarts it.
 * updateProperty drives the data panel tabs from patron_record, item_record, show_card and
 * enable_all_pbtns updates. updateForItem fetches hold, booking and checkout counts from the
 * server and passes them to the tab titles.
 */
package com.taltalix;

import com.taltalix.circ.PatronCircInfo;
import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.circ.padrfid.impl.CheckOutModePatronLoadedRFIDPoller;
import com.taltalix.circ.padrfid.impl.CheckOutModePatronNotLoadedRFIDPoller;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.PatronRecord;
import com.taltalix.util.RecordBridge;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PatronCheckoutMode extends CircDeskMode {
	/**
	 * Built together with loadedRfidManager in setupRFIDManager; both stay null when RFID is
	 * unavailable.
	 */
	private MilcircRFIDManager unloadedRfidManager = null;
	private MilcircRFIDManager loadedRfidManager = null;
	private static PatronCheckoutMode m_Instance = null;
	private static Logger logger = Logger.getLogger(PatronCheckoutMode.class);
	private static String sActionID = m_bDCBMode ? "&Patron Check-Out"
			: "Check Out (Circulation &Desk)";
	private static String sActionName = m_bDCBMode ? "Patron Check-Out"
			: "Check Out (Circulation Desk)";
	private static String sDesc = m_bDCBMode ? "PATRON CHECK-OUT"
			: "CIRCULATION DESK";

	private PatronCheckoutMode() {
		super(OptionKey.CHECKOUT_MODE, sActionID, sActionName, sDesc);
	}

	/**
	 * setupRFIDManager is called whenever the stored main panel differs from the given one, but it
	 * returns at once once rfidManager is set, so the pollers are built only once.
	 */
	public static PatronCheckoutMode getInstance(milcircmainpanel mainPanel) {
		if (m_Instance == null)
			m_Instance = new PatronCheckoutMode();
		if (m_Instance.m_MainPanel != mainPanel) {
			m_Instance.m_MainPanel = mainPanel;
			m_Instance.setupRFIDManager(mainPanel);
		}
		return m_Instance;
	}

	/**
	 * Detaching the listener as well means a later event 204 can no longer switch to and start the
	 * loaded poller.
	 */
	public boolean doQuit() {
		if (rfidManager != null) {
			rfidManager.stop();
			m_MainPanel.getCheckPanel().removemilCircListener(listener);
		}
		return super.doQuit();
	}

	public void quitSubMode() {
		if (rfidManager != null) {
			rfidManager.stop();
			m_MainPanel.getCheckPanel().removemilCircListener(listener);
		}
	}

	/**
	 * Stops or starts only the active poller; the event 204 listener stays attached.
	 */
	public void stopRFIDScan() {
		if (rfidManager != null) {
			rfidManager.stop();
		}
	}

	public void startRFIDScan() {
		if (rfidManager != null) {
			rfidManager.start();
		}
	}

	/**
	 * Sets up menus, scan mode 1, record permissions and the check-out protocol mode, then picks
	 * the active poller. If the brief patron display holds a patron, the loaded poller is chosen,
	 * otherwise the unloaded one. It is started only when startRFID is true. The check-out tab is
	 * always given the loaded poller, whichever is active.
	 */
	public void enterSubMode(boolean startRFID) {
		if (m_MainPanel.getBibPanel().getBrowse().getAllowRecentOptions()) {
			setResetAllowRecentOptions(true);
			m_MainPanel.getBibPanel().getBrowse()
					.setAllowRecentOptions(false);
		}
		iiiactionmanager actionManager = iiiactionmanager.getManager(m_MainPanel);
		actionManager.createSubMenu(iiiactionmanager.FILE_MENU, "&Recent Patrons");
		actionManager.enableMenu("&Recent Patrons", m_MainPanel.getRecentPatronsCount() > 0);
		// The Recent Check-Ins submenu is created only when the configured maximum is above zero.
		if (m_MainPanel.getMaxRecentCheckinsCount() > 0) {
			actionManager.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Chec&k-Ins");
			actionManager.enableMenu("Recent Chec&k-Ins",
					m_MainPanel.getRecentCheckinsCount() > 0);
		}
		actionManager.enableMenu("&Full Record", true);
		m_MainPanel.getCheckPanel().setScanMode(1);
		m_MainPanel.setCreateRecordAllowed(true);
		m_MainPanel.setViewRecordAllowed(true);
		m_MainPanel.setEditRecordAllowed(true);
		m_MainPanel.restorePatronActions();
		m_MainPanel.enablePatronButtons(true, true);
		milcircmainpanel.m_Protocol.setCheckoutMode("checkout");
		m_MainPanel.getCheckPanel().requestFocus();
		setupRFIDManager(m_MainPanel);

		milcirccurcheckout coTab2 = ((milcirccurcheckout) milcircdatapanel.getInstance()
				.getTab(tabpanel.CHECK_OUT));
		if (getRFIDManager() != null) {
			m_MainPanel.getCheckPanel().addMilcircListener(getMilcircListener());
			PatronRecord patron = m_MainPanel.getBriefPatron().getRecord();

			// Set the unloadedRfidManager or the LoadedRFIDManager
			setRFIDManager(patron != null ? getLoadedRFIDManager()
					: getUnloadedRFIDManager());
			if (startRFID) {
				getRFIDManager().start();
			}
			if (coTab2 != null) {
				coTab2.setRFIDManager(getLoadedRFIDManager());
			}
		}
		if (coTab2 != null) {
			coTab2.setupActions(actionManager);
		}

	}

	/**
	 * Enters without starting the poller.
	 */
	public void enterSubMode() {
		enterSubMode(false);
	}

	/**
	 * Replaces the active poller without stopping the previous one.
	 */
	public void setRFIDManager(MilcircRFIDManager manager) {
		rfidManager = manager;
	}

	public MilcircRFIDManager getRFIDManager() {
		return rfidManager;
	}

	public MilcircRFIDManager getLoadedRFIDManager() {
		return loadedRfidManager;
	}

	public MilcircRFIDManager getUnloadedRFIDManager() {
		return unloadedRfidManager;
	}

	/**
	 * Uses the same guards as check-in mode: nothing is built when a poller already exists, in
	 * "milill" mode, without has_rfidcirc, or without pad server info. Polling begins on the
	 * unloaded poller.
	 */
	public void setupRFIDManager(milcircmainpanel mainPanel) {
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

		unloadedRfidManager = new CheckOutModePatronNotLoadedRFIDPoller(
				mainPanel, serverInfo, "CheckOutModePatronNotLoadedRFIDPoller thread");
		loadedRfidManager = new CheckOutModePatronLoadedRFIDPoller(
				mainPanel, serverInfo, "CheckOutModePatronLoadedRFIDPoller thread");
		rfidManager = unloadedRfidManager;
		/*
		 * On event 204, switch to the patron-loaded RFID manager.
		 */
		listener = new milcirclistener() {
			public void milcircAction(milcircevent e) {
				int id = e.getID();
				// Stops the current poller before starting the loaded one, so only one polls at a
				// time.
				if (id == 204) {
					rfidManager.stop();
					rfidManager = loadedRfidManager;
					rfidManager.start();
				}
			}
		};
	}

	/**
	 * Clears all information
	 */
	public void clear() {
		// Only a switch from the loaded poller restarts polling; an unloaded or stopped poller is
		// left alone.
		if (rfidManager instanceof CheckOutModePatronLoadedRFIDPoller) {
			rfidManager.stop();
			rfidManager = unloadedRfidManager;
			rfidManager.start();
		}
		milcircdatapanel.getInstance().clear();
		m_MainPanel.doBriefPatron(null);
		m_MainPanel.getPatronBrowse().clearData();
	}

	public void updateProperty(String propertyName, Object update) {
		// The patron is read from the brief patron display for every property, before branching.
		PatronRecord patron = m_MainPanel.getBriefPatron().getRecord();
		if (propertyName.equals("patron_record")) {
			m_MainPanel.setBrowseVisible(false);
			milcircstates.m_Patron = patron;
			milcircdatapanel.getInstance().clear();
			milcircdatapanel.getInstance().setPatronRec(patron);
			tabpanel currentTab = milcircdatapanel.getInstance().getTab(
					tabpanel.CHECK_OUT);
			if (currentTab instanceof milcirctablepanel) {
				((milcirctablepanel) currentTab).loadTable();
				((milcirctablepanel) currentTab).updateStatusBar(true);
			}
			// The update is cast to Hashtable here, so a non-Hashtable value fails with a
			// ClassCastException.
			milcircdatapanel.getInstance().setButtonValues((Hashtable) update);
			milcircdatapanel.getInstance().enableObject();
			milcircdatapanel.getInstance().loadTable();

			// Scan type 3 is used when a patron is loaded and 1 when none is.
			if (patron != null)
				m_MainPanel.getCheckPanel().setScanType(3);
			else
				m_MainPanel.getCheckPanel().setScanType(1);
			milcircdatapanel.getInstance().setSelectedTab(
					tabpanel.CHECK_OUT);
			requestFocus();
		} else if (propertyName.equals("item_record")) {
			updateForItem(patron);
		} else if (propertyName.equals("show_card")) {
			scanpanel scan = scanpanel.getInstance();
			String patronBarcode;
			// A null update falls back to the name held by the data panel.
			if (update == null)
				patronBarcode = milcircdatapanel.getInstance()
						.getName();
			else
				patronBarcode = (String) update;
			scan.showCard(patronBarcode);
			scan.requestFocus();
		} else if (propertyName.equals("enable_all_pbtns")) {
			milcirctablepanel currentTab = (milcirctablepanel) milcircdatapanel
					.getInstance().getSelectedComponent();
			// PrintTable is enabled only when the selected tab's table has at least one row; the
			// selected component is assumed to be a milcirctablepanel.
			boolean setEnabled = (currentTab.getTable().getRowCount() > 0) ? true
					: false;

			iiiactionmanager actionManager = iiiactionmanager
					.getManager(m_MainPanel);
			actionManager.setEnabled("PrintTable", setEnabled);
		}
	}

	/**
	 * Updates the check-out tab and the hold and booking counts for the
	 * given patron.
	 * 
	 * @param patron
	 */
	private void updateForItem(PatronRecord patron) {
		// The check-out table is reloaded only when the check-in tab is not the one selected. The
		// server lookup then uses the patron's record key, and the same count table is shared by
		// the checked-out, holds and bookings tab titles.
		milcircstates.m_Patron = patron;
		tabpanel currenttab = milcircdatapanel.getInstance().getTab(
				tabpanel.CHECK_OUT);
		if (currenttab instanceof milcirctablepanel) {
			((milcirctablepanel) currenttab).setPatronRec(patron);
			if (!milcircdatapanel.getInstance().getSelectedTab().equals(
					tabpanel.CHECK_IN))
				((milcirctablepanel) currenttab).loadTable();
		}
		PatronCircInfo patronCircInfo = BeanLoader.getCircManager()
				.getPatronCircInfo(
						RecordBridge.getKey(patron.getRecordID()));

		Hashtable hash = new Hashtable();

		hash.put("holdcount", String.valueOf(patronCircInfo.getHoldCount()
				.getTotalCount()));
		hash.put("pickupcount", String.valueOf(patronCircInfo.getHoldCount()
				.getPickupCount()));
		hash.put("bookingcount", String
				.valueOf(patronCircInfo.getBookingCount().getTotalCount()));
		hash.put("bookingwarning", String.valueOf(patronCircInfo
				.getBookingCount().getWarningCount()));
		hash.put("checkedoutcount", String.valueOf(patronCircInfo
				.getCheckoutCount().getTotalCount()));
		hash.put("oduecount", String.valueOf(patronCircInfo
				.getCheckoutCount().getOverdueCount()));

		// The item just checked out counts on the Checked-Out Items tab.
		tabpanel checkedOutPanel = milcircdatapanel
				.getInstance().getTab(tabpanel.CHECKED_OUT_ITEMS);
		if (checkedOutPanel instanceof milcirctablepanel) {
			((milcirctablepanel) checkedOutPanel).updateTitle(hash);
		}

		tabpanel requestPanel = milcircdatapanel
				.getInstance().getTab(tabpanel.HOLDS_PATRON);
		if (requestPanel instanceof milcirctablepanel) {
			((milcirctablepanel) requestPanel).updateTitle(hash);
		}

		// The bookings tab title is updated only when the has_mil_booking option is on (default
		// false).
		if (EOFactory.getEOBoolean("has_mil_booking", false)) {
			tabpanel milBookingPanel = milcircdatapanel
					.getInstance().getTab(tabpanel.BOOKINGS);
			if (milBookingPanel instanceof milcircbookingpanel) {
				((milcircbookingpanel) milBookingPanel).updateTitle(hash);
			}
		}

		milcircdatapanel.getInstance().setSelectedTab(
				tabpanel.CHECK_OUT);

	}

	/**
	 * Focus goes to the check panel when it exists and is visible, and to the scan panel
	 * otherwise.
	 */
	public void requestFocus() {
		// the check panel can be hidden
		if (m_MainPanel.getCheckPanel() != null
				&& m_MainPanel.getCheckPanel().isVisible())
			m_MainPanel.getCheckPanel().requestFocus();
		else
			scanpanel.getInstance().requestFocus();
	}

} // PatronCheckoutMode
