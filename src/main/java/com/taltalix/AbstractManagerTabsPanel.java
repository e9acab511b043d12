/*
 * Base for manager tabs: subclasses build, save, reset, name and report changes; enter and exit
 * always allow switching.
 */
package com.taltalix;

@SuppressWarnings("serial")
public abstract class AbstractManagerTabsPanel extends tabpanel {

	public abstract void setupPanel();
	public abstract void save();
	public abstract void reset(loginOptions options);
	public abstract Name getTabName();
	public abstract boolean isDataChanged();
		
	public boolean enter(){
		return true;
	}
	
	public boolean exit(){
		return true;
	}
	
}
