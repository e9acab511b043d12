package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * milfinespaidmode is the mode in charge of displaying fines paid information
 * in a report in panel format.
 *
 * Depending on the system style, the panel is either the MySQL based one or the DS based one.
 */
public class milfinespaidmode extends milmainpanel.NavModeImpl
{
	/**
	 * This is fixed once per instance. The Ds panel is used when system_style is "sierra", which
	 * is also the value when the option is unset; otherwise the MySQL panel is used.
	 */
	private boolean m_useFineDs = EOFactory.getEOString("system_style","sierra").equals("sierra");
    /**
     * The panels responsible for the display.
     */
    private ViewFinesPaidMySqlPanel m_ModeMySqlPanel;
    private ViewFinesPaidDsPanel m_ModeDsPanel;
    /**
     * The name of the mode.  This should also be exactly
     * the same as what is in {@link #toString()}.
     */
    private static final String NAME = "Fines Paid";

    /**
     * The name of the panel of this mode.
     */
    public final static String PANEL = "milfinespaid panel";
    /**
     * Background loader used for creating the panel. It returns the panel from its construct method.
     */
    private SwingWorker m_MilFinesPaidLoader;
    /**
     * The authorization permissions for entering this mode.
     */
    private HashSet<authfunc> m_AuthList;
    milcircmainpanel m_MainPanel;
    /**
     * Default constructor that defines various speakable names for accessibility purposes.
     */
    public milfinespaidmode()
    {
        super(OptionKey.VIEWFINESPAID_MODE, "Fines Paid (&9)", NAME,"FINES PAID");
    }

    @Override
    public Object buildPanel()
    {
    	// This runs on the loader's worker thread through construct(). It also sets m_MainPanel,
    	// which performSpecialOperation needs, so the panel must be built before that call.
    	if (m_useFineDs == false)
    	{
	    	 m_ModeMySqlPanel = new ViewFinesPaidMySqlPanel();
	    	 m_ModeMySqlPanel.setAuthorization();
	    	 m_ModeMySqlPanel.startPanel();
	    	 m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
	    	return m_ModeMySqlPanel;
    	}
    	m_ModeDsPanel = new ViewFinesPaidDsPanel();
    	m_ModeDsPanel.setAuthorization();
    	m_ModeDsPanel.startPanel();
    	 m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
    	return m_ModeDsPanel;    	   	
    }

    @Override
    public void createLoader()
    {
        m_MilFinesPaidLoader = new SwingWorker() {
            @Override
            public Object construct()
            {
                return buildPanel();
            }
        };
    }

    @Override
    public SwingWorker getLoader() {
        return m_MilFinesPaidLoader;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setPanel(Object panel) {
    	// The panel passed in must be the type chosen by m_useFineDs, or the cast fails.
    	if (m_useFineDs == false)
	        m_ModeMySqlPanel = (ViewFinesPaidMySqlPanel) panel;
    	else
    		m_ModeDsPanel 	=  (ViewFinesPaidDsPanel)panel;
    }

    @Override
    public iiipanel getPanel()
    {
    	if (m_useFineDs == false)
    		return m_ModeMySqlPanel;
    	return m_ModeDsPanel;
    	
    }

    @Override
    public String getPanelName()
    {
        return PANEL;
    }

    @Override
    public String toString()
    {
        return milstring.getInstance().getString(NAME);
    }

    @Override
    public HashSet<authfunc> getPermissionsListToEnter()
    {
        if (m_AuthList == null)
        {
            m_AuthList = new HashSet<authfunc>(1);
            // The set is built on first use and the same instance is returned afterwards.
            m_AuthList.add(authfunc.getFunction(315));
        }
        return m_AuthList;
    }

    @Override
    public boolean isAvailable()
    {
        return EOFactory.getEOBoolean("dp2_finespaid",true);
    }

    @Override
    public boolean authorizationRequiredToEnter()
    {
        return true;
    }

    @Override
    public boolean hasSpecialOperation() {
        return true;
    }

    @Override
    public void performSpecialOperation() {
    	// This relies on m_MainPanel and the panel having been set by buildPanel.
    	iiiactionmanager actMgr = iiiactionmanager.getManager(m_MainPanel);
        iiipanel p = getPanel();
        p.setupActions(actMgr);
    }


    /***
     * The user is about to leave the mode - make sure we clean up.
     *
     * @return true to indicate that we're ready.
     */
    @Override
    public boolean doQuit()
    {
    	if (m_useFineDs == false)
    	{
	        if (m_ModeMySqlPanel != null)
	        {
	            m_ModeMySqlPanel.clearTable();
	            m_ModeMySqlPanel.clearStatusBar();
	            m_ModeMySqlPanel.clearParametersPanel();
	            m_ModeMySqlPanel.clearSummaryPanel();
	            // Leaving the MySQL-based mode also closes the shared MySQL connection.
	            MySQLUtil.closeMySQLConnection();
	        }
    	}
    	else
    	{
    		m_ModeDsPanel.clearTable();
    		m_ModeDsPanel.clearStatusBar();
    		m_ModeDsPanel.clearParametersPanel();
    		m_ModeDsPanel.clearSummaryPanel();
    	}
        return true;
    }


    @Override
    public void requestFocus()
    {
    	// The panel for the current style must already exist, or this call fails.
    	if (m_useFineDs == false)
    		m_ModeMySqlPanel.requestFocus();
    	else
    		m_ModeDsPanel.requestFocus();
    }
}
