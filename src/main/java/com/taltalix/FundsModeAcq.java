/*
 * Acquisitions fund-maintenance navigation mode that builds and controls a hierpanel. buildPanel
 * gets the panel from its factory, sets its authorization and caches the main panel; the cached
 * main panel is then used for busy-cursor handling in the reload and quit steps, so buildPanel
 * must run first. The quit test lets the panel decide whether leaving is allowed and refreshes the
 * selectors mode's fixed codes if a fund was created.
 */
package com.taltalix;

public class FundsModeAcq extends FundsModeImpl {

    private hierpanel m_ModePanel;
    private SwingWorker m_FundsLoader;

    milmainpanel m_MainPanel; 

    public FundsModeAcq() {
        super(
            OptionKey.FUNDS_MODE_ACQ,
            "Fun&ds",
            "Fun&ds",
            "Fund Maintenance");
    }

    public Object buildPanel() {
        m_ModePanel = hierpanelFactory.getInstance();
        m_ModePanel.setAuthorization();
        m_MainPanel = AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    public void createLoader() {
        m_FundsLoader = new SwingWorker() {
            // The loader builds the panel through buildPanel, so the same setup happens whether
            // the panel is loaded through the worker or built directly.
            public Object construct() {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader() {
        return m_FundsLoader;
    }

    public void setPanel(Object panel) {
        // The cast throws ClassCastException for anything other than a hierpanel.
        m_ModePanel = (hierpanel) panel;
    }

    public hierpanel getPanel() {
        return m_ModePanel;
    }

    public boolean isAvailable() {
	return EOFactory.getEOBoolean("has_funds", false);
    }

    public boolean hasSpecialOperation() {
        return true;
    }

    public void performSpecialOperation() {
	// Reloading is skipped when the panel is not authorized; the busy cursor covers only the
	// reload.
	if (m_ModePanel.getIsAuthorized()) {
	    m_MainPanel.busyCursor();
	    m_ModePanel.reloadData();
	    m_ModePanel.requestFocus();
	    m_MainPanel.unbusyCursor();
	} 
    }

    private boolean quitFromFund() {
	
         m_MainPanel.busyCursor();
	// A newly created fund triggers a reload of the selectors mode panel's fixed codes, but only
	// if that mode exists and its panel is a SelectorModePanel.
	if (m_ModePanel.fundWasCreated()) {
	    NavMode mode = SierraModesFactory.getModeByClassName("com.taltalix.SelectorsMode");
	    if (mode != null && mode.getPanel() != null 
		&& mode.getPanel() instanceof SelectorModePanel) {
		((SelectorModePanel)mode.getPanel()).reloadFixcodes();
	    }
	}

	boolean b = m_ModePanel.quitFromFund();
        m_MainPanel.unbusyCursor();
	return b;
    }

    public boolean hasSpecialQuitTest() {
        return true;
    }

    public boolean performSpecialQuitTest() {

        if (m_ModePanel != null) {
            boolean result = quitFromFund();
	    return result;
        }
        // With no panel built there is nothing to check, so quitting is allowed.
        return true;
    }

    public boolean hasLoginManagerUpdatedOperation() {
        return true;
    }

    public void performLoginManagerUpdatedOperation() {
        if (m_ModePanel != null) {
            m_ModePanel.setLastPath();
        }
    }
}
