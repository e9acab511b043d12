/*
 * Adds the Transfer Paged Items screen to the circulation navigation, building its TransPagePanel
 * in a SwingWorker through buildPanel. The mode is shown only when the page_hour_limit setting is
 * positive, and entering it needs authorization function 401. Quitting resets the panel rather
 * than closing it.
 */
package com.taltalix;

import com.taltalix.circ.transpage.TransPagePanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * This class encapsulates the Transfer Paged Items Mode of the Circulation module.
 *
 */
public class TransPageMode extends milmainpanel.NavModeImpl
{

    private TransPagePanel m_ModePanel;

    private static final String NAME = "Transfer Paged Items";

    /** name of transfer paged items panel */
    public static final String PANEL = "transpage panel";

    private SwingWorker m_TransPageLoader;

    private HashSet<authfunc> m_AuthList;

    milcircmainpanel m_MainPanel;

    /**
     * Read once when the mode object is created and defaulting to 0, so later changes to the
     * setting do not affect isAvailable on this instance.
     */
    final int nPageHourHourLimit = EOFactory.getEOInt("page_hour_limit", 0);

    /**
     * Creates new TransPageMode
     *
     */
    public TransPageMode()
    {
        super( OptionKey.TRANS_PAGE_MODE, "Transfer Paged Items (&8)", "Transfer Paged Items", "TRANSFER PAGED ITEMS");
    }

    /**
     * Authorization is applied before startPanel here, and m_MainPanel is set for later use by
     * performSpecialOperation.
     */
    public Object buildPanel()
    {
        m_ModePanel = new TransPagePanel();
        m_ModePanel.setAuthorization();
        m_ModePanel.startPanel();
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    public void createLoader()
    {
        m_TransPageLoader = new SwingWorker()
        {
            public Object construct()
            {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader()
    {
        return m_TransPageLoader;
    }

    public String getName()
    {
        return NAME;
    }

    public void setPanel( Object panel )
    {
        m_ModePanel = (TransPagePanel)panel;
    }

    public TransPagePanel getPanel()
    {
        return m_ModePanel;
    }

    public String getPanelName()
    {
        return PANEL;
    }

    public boolean isAvailable()
    {
		return nPageHourHourLimit > 0;
    }

    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    /**
     * Built on the first call and reused afterwards.
     */
    public HashSet<authfunc> getPermissionsListToEnter() {
        if ( m_AuthList == null ) {
            m_AuthList = new HashSet<authfunc>(1);
            m_AuthList.add( authfunc.getFunction( 401 ) );
        }
        return m_AuthList;
    }

    public boolean authorizationRequiredToEnter() {
        return true;
    }

    public boolean hasSpecialOperation()
    {
        return true;
    }

    public void performSpecialOperation() {
        m_ModePanel.requestFocus();
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
    }

    /**
     * Skips the reset when the panel was never built, and always lets the user leave.
     */
    public boolean doQuit()
    {
        if( m_ModePanel != null )
        {
            m_ModePanel.resetPanel();
        }
        return true;
    }
}
