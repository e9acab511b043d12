package com.taltalix;

import com.taltalix.circ.collectagency.CollectagencyMainPanel;
import com.taltalix.circ.collectagency.CollectagencyProtocol;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * Navigation mode for the collection agency screen. A SwingWorker from createLoader builds the
 * panel off the event thread through buildPanel. Entering needs one permission and a successful
 * protocol connection, and each entry reloads the panel's settings. Quitting clears the panel,
 * leaves the protocol mode and closes the MySQL connection.
 */
public class CollectAgencyMode extends milmainpanel.NavModeImpl
{
    private CollectagencyMainPanel m_ModePanel;
    private static final String NAME = "Collection Agency";

    public static final String PANEL = "collect agency panel";

    private SwingWorker m_CollectAgencyLoader;
    private HashSet<authfunc> m_AuthList;

    /**
     * The parent panel for all the other panels
     */
    milcircmainpanel m_MainPanel;

    public static milstring m_String = milstring.getInstance();

    public CollectAgencyMode()
    {
        super(OptionKey.SHOW_COLLECTION_AGENCY_MODE,
              "Collection Agency (&4)",
              "Collection Agency",
              "COLLECTION AGENCY");
    }

    public Object buildPanel()
    {
	    // The panel is authorized, packed and initialized in this order before the main panel is
	    // looked up.
	    m_ModePanel = new CollectagencyMainPanel();
            m_ModePanel.setAuthorization();

            m_ModePanel.pack();
            m_ModePanel.initPanel();

	    // This is the only place m_MainPanel is set, and performSpecialOperation and showErrorMsg
	    // rely on it.
	    m_MainPanel = (milcircmainpanel)AppContext.getAppContext().
		getMainPanel();

	    return m_ModePanel;
    }

    public void createLoader()
    {
	// construct runs buildPanel on a worker thread, and the built panel is the worker's result.
	m_CollectAgencyLoader = new SwingWorker()
	    {
		    public Object construct()
		    {
			    return buildPanel();
		    }
	    };

    }

    public SwingWorker getLoader()
    {
	    return m_CollectAgencyLoader;
    }

    public String getName()
    {
	    return this.NAME;
    }

    public void setPanel(Object panel)
    {
	    m_ModePanel = (CollectagencyMainPanel)panel;
    }

    public CollectagencyMainPanel getPanel()
    {
	    return m_ModePanel;
    }

    public String getPanelName()
    {
	    return PANEL;
    }

    public boolean isAvailable()
    {
	    // The mode is offered only when milcircmainpanel reports collection agency support.
	    return milcircmainpanel.has_milcollect();
    }

    public String toString()
    {
	    return milstring.getInstance().getString("Collection Agency");
    }

   public HashSet<authfunc> getPermissionsListToEnter()
   {
       // The permission set is built on first request and reused afterwards.
       if(m_AuthList == null)
       {
           m_AuthList = new HashSet<authfunc>(1);
           // One permission, looked up by its numeric id, is the only requirement to enter.
           m_AuthList.add(authfunc.getFunction(368));
       }
       return m_AuthList;
   }

   public boolean authorizationRequiredToEnter()
   {
       return true;
   }

    public boolean hasSpecialInitializationTest()
    {
        return true;
    }
    
    public boolean performSpecialInitializationTest()
    {
        // A false result blocks entry, and the user sees a database connection error.
        boolean rc = CollectagencyProtocol.enterCollectionAgencyMode();
        if (rc == false)
            showErrorMsg(m_String.getString("Failed to connect to database"));
        return rc;
    }

   public boolean hasSpecialOperation()
   {
       return true;
   }
   
   public void performSpecialOperation()
   {
       // If no panel was built, one is created here and added as a card under its own name.
       if (m_ModePanel ==  null)
       {
            m_ModePanel = new CollectagencyMainPanel();
            m_MainPanel.addCard(m_ModePanel, m_ModePanel.getName());
       }
       
       /* reload the settings each time the mode is entered */
       
       m_ModePanel.reloadSetting();  

       // Focus goes to the panel, and the main panel is laid out again and repainted to show the
       // card.
       m_ModePanel.requestFocus();
       m_MainPanel.revalidate();
       m_MainPanel.repaint();
   }
   
    public boolean doQuit()
    {
        // clear runs only if a panel exists, but the protocol exit and connection close run on
        // every quit.
        if (m_ModePanel != null)
	        m_ModePanel.clear();
        CollectagencyProtocol.exitCollectionAgencyMode();
        MySQLUtil.closeMySQLConnection();
	    return true;
    }

    private void showErrorMsg(String msg)
    {
	    milmsgbox mb = new milmsgbox (m_String.getString("Error"));
        mb.addMessage(msg);
        mb.showDialog(m_MainPanel);
    }
    
}
