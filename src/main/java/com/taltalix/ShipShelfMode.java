/*
 * Navigation mode for receiving held items for delivery. buildPanel creates the shared scan panel
 * and a receive panel, and performSpecialOperation puts the check panel into scan mode 7 and shows
 * the receive panel inside the scan panel. Entering requires permission function 371 and a host
 * reply of "ok" from enterShipShelfMode, and the mode is offered only when "has_shipshelf" is
 * true. performSpecialOperation, updateProperty and doQuit use receivePanel and m_MainPanel, which
 * only buildPanel sets, so it must run first, either directly or through the loader.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * scan mode for the held items delivery process
 */
public class ShipShelfMode extends milmainpanel.NavModeImpl
{
	private ShipShelfReceivePanel receivePanel;

	private scanpanel m_ModePanel;

	private static final String NAME = "Held Items Delivery";
	public static final String PANEL = "scan_panel";

	private SwingWorker m_ShipShelfModeLoader;
	private HashSet m_AuthList;
    milcircmainpanel m_MainPanel;

	public static milstring m_String = milstring.getInstance();

//========================================================================

	public ShipShelfMode()
	{	
		super(OptionKey.SHIPSHELF_MODE, "&Receive Items for Held Items Delivery", "Receive",
				"Receive Items for Held Items Delivery");
	}

	public Object buildPanel()
	{	
		m_ModePanel = scanpanel.getInstance();
		m_ModePanel.setAuthorization();

		//build the receive panel
		receivePanel = new ShipShelfReceivePanel();
		receivePanel.startPanel();

		m_MainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		return m_ModePanel;
	}

	public void createLoader()
	{
		// The worker's construct calls buildPanel, and its result is the scan panel.
		m_ShipShelfModeLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader()
	{
		return m_ShipShelfModeLoader;
	}

	public String getName()
	{
		return NAME;
	}

	public void setPanel(Object panel)
	{
		m_ModePanel = (scanpanel)panel;
	}

	public scanpanel getPanel()
	{
		return m_ModePanel;
	}

	public String getPanelName()
	{
		return PANEL;
	}

	public boolean isAvailable()
	{
		return EOFactory.getEOBoolean("has_shipshelf",
				false);
	}

	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}

	//database security stuff
	public HashSet getPermissionsListToEnter()
	{
		// The permission set is built on the first call and reused after that.
		if (m_AuthList == null)
		{
			m_AuthList = new HashSet(1);
			m_AuthList.add(authfunc.getFunction(371));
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
		//set to search mode
		m_MainPanel.m_Frame.setSearchPanel(m_MainPanel.getCheckPanel());
		m_MainPanel.getCheckPanel().setScanMode(7);
		m_MainPanel.showCard(getPanel().getName());

		m_ModePanel.setEnabled(true);
		m_ModePanel.addCard(receivePanel, receivePanel.getName());
		m_ModePanel.showCard(receivePanel.getName());
		m_ModePanel.showScanPanel();
		m_ModePanel.hideBriefPatron();

		requestFocus();
	}

	public void requestFocus()
	{
		m_MainPanel.getCheckPanel().requestFocus();
	}

	public boolean hasSpecialInitializationTest()
	{
		return true;
	}

	public boolean performSpecialInitializationTest()
	{
		Hashtable ht = milcircmainpanel.m_Protocol.enterShipShelfMode();

		// Any status other than "ok" shows the host's message as a warning and refuses entry to
		// the mode.
		if(!ht.get("status").equals("ok"))
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage((String)ht.get("message"));
			mb.showDialog(m_MainPanel);
			return false;
		}
		return true;
	}

	// when leaving the mode, clear the status bar, search target, and search panel
	public boolean doQuit()
	{
		if (m_MainPanel.m_Frame != null)
		{
			m_MainPanel.m_Frame.getStatusBar().clearAll();
		}
		m_MainPanel.getCheckPanel().getTarget().setText("");
		m_MainPanel.m_Frame.setSearchPanel(null);

		return true;
	}

	public void updateProperty(String propName, Object value)
	{
		// A changed item record refreshes the receive table and returns focus to it; other
		// properties are ignored.
		if(propName != null && propName.equals("item_record"))
		{
			receivePanel.updateTable();
			receivePanel.requestFocus();
		}
	}

	public boolean hasSpecialNavbarLabel()
	{
		return true;
	}

	public String getSpecialNavbarLabel()
	{
		return "Delivery";
	}

}
