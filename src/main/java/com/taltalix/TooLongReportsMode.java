/*
 * Plugs the INN-Reach reports screen into the main navigation as a sub-mode. createLoader wraps
 * buildPanel in a SwingWorker, so the panel is built through the worker. buildPanel also records
 * the main panel that performSpecialOperation later revalidates. Entry needs authorization
 * function 340, and the mode is offered only when INN-Reach is reachable and the dp2_toolongdata
 * option is on.
 */
package com.taltalix;

import com.taltalix.circ.toolongdata.TooLongReportsPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * This class encapsulates the INN-Reach Reports Mode of the Circulation module.
 *
 */
public class TooLongReportsMode extends milmainpanel.NavModeImpl
{

    private TooLongReportsPanel m_ModePanel;

    private static final String NAME = "INN-Reach - Reports";

    /** name of reports panel */
    public static final String PANEL = "too long reports panel";

    private SwingWorker m_TooLongReportsLoader;

    private HashSet<authfunc> m_AuthList;

    milcircmainpanel m_MainPanel;


    /**
     * Creates new TooLongReportsMode
     *
     */
    public TooLongReportsMode()
    {
        super( OptionKey.TOO_LONG_REPORTS_MODE, "INN-Reach Re&ports", "Reports", "Reports");
    }

    /**
     * The panel is started before its authorization is applied. m_MainPanel is set only here, so
     * performSpecialOperation depends on a build having run first.
     */
    public Object buildPanel()
    {
        m_ModePanel = new TooLongReportsPanel();
        m_ModePanel.startPanel();
        m_ModePanel.setAuthorization();
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        return m_ModePanel;
    }

    public void createLoader()
    {
        m_TooLongReportsLoader = new SwingWorker()
        {
            public Object construct()
            {
                return buildPanel();
            }
        };
    }

    public SwingWorker getLoader()
    {
        return m_TooLongReportsLoader;
    }

    public String getName()
    {
        return NAME;
    }

    public void setPanel( Object panel )
    {
        m_ModePanel = (TooLongReportsPanel)panel;
    }

    public TooLongReportsPanel getPanel()
    {
        return m_ModePanel;
    }

    public String getPanelName()
    {
        return PANEL;
    }

    /**
     * The option lookup defaults to false, so a missing setting hides the mode.
     */
    public boolean isAvailable()
    {
	return ( AppContext.isINNReachable()
		&& EOFactory.getEOBoolean("dp2_toolongdata",false) );
    }

    public String toString() {
        return milstring.getInstance().getString(NAME);
    }

    /**
     * The permission set is built once on the first call, and the same instance is returned
     * afterwards.
     */
    public HashSet<authfunc> getPermissionsListToEnter() {
        if ( m_AuthList == null ) {
            m_AuthList = new HashSet<authfunc>(1);
            m_AuthList.add( authfunc.getFunction( 340 ) );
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
     * The null check covers quitting before buildPanel has run; quitting is never refused.
     */
    public boolean doQuit()
    {
        if( m_ModePanel != null )
        {
            m_ModePanel.doClose();
            m_ModePanel.removeCriteriaPanelActions();
        }
        return true;
    }

    public boolean isSubMode() {
    	return true;
    }
}
