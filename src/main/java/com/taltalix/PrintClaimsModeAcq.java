package com.taltalix;

/**
 * Navigation mode for printing acquisitions claims. The panel is built through the loader and kept
 * until the mode quits.
 */
public class PrintClaimsModeAcq extends milmainpanel.NavModeImpl {
	// Nav Mode specific fields
	private printclaimpanel m_ModePanel;
	private static final String NAME = "Print Claims";
	public static final String PANEL = "print claims acq panel";

	private SwingWorker m_PrintClaimsLoader;

	public PrintClaimsModeAcq() {
		super(OptionKey.PRINT_CLAIMS_MODE, "Print C&laims", "Print C&laims",
				"Print Claims/Cancellations");
	}

	/**
	 * Creates the components for the navigation mode.
	 * 
	 * @return The navigation mode panel.
	 */
	public Object buildPanel() {
		m_ModePanel = new printclaimpanel(1);
		m_ModePanel.startPanel();
		m_ModePanel.setAuthorization();
		return m_ModePanel;
	}

	/**
	 * getLoader returns null until this has run. The worker's construct builds the panel through
	 * buildPanel.
	 */
	public void createLoader() {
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

	public printclaimpanel getPanel() {
		return m_ModePanel;
	}

	public String getPanelName() {
		return PANEL;
	}

	public boolean isAvailable() {
		return EOFactory.getEOBoolean("has_acq_claim",false);
	}

    public String toString() {
        return milstring.getInstance().getString("Print Claims");
    }


    public boolean hasSpecialOperation() {
        return true;
    }


    public void performSpecialOperation() {
        // Load the Claims
        m_ModePanel.setPerformingLimits(false);
        m_ModePanel.setMode(1);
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
		// doQuit can run before the panel exists. It always returns true, so this mode never
		// blocks a switch.
		if (m_ModePanel != null) {
			m_ModePanel.quit();
		}
		return true;
	}
}
