package com.taltalix;

import com.taltalix.acq.HistfileSummary;

/**
 * This class is the UI Mode for the Print Vouchers Mode.
 */
public class PrintVouchersMode extends milmainpanel.NavModeImpl {
	// Nav Mode specific fields
	private HistfileSummary m_ModePanel;
	private static final String NAME = "Print Vouchers";
	public static final String PANEL = "print vouchers panel";

	private SwingWorker m_AsrsLoader;

	public PrintVouchersMode() {
		super(OptionKey.PRINTVOUCHERS_MODE, "Print Vouch&ers", "Print Vouch&ers", "Print Vouchers");
	}

	/**
	 * Creates the components for the navigation mode.
	 * 
	 * @return The navigation mode panel.
	 */
	public Object buildPanel() {
		// The panel comes from the factory rather than a constructor. Authorization is applied
		// each time the panel is built.
		m_ModePanel = HistfileSummaryPanelFactory.getInstance();
		m_ModePanel.setAuthorization();
		return m_ModePanel;
	}

	public void createLoader() {
		// getLoader returns null until this has run.
		m_AsrsLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader() {
		return m_AsrsLoader;
	}

	public String getName() {
		return NAME;
	}

	public void setPanel(Object panel) {
		m_ModePanel = (HistfileSummary) panel;
	}

	public HistfileSummary getPanel() {
		return m_ModePanel;
	}

	public String getPanelName() {
		return PANEL;
	}

	public boolean isAvailable() {
		// Short-circuits: super.isAvailable is not consulted when has_chargeact is false.
		return EOFactory.getEOBoolean("has_chargeact",false) && super.isAvailable();
	}

    public String toString() {
        return milstring.getInstance().getString("Print Vouchers");
    }


    public boolean hasSpecialOperation() {
        return true;
    }


    public void performSpecialOperation() {
        // Reloads before the voucher view is shown, on every activation. The panel must already be
        // built or set.
        m_ModePanel.reload();
        m_ModePanel.showPrintVoucher();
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
			// Only clears the voucher view and keeps the panel. doQuit always returns true.
			m_ModePanel.clearPrintVoucher();
		}
		return true;
	}
}
