/*
 * Base for the Rapid Update navigation modes: it fixes the mode name and its localized display
 * text, and leaves the panel, its loader and quitting to subclasses. Its accessors simply pass
 * through to the parent mode.
 */
package com.taltalix;

public abstract class RapidUpdateMode extends milmainpanel.NavModeImpl {

	static final public String NAME = "Rapid Update";

	public RapidUpdateMode(OptionKey key, String sActionID, String sActionName, String sDesc) {
		super(key, sActionID, sActionName, sDesc);
	}

	public abstract Object buildPanel();
	public abstract void createLoader();
	public abstract milrapidupdatepanel getPanel();
	public abstract SwingWorker getLoader();
	public String getName() {
		return NAME;
	}
	public abstract String getPanelName();
	public abstract boolean doQuit();


public String getActionID(){ return super.getActionID(); }
public String getActionName(){ return super.getActionName(); }
public String getDescription(){ return super.getDescription(); }
public OptionKey getOptionKey(){ return super.getOptionKey(); }
public String getParentMenu(){ return super.getParentMenu(); }
public boolean isEnabled(){ return super.isEnabled(); }
public void setParentMenu(String sMenu){ super.setParentMenu(sMenu); }
	public String toString() {
		return milstring.getInstance().getString(NAME);
	}

	/**
	 * Unavailable by default, so each subclass must override this to offer the mode.
	 */
	public boolean isAvailable() {
		return false;
	}
}
