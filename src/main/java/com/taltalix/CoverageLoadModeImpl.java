package com.taltalix;

/**
 * Generic implementation of the coverage load menu item.
 */
public abstract class CoverageLoadModeImpl
	extends milmainpanel.NavModeImpl
{
	/**
	 * Coverage Load menu item name
	 */
	private static final String NAME = "Coverage Load";

	/**
	 * Coverage load panel name
	 */
	public static final String PANEL = "coverage load panel";

	/**
	 * Constructs CoverageLoadModeImpl
	 * @param key Option key.
	 * @param sActionID Name of menu item.
	 * @param sActionName Menu item name with its mnemonic
	 * @param sDesc Tool tip text.
	 */
	public CoverageLoadModeImpl(OptionKey key,
		String sActionID, String sActionName, String sDesc)
	{
		// Subclasses pass labels where '&' marks the mnemonic letter; the same string may serve as
		// both ID and name.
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
	 * @return Action name.
	 */
	public String getName()
	{
		// Always "Coverage Load", whatever labels the subclass passed to the constructor.
		return NAME;
	}

	/**
	 * Required for sub classes.
	 * @param panel
	 */
	public abstract void setPanel(Object panel);
	
	/**
	 * Required for sub classes.
	 * @return Panel object.
	 */
	public abstract iiipanel getPanel();
	
	/**
	 * Required for sub classes.
	 * @return True if it's clear to quit.
	 */
	public abstract boolean doQuit();
	
	/**
	 * Returns panel name.
	 * @return Name of panel.
	 */
	public String getPanelName()
	{
		// Every coverage load mode reports this same panel name.
		return PANEL;
	}
	
	/**
	 * Default implementation.
	 * @return False
	 */
	public boolean isAvailable()
	{
		// A subclass that does not override this stays hidden.
		return false;
	}
	
	/**
	 * Returns string representing this class.
	 * @return Name of menu item.
	 */
	public String toString()
	{
		// Looked up through milstring with the same text as NAME, so the shown name may be
		// localized.
		return milstring.getInstance().getString(
			"Coverage Load");
	}
}
