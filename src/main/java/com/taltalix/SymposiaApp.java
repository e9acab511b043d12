/*
 * Applet for the symposia module, supplying a new SymposiaMainPanel, the SYM option subkey and the
 * symposia manual section.
 */
package com.taltalix;

import com.taltalix.symposia.SymposiaMainPanel;

public class SymposiaApp extends iiiapplet{

	@Override
	protected milmainpanel createMainPanel() {
		// Each call returns a fresh panel instance.
		return new SymposiaMainPanel();		
	}
	
	public String getOptionSubkey()
    {
    	return "SYM";
    }
	
	@Override
	protected String getManualSection() {
		return "symposia"; 
	}

}
