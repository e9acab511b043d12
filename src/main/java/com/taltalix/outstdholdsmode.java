/*
 * Provides the navigation mode for viewing outstanding holds, backed by one of two panel types
 * chosen by the option "dp1_holdsdb", which is read once in the constructor. buildPanel creates
 * and starts the chosen panel, and the SwingWorker made in createLoader runs it through construct.
 * getPanel, clear and requestFocus then use the same flag, so they need that panel to have been
 * built or set first. Entering the mode requires the "view_holds" authorized function.
 */
package com.taltalix;

import com.taltalix.circ.holdsplaced.ViewHoldsPlacedPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class outstdholdsmode extends milmainpanel.NavModeImpl {

	private milholdoutstdpanel m_OutStdHoldsPanel;
	private ViewHoldsPlacedPanel m_ViewHoldsPlacedPanel;
	/**
	 * Set only by the constructor: true selects ViewHoldsPlacedPanel, false selects
	 * milholdoutstdpanel.
	 */
	private boolean m_bEO_dp1_holdsdb = false;

	private static final String NAME = "View Outstanding Holds";
	public static final String PANEL = "view outstanding holds panel";
	private SwingWorker m_OutstandingHoldsLoader;
	private HashSet<authfunc> m_AuthList;
	public static milstring m_String = milstring.getInstance();

	public outstdholdsmode() {
		super(OptionKey.OUTSTDHOLDS_MODE, "View Outstanding Holds (&j)", "View Holds","VIEW OUTSTANDING HOLDS");
		m_bEO_dp1_holdsdb = EOFactory.getEOBoolean("dp1_holdsdb", true);
	}

	/**
	 * Whether the holds list is shown for managing the holds (selection column, pickup dates
	 * that can be changed): so for a user with authorization 788, which changing holds needs.
	 */
	public static boolean manageHolds() {
		user theUser = user.getCurrentUser();
		return theUser != null && theUser.hasAuthorization(788);
	}

	public Object buildPanel() {
		if (!m_bEO_dp1_holdsdb) {
			m_OutStdHoldsPanel = new milholdoutstdpanel();
			m_OutStdHoldsPanel.startPanel();
			return m_OutStdHoldsPanel;
		} else {
			m_ViewHoldsPlacedPanel = new ViewHoldsPlacedPanel();
			m_ViewHoldsPlacedPanel.startPanel();
			return m_ViewHoldsPlacedPanel;
		}
	}
	
	public void createLoader() {
		// getLoader returns null until this has run.
		m_OutstandingHoldsLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};

	}

	public SwingWorker getLoader() {
		return m_OutstandingHoldsLoader;
	}

	public String getName() {
		return NAME;
	}

	public void setPanel(Object panel) {
		// Either panel type is stored whatever the flag, but getPanel returns only the one that
		// matches the flag.
		if (panel instanceof milholdoutstdpanel)
			m_OutStdHoldsPanel = (milholdoutstdpanel) panel;

		if (panel instanceof ViewHoldsPlacedPanel)
			m_ViewHoldsPlacedPanel = (ViewHoldsPlacedPanel) panel;
	}

	public iiipanel getPanel() {
		if (!m_bEO_dp1_holdsdb) {
			return m_OutStdHoldsPanel;
		} else {
			return m_ViewHoldsPlacedPanel;
		}

	}

	public String getPanelName() {
		return PANEL;
	}

	public String toString() {
		return milstring.getInstance().getString("View Outstanding Holds");
	}

	public HashSet<authfunc> getPermissionsListToEnter() {
		// Built on the first call and reused afterwards, so the localized name is fixed at that
		// first call.
		if (m_AuthList == null) {
			m_AuthList = new HashSet<authfunc>(1);
			authfunc item = milcircmainpanel.getAuthorizedFunction("view_holds");
			item.setName(m_String.getString("enter View Outstanding Holds mode"));
			m_AuthList.add(item);
		}

		return m_AuthList;
	}

	public boolean authorizationRequiredToEnter() {
		return true;
	}

	public boolean doQuit() {
		// The panel is cleared before the MySQL connection is closed.
		clear();
		MySQLUtil.closeMySQLConnection();
		return true;
	}

	public void clear() {
		// Needs the panel selected by the flag to exist, since it is dereferenced without a null
		// check.
		if (!m_bEO_dp1_holdsdb) {
			m_OutStdHoldsPanel.clearTable();
		} else {
			m_ViewHoldsPlacedPanel.clearTable();
			m_ViewHoldsPlacedPanel.clearStatusBar();
		}
	}

	public void requestFocus() {
		if (!m_bEO_dp1_holdsdb) {
			m_OutStdHoldsPanel.requestFocus();
		} else {
			m_ViewHoldsPlacedPanel.requestFocus();
		}
	}
}
