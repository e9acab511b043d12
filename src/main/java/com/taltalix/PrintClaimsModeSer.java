package com.taltalix;

/**
 * This is the Special Send Claims mode.
 * 
 */
public class PrintClaimsModeSer extends milmainpanel.NavModeImpl {
	// Nav Mode specific fields
	private printclaimpanel m_ModePanel;
	private static final String NAME = "Send Claims";
	public static final String PANEL = "print claims panel";

	private SwingWorker m_PrintClaimsLoader;

	public PrintClaimsModeSer() {
		super(OptionKey.SEND_CLAIMS_MODE_SER, "SendCl&aims", "Send Cl&aims",
				"Send Claims");
	}

	/**
	 * Creates the components for the navigation mode.
	 * 
	 * @return The navigation mode panel.
	 */
	public Object buildPanel() {
		// Unlike the print modes, this panel is built with argument 2, and startPanel is not
		// called here.
		m_ModePanel = new printclaimpanel(2);

		m_ModePanel.setAuthorization();
		return m_ModePanel;
	}

	public void createLoader() {
		// getLoader returns null until this has run.
		m_PrintClaimsLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader() {
		return m_PrintClaimsLoader;
	}

	public String getName() {
		return NAME;
	}

	public void setPanel(Object panel) {
		// Passing anything other than a printclaimpanel throws ClassCastException.
		m_ModePanel = (printclaimpanel) panel;
	}

	public iiipanel getPanel() {
		return m_ModePanel;
	}

	public String getPanelName() {
		return PANEL;
	}

	public boolean isAvailable() {
		// This passes true where the acquisitions claim mode passes false for its own flag.
		return EOFactory.getEOBoolean("has_ser_claim", true);
	}
	
	public String toString() {
		return milstring.getInstance().getString("Send Claims");
	}

	public boolean hasSpecialOperation() {
		return true;
	}

	public void performSpecialOperation() {
		// Actions are bound to the main panel's action manager before load. doQuit removes the
		// toolbar actions again.
		iiiactionmanager actionMgr = iiiactionmanager
				.getManager(AppContext.getAppContext()
						.getMainPanel());
		m_ModePanel.setupActions(actionMgr);
		m_ModePanel.load();
	}


	/**
	 * Notifies the UI Mode that the user is switching to a different mode. This
	 * method should free resources and unnecessary memory.
	 * 
	 * @return A boolean flag indicating whether or not the user should be
	 *         allowed to quit this mode.
	 */
	public boolean doQuit() {
		// The check covers a quit before the panel is built. doQuit always returns true.
		if (m_ModePanel != null) {
			m_ModePanel.quit();
			m_ModePanel.removeToolbarActions();
		}
		return true;
	}
	
	
	  public void requestFocus() {
		  // Throws NullPointerException if focus is requested before the panel exists.
		  m_ModePanel.requestFocus();
	  } 

}
