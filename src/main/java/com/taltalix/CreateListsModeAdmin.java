package com.taltalix;

import com.taltalix.bool.boolmanagerPanel;

/**
 * Create Lists menu item.
 */
public class CreateListsModeAdmin
	extends CreateListsModeImpl
{
	private boolmanagerPanel m_BoolPanel = null;
	private SwingWorker m_BoolLoader;

	/**
	 * Constructs a CreateListsModeAdmin object.
	 */
	public CreateListsModeAdmin()
	{
		super(OptionKey.CREATE_LISTS_MODE_ADMIN,
			"Create &Lists",
			"Create &Lists",
			"Create Lists Functions");

	}

	/**
	 * Builds the panel
	 */
	public Object buildPanel()
	{
		// The factory returns one shared panel for every caller.
		m_BoolPanel = CreateListsModePanelFactory.getInstance();
		// Runs on every build, even when the panel already exists.
		m_BoolPanel.setAuthorization();

		return m_BoolPanel;
	}

	/**
	 * Creates the loading thread
	 */
	public void createLoader()
	{
		// Replaces any earlier worker; getLoader returns null until this has run.
		m_BoolLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	/**
	 * return the loading thread
	 */
	public SwingWorker getLoader()
	{
		return m_BoolLoader;
	}

	/**
	 * Sets the panel to the object passed in.
	 * @param panel Panel to be set.
	 */
	public void setPanel(Object panel)
	{
		// Throws ClassCastException for anything but a boolmanagerPanel.
		m_BoolPanel = (boolmanagerPanel)panel;
	}

	/**
	 * Returns the panel to the class.
	 * @return Panel this class represents.
	 */

	public boolmanagerPanel getPanel()
	{
		return m_BoolPanel;
	}
	/**
	 * Returns whether this mode is available.
	 * @return The has_milbool option, true if not set.
	 */
	public boolean isAvailable()
	{
		// Defaults to true, so the mode shows unless has_milbool is explicitly off.
		return EOFactory.getEOBoolean("has_milbool", true);
	}
}
