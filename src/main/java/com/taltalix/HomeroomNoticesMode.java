/*
 * Provides the navigation mode for the overdues report, building a HomeroomNoticesPanel either
 * directly or through the SwingWorker from createLoader. Entry needs one permission and passes
 * performSpecialInitializationTest. That test checks the server's shared memory first, then asks
 * the server how current the report is, picks which page the panel opens on, configures the panel
 * and shows its card. The test and performSpecialOperation use m_MainPanel, which only buildPanel
 * assigns, so buildPanel must run before them.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class HomeroomNoticesMode extends milmainpanel.NavModeImpl {
	private HomeroomNoticesPanel m_ModePanel;
	private static final String NAME = "Prepare Overdues Report";
	public static final String PANEL = "homeroom notices panel";
	private SwingWorker m_HomeRoomNoticesLoader;
	private HashSet<authfunc> m_AuthList;
	/**
	 * Parent for dialogs and the card container for the panel; assigned in buildPanel.
	 */
	milcircmainpanel m_MainPanel;
	private static milstring m_String = milstring.getInstance();

	public HomeroomNoticesMode() {
		super(OptionKey.HOMEROOM_NOTICES_MODE, "Overdues Re&port",
				"Overdues Report", "OVERDUES REPORT");
	}

	/**
	 * Each call makes a new panel and replaces any earlier m_ModePanel.
	 */
	public Object buildPanel() {
		m_ModePanel = new HomeroomNoticesPanel();
		m_ModePanel.setAuthorization();
		m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		return m_ModePanel;
	}
	
	@Override
	public void createLoader() {
		// The worker's construct calls buildPanel, so the panel is built when the loader runs, not
		// here.
		m_HomeRoomNoticesLoader = new SwingWorker() {

			@Override
			public Object construct() {
				return buildPanel();
			}
		};

	}


	@Override
	public SwingWorker getLoader() {
		return m_HomeRoomNoticesLoader;
	}
	
	public String getName() {
		return NAME;
	}

	
	public void setPanel(Object panel) {
		m_ModePanel = (HomeroomNoticesPanel) panel;
	}

	
	public HomeroomNoticesPanel getPanel() {
		return m_ModePanel;
	}

	
	public String getPanelName() {
		return PANEL;
	}

	
	public boolean isAvailable() {
		// The mode is offered only when the "odue_report" setting is non-empty; if the setting is
		// missing, the "" default hides the mode.
		return EOFactory.getEOString("odue_report", "").length() > 0;
	}

	
	public String toString() {
		return m_String.getString("Prepare Overdues Report");
	}	

	public HashSet<authfunc> getPermissionsListToEnter() {
		// Built once on first call, then the same one-element set is returned every time.
		if (m_AuthList == null) {
			m_AuthList = new HashSet<authfunc>(1);
			m_AuthList.add(authfunc.getFunction(364));
		}
		return m_AuthList;
	}

	public boolean authorizationRequiredToEnter() {
		return true;
	}
	
	public boolean hasSpecialOperation() {
		return true;
	}

	
	public void performSpecialOperation() {
		// Gives the panel focus, then revalidates and repaints the main panel so a swapped card is
		// drawn.
		m_ModePanel.requestFocus();
		m_MainPanel.revalidate();
		m_MainPanel.repaint();
	}
	
	// Checks that the server can access the shared memory segment it uses
	// for the report; only a valid "ok" answer saying "not valid" blocks entry.
	private boolean performSharedMemoryCheck() {
		// A null map or a status other than "ok" is logged and returns true, so failures of the
		// check itself never block entry.
		Map sm_status = new milcircprotocol().hrnoticesCheckSharedMemory();
		if (sm_status == null) {
			System.err.println("milcircprotocol.checkHomeroomNoticesSharedMemory() returned null");
			return true;
		} else {
			Object status = sm_status.get("status");
			if (status == null || (!status.equals("ok"))) {
				System.err.println("milcircprotocol.checkHomeroomNoticesSharedMemory() "
						+"returned status == error");
				return true;
			} else { // status == ok
				Object sm_valid = sm_status.get("valid");
				if (sm_valid.equals("true")) {
					return true;
				} else {
					milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
					mb.addMessage(m_String.getString(
							"There is a problem getting access to the shared memory segment used by the server.  "
							+"Contact III."));
					mb.showDialog(m_MainPanel);
					return false;
				}
			}
		}
	}
	
	public boolean hasSpecialInitializationTest() {
		return true;
	}
	
	/**
	 * Returning false keeps the user out of the mode; each refusal shows a dialog first.
	 */
	public boolean performSpecialInitializationTest() {

		if (!performSharedMemoryCheck()) {
			return false;
		}
		
		milcircprotocol mcp = milcircmainpanel.m_Protocol;
		Hashtable ht = mcp.hrnoticesStalenessCheck();
		String status = (String)ht.get("status");
		// A server-side "error" status shows the server's own message and refuses entry.
		if (status != null && status.equals("error")) {
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage((String)ht.get("message"));
			mb.showDialog(m_MainPanel);
			return false;
		}
		boolean prepIsGood = ht.get("prepisgood").equals("true");
		boolean reportExists = ht.get("reportexists").equals("true");
		boolean prepExists = ht.get("prepexists").equals("true");
		String prepDate = (String)ht.get("prepdate");
		// With neither today's report nor an older prepared one there is nothing to display.
		if (!reportExists && !prepExists) {
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString(
					"Today's overdues report is not yet available and there is no older report to use."));
				mb.showDialog(m_MainPanel);
				return false;
		}
		// Page 1 is chosen only when today's report exists but prepisgood is false; page 2 in
		// every other accepted case. For example, reportexists "false", prepexists "true" and a
		// Yes answer gives page 2.
		int panelToShow = -1;
		if (!reportExists) {
			milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
			mb.addMessage(m_String.getString(
				"Today's overdues report is not yet available.  Use the previous report?"));
				Integer result = (Integer)mb.showDialog(m_MainPanel);
				// Result 0 is the Yes answer; any other value cancels entry.
				if (result.intValue() != 0) {
					return false;
				} else {
					panelToShow = 2;
				}
		} else {
			 if (!prepIsGood) {
				 panelToShow = 1;
			 } else {
				 panelToShow = 2;
			 }
		}
		// On first entry the panel is created here and registered as a card; on later entries the
		// existing panel is only reconfigured and restarted.
		if (m_ModePanel == null) {
			m_ModePanel = new HomeroomNoticesPanel();
			m_ModePanel.setPanelToShow(panelToShow);
			m_ModePanel.setOduesReportExists(reportExists);
			m_ModePanel.setOduesReportPrepExists(prepExists);
			// A missing prepdate clears the timestamp; otherwise the server's dense time string is
			// converted to a Calendar.
			if (prepDate == null) {
				m_ModePanel.setPrepFileModificationTimestamp(null);
			} else m_ModePanel.setPrepFileModificationTimestamp(datefield.milDenseTimeToCalendar(prepDate));
			m_ModePanel.startPanel();
			m_MainPanel.addCard(m_ModePanel, m_ModePanel.getName());
		} else {
			m_ModePanel.setPanelToShow(panelToShow);
			m_ModePanel.setOduesReportExists(reportExists);
			m_ModePanel.setOduesReportPrepExists(prepExists);
			if (prepDate == null) {
				m_ModePanel.setPrepFileModificationTimestamp(null);
			} else m_ModePanel.setPrepFileModificationTimestamp(datefield.milDenseTimeToCalendar(prepDate));
			m_ModePanel.startPanel();
		}
		m_MainPanel.showCard(m_ModePanel.getName());
		
		return true;
	}
}
