package com.taltalix;

import com.taltalix.bool.boolmanagerPanel;

/**
 * Generic implemenation for the Create Lists menu item.
 */
public abstract class CreateListsModeImpl
	extends milmainpanel.NavModeImpl
{
	/**
	 * Name of the menu item.
	 */
	private static final String NAME = "Create Lists";

	/**
	 * Name of the panel to get created.
	 */
	private static final String PANEL = "bool panel";

	/**
	 * Constructs a create lists mode object.
	 * @param key Option key associated with menu item.
	 * @param sActionID Name of the menu item.
	 * @param sActionName Menu item name with its mnemonic
	 * @param sDesc Tool tip text.
	 */
	public CreateListsModeImpl(OptionKey key,
		String sActionID, String sActionName, String sDesc)
	{
		// Unlike the coverage load base, doQuit is not declared here as required.
		super(key, sActionID, sActionName, sDesc);
	}

	/**
	 * Required for sub classes.
	 * @return Panel.
	 */
	public abstract Object buildPanel();

	/**
	 * Required for sub classes.
	 */
	public abstract void createLoader();

	/**
	 * Required for sub classes.
	 * @return SwingWorker
	 */
	public abstract SwingWorker getLoader();

	/**
	 * Returns action name.
	 * @return The name of the menu item.
	 */
	public String getName()
	{
		// Always "Create Lists", whatever labels the subclass passed in.
		return NAME;
	}

	/**
	 * Required for sub classes.
	 * @param panel Panel to be set.
	 */
	public abstract void setPanel(Object panel);

	/**
	 * Required for sub classes
	 * @return boolmanagerPanel
	 */
	public abstract boolmanagerPanel getPanel();

	/**
	 * Returns the name of the panel to be associated with this class.
	 * @return Name of the panel.
	 */
	public String getPanelName()
	{
		// Private here, while the coverage load panel name is public.
		return PANEL;
	}

	/**
	 * Default implementation
	 * @return boolean
	 */
	public boolean isAvailable()
	{
		// Subclasses that do not override this stay hidden; the admin mode overrides it.
		return false;
	}

	/**
	 * Returns a string that represents this object.
	 * @return Name of the menu item.
	 */
	public String toString()
	{
		// Looked up through milstring with the same text as NAME.
		return milstring.getInstance().getString("Create Lists");
	}
}
