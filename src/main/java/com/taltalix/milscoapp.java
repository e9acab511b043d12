package com.taltalix;

/**
	A launchable applet for checking out and making Holds 
	for a patron.  
*/

public class milscoapp extends iiiapplet 
{

	private SCOMainPanel m_Panel;
	protected milmainpanel createMainPanel() {
		// Returns null because the UI panel is created in start instead.
		return null;
	}
	
	protected String getProgramName() {	
	    String progName = "milsco";
	    return progName;
	}

	/*
	 * Returns the appropriate subkey for the selfcheckout project.
	 */
	public String getOptionSubkey() { return "SCO"; }
	
	public void start() {
	    m_Panel = new SCOMainPanel( "milsco" );// This panel is the entire UI for SCO App. Remember to add any new UI elements to it!
	    super.start();
	}
	
	public void stop() {
		m_Panel.doExit();
		super.stop();
	}
	
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Needed because setVisible can run before start creates the panel.
		if (m_Panel != null)
			m_Panel.setVisible(b);
	}
}
