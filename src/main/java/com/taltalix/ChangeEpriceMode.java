/*
 * Provides the navigation mode for changing estimated prices: the panel is built either directly
 * through buildPanel or later by the SwingWorker that createLoader sets up, which calls
 * buildPanel. buildPanel also stores the panel in m_ModePanel, which performSpecialOperation and
 * doQuit act on. performSpecialOperation restarts the form and posts a status message; doQuit
 * clears the panel and every status tray.
 */
package com.taltalix;

public class ChangeEpriceMode extends milmainpanel.NavModeImpl
{
    private ChgEpricePanel m_ModePanel;
    private final static String NAME = "Change Eprice";
    public static final String PANEL = "change eprice panel";

    private SwingWorker m_ChangeEpriceLoader;

public ChangeEpriceMode() {
    super(OptionKey.CHGEPRICE_MODE, "C&hange Eprice", "C&hange Eprice", "Change Estimated Price");
}

public Object buildPanel() {
    m_ModePanel = new ChgEpricePanel();
    m_ModePanel.setAuthorization();
    m_ModePanel.startPanel();

    return m_ModePanel;
}

public void createLoader() {
    // getLoader returns null until this has been called.
    m_ChangeEpriceLoader = new SwingWorker() {
        public Object construct()
        {
            return buildPanel();
        }
    };
}

public SwingWorker getLoader() {
    return m_ChangeEpriceLoader;
}

public String getName()  {
    return NAME;
}

public void setPanel(Object panel) {
    m_ModePanel = (ChgEpricePanel) panel;
}

public ChgEpricePanel getPanel() {
    return m_ModePanel;
}

public String getPanelName() {
    return PANEL;
}

public String toString()  {
    // The label is looked up through milstring, while getName returns the fixed NAME.
    return milstring.getInstance().getString("Change Eprice");
}

public boolean availableInReadOnlyMode() {
    return false;
}

public boolean hasSpecialOperation() {
    return true;
}

public void performSpecialOperation() {
    // Requires m_ModePanel to be set first by buildPanel or setPanel.
    m_ModePanel.clearPanel();
    m_ModePanel.startForm();

    statusbar StatusB = statusbar.getStatusBar(
    AppContext.getAppContext().getMainPanel());

    StatusB.setStateTray("");
    StatusB.setMessageTray("Status will be changed to 'c' for all processed records");
    StatusB.setResultsTray("");
}

public boolean doQuit() {
    // The panel is null if quitting before it was built or set.
    if (m_ModePanel != null) {
        m_ModePanel.clearPanel();
    }

    statusbar StatusB = statusbar.getStatusBar(
                           AppContext.getAppContext().getMainPanel());

    StatusB.setStateTray("");
    StatusB.setMessageTray("");
    StatusB.setResultsTray("");

    return true;
}
}
