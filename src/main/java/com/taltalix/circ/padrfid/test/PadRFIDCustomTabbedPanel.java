/*
 * Builds a four-tab test window: server settings plus three request panels that share one error
 * panel. Every tab after the first is disabled unless the profile loads, and enableTabs records
 * the state for tabsEnabled.
 */
package com.taltalix.circ.padrfid.test;

import com.taltalix.iiitabpane;

import java.io.IOException;

class PadRFIDCustomTabbedPanel extends iiitabpane {
    private PadRFIDServerSettingsPanel serverSettingsPanel;
    private PadRFIDQueryPadPanel lookupInventoryPanel; 
    private PadRFIDItemCheckedOutPanel itemCheckedOutPanel;
    private PadRFIDItemCheckedInPanel itemCheckedInPanel;
    private boolean tabsEnabled = true;
    
    public PadRFIDCustomTabbedPanel(PadRFIDErrorPanel errorPanel) {
	super();
	
	serverSettingsPanel = new PadRFIDServerSettingsPanel(this);
	lookupInventoryPanel = new PadRFIDQueryPadPanel(errorPanel);
	itemCheckedOutPanel = new PadRFIDItemCheckedOutPanel(errorPanel);
	itemCheckedInPanel = new PadRFIDItemCheckedInPanel(errorPanel);
	    
	add(serverSettingsPanel, "Server settings");
	add(lookupInventoryPanel, "Query RFID Pad message");
	add(itemCheckedOutPanel, "Item Checked Out message");
	add(itemCheckedInPanel, "Item Checked In message");
	
	// Tabs stay usable only when the profile manager's load call returns true; an IOException from
	// it counts as false.
	boolean enable;
	try {
	    ProfileManager profileManager = ProfileManager.getInstance();
	    enable = profileManager.load();
	} catch (IOException e) {
	    enable = false;
	}
	
	enableTabs(enable);
    }
    
    public void enableTabs(boolean enable) {
	int count = getTabCount();
	
	// Starting at index 1 leaves the tab at index 0 untouched, so with four tabs only indices 1 to
	// 3 change.
	for (int i = 1; i < count; i++) {
	    setEnabledAt(i, enable);
	}
	
	tabsEnabled = enable;
    }
    
    public boolean tabsEnabled() {
	return tabsEnabled;
    }
}
