/*
 * Abstract base for delete-records navigation modes. It fixes the mode's name and panel name,
 * always allows quitting, and reports itself unavailable unless a subclass overrides isAvailable.
 * Subclasses supply the panel, its loader and the panel getter. The remaining accessors only
 * forward to the superclass.
 */
package com.taltalix;

public abstract class DeleteRecordsMode
	extends milmainpanel.NavModeImpl
{
	private static final String NAME = "Delete Records";
	/**
	 * Panel name returned by getPanelName; it is separate from the translated display name.
	 */
	private static final String PANEL = "delete records";

	public DeleteRecordsMode(OptionKey key, String sActionID, String sActionName, String sDesc)
	{
		super(key, sActionID, sActionName, sDesc);
	}

	public abstract Object buildPanel();

	public abstract void createLoader();

	public abstract SwingWorker getLoader();

	public abstract deleterecspanel getPanel();

	public String getName()
	{
		return NAME;
	}

	public String getPanelName()
	{
		return PANEL;
	}

	public boolean doQuit()
	{
		return true;
	}

	public String getActionID()
	{
		return super.getActionID();
	}

	public String getActionName()
	{
		return super.getActionName();
	}

	public String getDescription()
	{
		return super.getDescription();
	}

	public OptionKey getOptionKey()
	{
		return super.getOptionKey();
	}

	public String getParentMenu()
	{
		return super.getParentMenu();
	}

	public boolean isAvailable()
	{
		// Default is unavailable, so only subclasses that override this can show the mode.
		return false;
	}

	public boolean isEnabled()
	{
		return super.isEnabled();
	}

	public void setParentMenu(String sMenu)
	{
		super.setParentMenu(sMenu);
	}

	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}
}
