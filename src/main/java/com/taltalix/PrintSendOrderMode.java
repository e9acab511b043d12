package com.taltalix;

/**
 * This is the Special Print/Send Orders mode.
 * 
 */
public class PrintSendOrderMode extends milmainpanel.NavModeImpl {
	// Nav Mode specific fields
	private printclaimpanel m_ModePanel;
	private static final String NAME = "Print/Send Orders";
	public static final String PANEL = "print send orders panel";

	private SwingWorker m_PrintSendLoader;

	public PrintSendOrderMode() {
		super(OptionKey.SEND_CLAIMS_MODE_ACQ, "Pr&int/Send Orders", "Pr&int/Send Orders",
				"Print Purchase Orders");
	}

	/**
	 * Creates the components for the navigation mode.
	 * 
	 * @return The navigation mode panel.
	 */
	public Object buildPanel() {
		// Builds the same panel kind as Print Claims (argument 1). Only the mode set in
		// performSpecialOperation tells them apart.
		m_ModePanel = new printclaimpanel(1);
		m_ModePanel.startPanel();
		
		m_ModePanel.setAuthorization();
		return m_ModePanel;
	}

	public void createLoader() {
		// getLoader returns null until this has run.
		m_PrintSendLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader() {
		return m_PrintSendLoader;
	}

	public String getName() {
		return NAME;
	}

	public void setPanel(Object panel) {
		m_ModePanel = (printclaimpanel) panel;
	}

	public printclaimpanel getPanel() {
		return m_ModePanel;
	}

	public String getPanelName() {
		return PANEL;
	}
	
    public String toString() {
        return milstring.getInstance().getString("Print/Send Orders");
    }

	public boolean hasSpecialOperation() {
		return true;
	}

	public void performSpecialOperation() {
		// Mode 3 is set on every activation, before load. The panel must already be built or set.
		m_ModePanel.setPerformingLimits(false);
		m_ModePanel.setMode(3);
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
		if (m_ModePanel != null) {
		    // This calls quit(true), where the claim modes call quit(). The check covers a quit
		    // before the panel exists. doQuit always returns true.
		    m_ModePanel.quit(true);
		}
		return true;
	}

}
