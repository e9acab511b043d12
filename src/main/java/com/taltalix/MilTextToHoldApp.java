package com.taltalix;

/**
 * Applet whose main panel is a MilTextToHoldPanel.
 */
public class MilTextToHoldApp extends iiiapplet {
    
    /*****************************************************************************
     * create main panel of application
     *****************************************************************************/
	@Override
    protected milmainpanel createMainPanel () {
		return new MilTextToHoldPanel();
	}

    /**
     * get subkey of the options
     */
	public String getOptionSubkey () { 
		// Subkey under which this application's options are stored.
		return "TEXT2HOLD";
	}
}
