package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Entering asks the server to enter ship-shelf mode, then shows the receive panel inside the
 * shared scan panel.
 */
public class ShipShelfReceiveSubMode extends SubMode
{
	/**
	 * Static, so the permission set is built once and shared.
	 */
	private static HashSet authList = null;
	private static SubMode currentInstance = null;
	private ShipShelfReceivePanel receivePanel;
	private scanpanel scanPanel;
	
	private void ShipShelfReceiveSubMode() {}
	
	/**
     * Overridden from the SubMode class. Gets the set of functions that authorize this sub-mode.
     *
     * @return the authorized functions
     */
	public HashSet getPermissionsList()
	{
		if(authList == null)
		{
			authList = new HashSet();
			authList.add(authfunc.getFunction(371));
		}
		return authList;
	}

	public String getDisplayName()
	{	
		return milstring.getInstance().getString("Receive Items");
	}
	
	/**
	 * Setup the ship-shelf receive items panel
	 * @return the panel
	 */
    private scanpanel setupScanPanel()
    {
    	// The receive panel is created and added as a scan panel card only once. Later calls
    	// restart it and show that card.
    	if(scanPanel == null)
    	{
    		scanPanel = scanpanel.getInstance();
    		receivePanel = new ShipShelfReceivePanel();
    		scanPanel.addCard(receivePanel, receivePanel.getName());
    	}
    	receivePanel.startPanel();
    	scanPanel.hideBriefPatron();
        scanPanel.showCard(receivePanel.getName());
        scanPanel.setEnabled(true);
        return scanPanel;
    }

    /**
     * Overridden from the SubMode class. Called when a sub-mode is entered.
     */
	public boolean enter()
	{
		
		if(!super.enter())
			return false;

		milcircmainpanel	mainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		Hashtable ht = milcircmainpanel.m_Protocol.enterShipShelfMode();
		// If the server refuses, its message is shown and the sub-mode is not entered.
		if(!ht.get("status").equals("ok"))
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage((String) ht.get("message"));
			mb.showDialog(mainPanel);
			return false;
		}
		
        mainPanel.getModeLabel().setText(getDisplayName());
    	
		// First entry builds the panels, and setupScanPanel already starts the receive panel.
		// Later entries only restart it.
		if(scanPanel == null)
    		scanPanel = setupScanPanel();
    	else
    		receivePanel.startPanel();
        
		// Adds the scan panel to the main panel only if it is not already a card there.
		if(!mainPanel.containsCard(scanPanel.getName()))
			mainPanel.addCard(scanPanel, scanPanel.getName());
        mainPanel.getCheckPanel().setScanMode(7);
        scanPanel.showCard(receivePanel.getName());
        mainPanel.showCard(scanPanel.getName());
        receivePanel.requestFocus();
        mainPanel.revalidate();
		mainPanel.repaint();
		return true;
	}

    /**
     * Call when a sub-mode is about to exit
     */
	public boolean exit() {
		if(!super.exit())
			return false;
		// Leaving clears the status bar, if a frame exists, and the scan target text.
		milcircmainpanel	mainPanel = (milcircmainpanel) AppContext.getAppContext().getMainPanel();
		if(mainPanel.m_Frame != null)
			mainPanel.m_Frame.getStatusBar().clearAll();
		mainPanel.getCheckPanel().getTarget().setText("");
		return true;
	}
	
	/**
	 * Returns the panel for this sub-mode
	 * @return the panel
	 */
	public iiipanel getPanel() {
        return scanPanel;
    }
	
	/**
	 * Update the content of the sub-mode's panel
	 * @param propName - the name of the property upon which the update is based
	 * @param value - the value of the property passed in
	 */
	public void updateProperty(String propName, Object value) {
        // Only "item_record" updates trigger a table refresh. Other property names are ignored.
        if (propName != null && propName.equals("item_record"))
        {
        	receivePanel.updateTable();
        	receivePanel.requestFocus();
        }
    }
	
    /**
     * Lazily creates one shared instance and returns it on every later call.
     */
    public static SubMode getInstance() {
        if (currentInstance == null) {
            currentInstance = new ShipShelfReceiveSubMode();
        }
        return currentInstance;
    }
}
