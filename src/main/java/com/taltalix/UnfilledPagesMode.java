/*
 * Defines a navigation mode that builds an UnfilledPagesPanel and hands it to the surrounding mode
 * framework. The panel is built either directly or by the background SwingWorker that createLoader
 * sets up. The mode is offered only when the page_unfilled string, read from EOFactory when the
 * instance is created, is non-empty. Its special operation refreshes and starts the panel, and
 * quitting clears the trays of the status bar attached to the panel.
 */
package com.taltalix;

import com.taltalix.circ.unfilledpages.UnfilledPagesPanel;

public class UnfilledPagesMode extends milmainpanel.NavModeImpl {

    // panel for the unfilled pages mode
    private UnfilledPagesPanel m_ModePanel;
    private static final String NAME = "Unfilled Pages";
    public static final String PANEL = "unfilled pages panel";
    // loader
    private SwingWorker m_UnfilledPagesLoader;
    milcircmainpanel m_MainPanel;
    /**
     * isAvailable depends only on this value.
     */
    String pageUnfilledValue = EOFactory.getEOString("page_unfilled", "");

    public UnfilledPagesMode() {
        super(
                OptionKey.UNFILLED_PAGES_MODE,
                "Unfilled Pages (&6)",
                "Unfilled Pages",
                "UNFILLED PAGES");
    }

    public Object buildPanel() {
        m_ModePanel = new UnfilledPagesPanel();
        m_ModePanel.setAuthorization();
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    public void createLoader() {
        // The worker's construct calls buildPanel, so the panel is created by the worker once the
        // framework runs it. getLoader returns null until this method has been called.
        m_UnfilledPagesLoader =
                new SwingWorker() {
                    public Object construct() {
                        return UnfilledPagesMode.this.buildPanel();
                    }
                };
    }

    public SwingWorker getLoader() {
        return m_UnfilledPagesLoader;
    }

    public String getName() {
        return NAME;
    }

    public void setPanel(Object panel) {
        m_ModePanel = (UnfilledPagesPanel) panel;
    }

    public UnfilledPagesPanel getPanel() {
        return m_ModePanel;
    }

    public String getPanelName() {
        return PANEL;
    }

    /**
     * A null value and an empty value both make the mode unavailable.
     */
    public boolean isAvailable() {
        return !(pageUnfilledValue == null || pageUnfilledValue.length() == 0);
    }

    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    public boolean hasSpecialOperation() {
        return true;
    }

    public void performSpecialOperation() {
        // This uses m_ModePanel directly, so buildPanel or setPanel must have run first.
        m_ModePanel.updatePanel();
        m_ModePanel.startPanel();
        clear();
    }

    public boolean doQuit() {
        // clean up the mode
        refresh();
        // clear the statbar
        statusbar statBar = statusbar.getStatusBar(m_ModePanel);
        // A null status bar is skipped, and quitting still succeeds.
        if (statBar != null) {
            statBar.setMessageTray(null);
            statBar.setResultsTray(null);
        }
        return true;
    }
}
