package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SwingWorker;
import com.taltalix.iiiactionmanager;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmainpanel;
import com.taltalix.milstring;

public class MilProgRegDeskMode extends  milmainpanel.NavModeImpl {

    /**
     * The RegDeskPanel
     */
    private RegDeskPanel         m_ModePanel;

    /**
     * the mode name as it appears in the Modes menu system
     */
    private static final String  NAME = "Registration Desk";

    public static final String   PANEL = "prog registration panel";

    /**
     * our SwingWorker thread for loading the GUI
     */
    private SwingWorker          m_ProgRegLoader;

    /**
     * This field hides the inherited field of the same name. It stays null until buildPanel runs,
     * and doQuit and performSpecialOperation dereference it.
     */
    private milcircmainpanel     m_MainPanel;

    public MilProgRegDeskMode()
    {
        super(OptionKey.PROGRAM_REGISTRATION_DESK_MODE, "&Registration Desk", NAME, "REGISTRATION DESK");
    }


    public Object buildPanel()
    {

        m_ModePanel = new RegDeskPanel();

        // Fetched before startPanel, so m_MainPanel is already set by the time the panel starts.
        m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();

        m_ModePanel.startPanel();

        return m_ModePanel;
    }


    /**
     * Creates the Loader for the RegDesk panel.
     */
    public void createLoader()
    {
        m_ProgRegLoader = new SwingWorker()
        {

            public Object construct()
            {
                return buildPanel();
            }
        };
    }


    /**
     * Returns the SwingWorker for the panel.
     */
    public SwingWorker getLoader()
    {
        return m_ProgRegLoader;
    }


    public String getName()
    {
        return NAME;
    }


    public void setPanel(Object panel)
    {
        m_ModePanel = (RegDeskPanel) panel;
    }


    public RegDeskPanel getPanel()
    {
        return m_ModePanel;
    }


    public String getPanelName()
    {
        return PANEL;
    }


    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }


    public boolean hasSpecialOperation()
    {
        return true;
    }


    public boolean doQuit()
    {
        if (m_ModePanel != null)
        {
            // The open patron is closed before the panel is reset.
            m_ModePanel.doClosePatron();
            m_ModePanel.resetPanel();
        }

        // Runs even when no panel was built, but only once buildPanel has set m_MainPanel.
        if (m_MainPanel != null)
        {
            m_MainPanel.m_Frame.setSearchPanel(null);
        }
        return true;
    }


    /**
     * performSpecialOperation for MilProgRegDeskMode
     * Installs the scan barcode panel in the frame and sets up the panel's actions.
     */
    public void performSpecialOperation()
    {
        // The search-panel setup and setupActions both run only once m_ModePanel exists.
        if (m_ModePanel != null)
        {
            m_ModePanel.getPatronBrowse().setShowAddtionalButton(false);
            m_MainPanel.m_Frame.setSearchPanel(m_ModePanel.getScanBarcodePanel());

            // Actions are bound through the action manager of the main panel fetched in buildPanel.
            m_ModePanel.setupActions(iiiactionmanager.getManager(m_MainPanel));
        }
    }


    /**
     * Tells the framework to call performInitialsChangedOperation when the user's initials change.
     */
    public boolean hasInitialsChangedOperation()
    {
        return true;
    }


    public void performInitialsChangedOperation()
    {
        if (m_ModePanel != null)
        {
            // The recent patron list is cleared on a change of initials, so it never carries over
            // between users' initials.
            m_ModePanel.clearRecentPatronList();
        }
    }

}
