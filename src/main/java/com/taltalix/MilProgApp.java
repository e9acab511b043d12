package com.taltalix;

public class MilProgApp extends iiiapplet {
	protected milmainpanel createMainPanel(){
		return new MilProgPanel();
	}
	
	public void init() {
		super.init();	
		// Runs after super.init(), so override permission is enabled only once base initialization
		// has completed.
		user.allowsOverride(true);
	}
	
	public String getOptionSubkey() {
		return "PROGRAMREG";
	}
	
	protected String getManualSection() {
		return "programreg";
	}
}
