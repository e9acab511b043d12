/*
 * Defines the navigation mode for merging duplicate patron records. createLoader wraps buildPanel
 * in a SwingWorker. buildPanel creates and authorizes the panel and records the main panel.
 * performSpecialOperation then registers the panel's actions and shows it as the "merge_patrons"
 * card, so it needs buildPanel to have run first. Entering the mode requires the single permission
 * built in getPermissionsListToEnter.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class mergepatronmode extends milmainpanel.NavModeImpl
{

    private mergepatronpanel m_ModePanel;
    private static final String NAME = "Merge Duplicate Patron Records";
    public static final String PANEL = "merge patrons panel";

    private static boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
    private SwingWorker m_MergePatronsLoader;
    /**
     * Chosen once when the class loads, from whether the system runs in DCB mode.
     */
    private static String sActionID = m_bDCBMode ?
	"&Merge Patron Records" : "Merge Patron Records (&g)";

    private HashSet<authfunc> m_AuthList;
    milcircmainpanel m_MainPanel;

    public static milstring m_String = milstring.getInstance();

    public mergepatronmode()
    {
	super(OptionKey.MERGE_PATRON_MODE, sActionID, "Merge Patrons", "MERGE DUPLICATE PATRON RECORDS");
    }

    public Object buildPanel()
    {
	m_ModePanel = new mergepatronpanel();
	m_ModePanel.setAuthorization();
	m_ModePanel.startPanel();
	// Stored here because performSpecialOperation uses it to get the action manager and to add and
	// show the card.
	m_MainPanel =(milcircmainpanel)AppContext.getAppContext().getMainPanel();
	return m_ModePanel;
    }// end buildPanel

    public void createLoader()
    {
	m_MergePatronsLoader = new SwingWorker()
	{
	    public Object construct()
	    {
		return mergepatronmode.this.buildPanel();
	    }
	};
    }// end createloader
    public SwingWorker getLoader()
    {
	return m_MergePatronsLoader;
    }

    public String getName()
    {
	return NAME;
    }
    public void setPanel(Object panel)
    {
	m_ModePanel =(mergepatronpanel) panel;
    }

    public mergepatronpanel getPanel()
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
    public HashSet<authfunc> getPermissionsListToEnter()
    {
	// Built on first request and reused afterwards; it holds one function, renamed with a
	// localized label.
	if(m_AuthList == null)
	{
	    m_AuthList = new HashSet<authfunc>(1);
	    authfunc item = milcircmainpanel.getAuthorizedFunction("merge_patrons");
	    item.setName(m_String.getString("enter Merge Duplicate Patron Records mode"));
	    m_AuthList.add(item);
	}
	return m_AuthList;
    }//end getPermissionsListTo Enter

    public boolean authorizationRequiredToEnter(){return true;}

    public boolean hasSpecialOperation(){return true;}

    public void performSpecialOperation()
    {
	iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
	iiipanel panel = getPanel();
	// Actions are attached before the card is added and shown.
	panel.setupActions(actionMgr);
	m_MainPanel.addCard(panel, "merge_patrons");
	m_MainPanel.showCard("merge_patrons");
    }

    public boolean doQuit()
    {
	clear();
	return true;
    }
    public void clear()
    {
	// clear can run before any panel is built, as on quitting or refreshing early, so a missing
	// panel is skipped.
	if(m_ModePanel!= null)
	    m_ModePanel.clearParameters();
    }
    public void refresh(){clear();}
    public void requestFocus(){m_ModePanel.requestFocus();}
}//end of mergepatronmode class
