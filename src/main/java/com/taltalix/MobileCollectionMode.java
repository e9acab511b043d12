package com.taltalix;

import com.taltalix.mobilecollection.MobileCollectionProtocol;
import com.taltalix.mobilecollection.MobileCollectionSummaryPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * Navigation mode for mobile collections. Entering needs function 367 and a successful
 * beginMobileCollectionMode, and quitting ends that mode.
 */
public class MobileCollectionMode  extends milmainpanel.NavModeImpl
{
    private MobileCollectionSummaryPanel m_ModePanel;

    private static final String NAME = "Mobile Collections";

    public static final String PANEL = "mobile collections panel";

    private SwingWorker m_MobileCollectionLoader;
    private HashSet<authfunc> m_AuthList;

    milcircmainpanel m_MainPanel;

    private static final milstring m_String = milstring.getInstance();

    public MobileCollectionMode()
    {
        super(OptionKey.MOBILE_COLLECTION_MODE, "Mobile Collections (&7)", "Mobile Collections", "MOBILE COLLECTIONS");
    }

    @Override
    public Object buildPanel()
    {
        m_ModePanel=new MobileCollectionSummaryPanel();
        m_ModePanel.setAuthorization();
        m_ModePanel.startPanel();

        // Kept for performSpecialOperation and for error dialogs. It stays null until buildPanel
        // or performSpecialOperation has run.
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    @Override
    public void createLoader()
    {
        // The loader's construct only runs buildPanel and returns the new panel as its result.
        m_MobileCollectionLoader = new SwingWorker()
        {
            @Override
            public Object construct()
            {
                return buildPanel();
            }
        };
    }

    @Override
    public SwingWorker getLoader()
    {
        return m_MobileCollectionLoader;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public void setPanel(Object panel)
    {
        m_ModePanel = (MobileCollectionSummaryPanel)panel;
    }

    @Override
    public MobileCollectionSummaryPanel getPanel()
    {
        return m_ModePanel;
    }

    @Override
    public String getPanelName()
    {
        return PANEL;
    }

    /**
     * We only allow this mode to be run if "has_mobile" is set. Even
     * if enabled, the user must have an appropriate function assigned
     * in order to use it.
     */
    @Override
    public boolean isAvailable()
    {
        boolean result = false;
        // An unset has_mobile, read as empty, leaves the mode unavailable; any other value makes
        // it available.
        String mobileMode = EOFactory.getEOString( "has_mobile", "");
        if(!mobileMode.equals(""))
        {
            result = true;
        }
        return result;
    }

    @Override
    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }

    @Override
    public HashSet<authfunc> getPermissionsListToEnter()
    {
        // Built once and cached, holding the single function 367 needed to enter.
        if(m_AuthList==null || m_AuthList.isEmpty())
        {
            int authFuncsSize = 1;
            m_AuthList = new HashSet<authfunc>(authFuncsSize);
            m_AuthList.add(authfunc.getFunction(367));
        }
        return m_AuthList;
    }

    public HashSet getPermissionsList()
    {
        // Shares the cached m_AuthList with getPermissionsListToEnter but adds no function itself.
        if(m_AuthList==null)
        {
            int authFuncsSize = 1;
            m_AuthList = new HashSet<authfunc>(authFuncsSize);

        }
        return m_AuthList;
    }

    @Override
    public boolean authorizationRequiredToEnter()
    {
        return true;
    }

    /**
     * Returns whether this mode allows an easy shortcut to do something
     * that has meaning within the mode.
     */
    @Override
    public boolean hasSpecialOperation()
    {
        return true;
    }

    /**
     * Shows the mode panel with its export action enabled.
     */
    @Override
    public void performSpecialOperation()
    {
        // If no panel exists yet, one is created and registered as a card under its own name so
        // that showCard can find it.
        if (m_MainPanel==null)
        {
            m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        }
        if (m_ModePanel==null)
        {
            m_ModePanel = new MobileCollectionSummaryPanel();
            m_ModePanel.startPanel();
            m_MainPanel.addCard(m_ModePanel, m_ModePanel.getName());
        }
        m_ModePanel.initPanel();
        m_ModePanel.enableExportAction();
        m_MainPanel.showCard(m_ModePanel.getName());
        m_ModePanel.requestFocus();
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }

    /**
     * Reverses anything that was done in beginning this mode, if anything applies
     */
    @Override
    public boolean doQuit()
    {
        if (m_ModePanel!=null){
            m_ModePanel.clear();
        }
        MobileCollectionProtocol.endMobileCollectionMode();
        return true;
    }

    /**
     * Returns whether this mode needs initial work to be done before it
     * can be used.
     */
    @Override
    public boolean hasSpecialInitializationTest()
    {
        return true;
    }

    /**
     * Allows any initial work to be done before allowing the mode to be used. If
     * returns true, work was done successfully and mode can be used. If false,
     * the work was not done successfully and mode can't be used.
     */
    @Override
    public boolean performSpecialInitializationTest()
    {
        // On failure the user sees an error, the mode is exited, and returning false keeps the
        // mode from being used.
        if (!MobileCollectionProtocol.beginMobileCollectionMode())
        {
            showErrorMsg(m_String.getString("Failed to connect to database"));
            doExit();
            return false;
        }
        return true;
    }

    private void showErrorMsg(String msg)
    {
        milmsgbox mb = new milmsgbox(m_String.getString("Error"));
        mb.addMessage(msg);
        mb.showDialog(m_MainPanel);
    }

}
