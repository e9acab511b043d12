/*
 * Navigation mode for SLS collections. It is offered only when the school system is present and is
 * entered only with authorization function 341. Its summary panel is built either by buildPanel,
 * run through the SwingWorker from createLoader, or on demand by performSpecialOperation, which
 * adds it as a card. Both paths fill the shared m_ModePanel and m_MainPanel. doQuit exits the
 * panel and clears the mode label.
 */
package com.taltalix;

import com.taltalix.security.authfunc;
import com.taltalix.sls.SLSCollectionSummaryPanel;

import java.util.HashSet;

public class SLSCollectionMode extends milmainpanel.NavModeImpl
{

	private SLSCollectionSummaryPanel m_ModePanel;
	private static final String NAME = "SLS Collections";
	public static final String PANEL = "sls collection panel";
	private SwingWorker m_SLSCollectionLoader;
    private HashSet<authfunc> m_AuthList;
	milcircmainpanel m_MainPanel;

    public SLSCollectionMode()
    {
	    // mode, name, title, abv
			super(OptionKey.SLS_COLLECTION_MODE,
                  "SLS Collections (&y)",
                  "SLS Collections",
                  "SLS COLLECTIONS");
   } //end of SLSCollectionMode::SLSCollectionMode()

    public Object buildPanel()
    {

     	// The panel is authorized and started before the main panel is captured and the panel
     	// returned.
     	m_ModePanel = new SLSCollectionSummaryPanel();
    	m_ModePanel.setAuthorization();
    	m_ModePanel.startPanel();
    	// m_MainPanel is assigned here, and by performSpecialOperation when buildPanel has not
    	// run yet.
    	m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

        return m_ModePanel;

    } //end of SLSCollectionMode::buildPanel()

    /**
     * Each call replaces the loader; getLoader returns null until the first call.
     */
    public void createLoader()
    {
       m_SLSCollectionLoader = new SwingWorker()
         {
                public Object construct()
                {
                    return SLSCollectionMode.this.buildPanel();
                }
         };
    }

    public SwingWorker getLoader() { return m_SLSCollectionLoader; }
    public String getName() { return NAME; }

    public void setPanel(Object panel) { m_ModePanel = (com.taltalix.sls.SLSCollectionSummaryPanel)panel; }
    public SLSCollectionSummaryPanel getPanel() { return m_ModePanel; }
    public String getPanelName() { return PANEL; }

    public boolean isAvailable()
    {
        return milcircmainpanel.has_schoolsys();
    }

    public String toString() { return milstring.getInstance().getString("SLS Collections"); }

    /**
     * The permission set is built on the first call and the same set is returned afterwards.
     */
    public HashSet<authfunc> getPermissionsListToEnter()
    {
		if(m_AuthList == null)
		{
			m_AuthList = new HashSet<authfunc>(1);
			m_AuthList.add(authfunc.getFunction(341));
		}
		return m_AuthList;
	}

	/**
	 * @return true if this mode requires login to enter
	 */
	public boolean authorizationRequiredToEnter() {
		return true;
	}

	public boolean hasSpecialOperation() {
		return true;
	}
	
	public void performSpecialOperation() {
		
		if(m_MainPanel == null)
		{
			m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		}
		// set mode label
		m_MainPanel.getModeLabel().setText(getName());
		
		// adds the mode panel if it does not exist
		if(m_ModePanel == null)
		{
			m_ModePanel = new SLSCollectionSummaryPanel();
			m_MainPanel.addCard(m_ModePanel, m_ModePanel.getName());
		}
		else
		{
			m_ModePanel.reloadCollectionTable(null);
		}
		// The card is shown, the main panel is laid out and repainted, and focus then moves to the
		// mode panel.
		m_MainPanel.showCard(m_ModePanel.getName());
		m_MainPanel.revalidate();
		m_MainPanel.repaint();
		m_ModePanel.requestFocus();
		
	}
	
	public boolean doQuit() {
		if (m_ModePanel != null) {
			m_ModePanel.exit();
		}
		// clear the mode label that performSpecialOperation set
		m_MainPanel.getModeLabel().setText("");
		// Quitting is never refused.
		return true;
	}

} //end of class SLSCollectionMode
