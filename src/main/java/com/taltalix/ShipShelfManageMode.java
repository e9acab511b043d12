/*
 * Provides the navigation mode for managing items in transit. buildPanel creates and starts the
 * manager panel, and can run on a background thread through the SwingWorker that createLoader
 * prepares. Entry requires a one-element permission set and a server check that must answer "ok".
 * performSpecialOperation then shows the panel's card, so it relies on buildPanel having set both
 * m_ModePanel and m_MainPanel. Quitting clears the status bar.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

public class ShipShelfManageMode extends milmainpanel.NavModeImpl{

	private ShipShelfManagerPanel m_ModePanel;

	private static final String NAME = "Manage Items In-Transit";
	public static final String PANEL = "shipshelfmanager panel";
	private SwingWorker m_ShipShelfManageModeLoader;
	private HashSet<authfunc> m_AuthList;
 	milcircmainpanel m_MainPanel;
 	public static milstring m_String = milstring.getInstance();

	public ShipShelfManageMode()
	{
		super(OptionKey.SHIPSHELF_MANAGE_MODE, "&"+NAME, "Manage", "Manage Items In-Transit");
	}

	public Object buildPanel()
	{
		m_ModePanel = new ShipShelfManagerPanel();
      m_ModePanel.setAuthorization();
      m_ModePanel.startPanel();
 		// m_MainPanel is assigned only here; performSpecialOperation and doQuit dereference it.
 		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
 		return m_ModePanel;
	}

	public void createLoader()
   {
      // construct returns buildPanel's result, so the worker's value is the new panel; getLoader
      // returns null until createLoader has run.
      m_ShipShelfManageModeLoader =  new SwingWorker() {
         public Object construct() {
            return buildPanel();
         }
      };
   }

	 public SwingWorker getLoader()
    {
		return m_ShipShelfManageModeLoader;
    }


	public String getName()
	{
		return NAME;
	}

	public void setPanel(Object panel)
	{
		m_ModePanel = (ShipShelfManagerPanel) panel;
	}
	public iiipanel getPanel()
	{
		return m_ModePanel;
	}

	public String getPanelName()
	{
		return PANEL;
	}

	public boolean isAvailable()
	{
		// The mode is offered only when this boolean setting is true, and it counts as false when
		// absent.
		return EOFactory.getEOBoolean("has_shipshelf",false);
	}

	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}

	 public HashSet<authfunc> getPermissionsListToEnter()
    {
        // Built on the first call, then the same set is returned on every later call.
        if (m_AuthList == null)
        {
                m_AuthList = new HashSet<authfunc>(1);
                m_AuthList.add(authfunc.getFunction(372));
        }
        return m_AuthList;
    }

    public boolean authorizationRequiredToEnter()
    {
        return true;
    }

    public boolean hasSpecialOperation()
    {
        return true;
    }

    public void performSpecialOperation()
    {
		m_MainPanel.showCard(m_ModePanel.getName());
        // The panel is restarted each time the mode is shown, not only when built.
        m_ModePanel.startPanel();
        m_ModePanel.requestFocus();

        // declare we need to get painted and call revalidate
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
      }

    public boolean hasSpecialInitializationTest()
    { return true; }

    public boolean performSpecialInitializationTest()
	{
	    // Any status other than "ok" shows the server's message in a warning dialog and returns
	    // false, which blocks entry.
	    Hashtable ht = milcircmainpanel.m_Protocol.enterShipShelfMode();
        if (!ht.get("status").equals("ok"))
        {
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage((String) ht.get("message"));
			mb.showDialog(m_MainPanel);
			return false;
		 }

		 return true;
	}

	// handler for the exit of this panel
    public boolean doQuit()
    {
    // The frame may be null, in which case nothing is cleared; quitting is always allowed.
    if (m_MainPanel.m_Frame != null)
    {
		m_MainPanel.m_Frame.getStatusBar().clearAll();
    }
        return true;
    }

}
