package com.taltalix;

import java.util.HashSet;

public abstract class mode {
	private String requestedSubMode = null;
	
	/** 
	 * Get the name of the mode, i.e., the name displayed to the user in
	 * the list of modes.
	 */
	abstract public String getDisplayName();
	
	/**
	 * Change the mode to the new mode specified.  
	 * @param newMode the new mode.
	 * @return the new mode or itself.  The new mode if the current mode
	 * was successfully exited and the new mode was successfully entered and
	 * itself if either failed.
	 */
	public mode changeMode(mode newMode) {
		// The current mode must exit first; if it refuses, newMode is never asked to enter.
		if (exit()) {
			// If newMode refuses, the old mode is entered again and kept. The result of that
			// re-entry is not checked.
			if (newMode.enter()) {
				// This runs only after a successful enter, just before the switch is reported.
				newMode.postEnterInitialization();
				return newMode;
			}
			/*
			 * The new mode didn't want to be entered so we'll re-enter
			 * the old mode.
			 */
			enter();
		}
		return this;
	}
	
	public void postEnterInitialization(){}				
	abstract public void clear();
	abstract public void refresh();
	
	/**
	 * Inform the mode that a property has changed. 
	 * @param propName the name of the property
	 * @param newValue the new value of the property.
	 */
	public void updateProperty(String propName, Object newValue) {};
	
	public boolean enter() {return true;}
	/**
	 * By default, leaving a mode clears it and never refuses.
	 */
	public boolean exit() {clear(); return true;}
	abstract public iiipanel getPanel();
	/**
	 * This relies on getPanel returning a panel.
	 */
	public void requestFocus() { getPanel().requestFocus();}
	/**
	 * Get the HashSet object of permission names.
	 */
	abstract public HashSet getPermissionsList();
	
	/**
	 * Set the name of a submode that should be entered at the beginning of
	 * this mode.  The actual meaning of the name depends on the particular mode.
	 * @param name the name of the mode.
	 */
	public void setRequestedSubModeName(String name) {requestedSubMode = name;}
	/**
	 * Get the name of any submode to be entered upon entry to this mode.
	 * @return the name of the mode.  The value of null indicates "no submode".
	 */
	public String getRequestedSubModeName() {return requestedSubMode;}
}
