/*
 * Defines the Advanced System Access and Administration navigation mode, which builds and holds
 * one AdvSysAdminPanel. createLoader wraps buildPanel in a SwingWorker whose construct step builds
 * the panel, getLoader hands that worker out, and setPanel stores a panel back. The mode is
 * offered only when the has_adv_sysadmin setting is true, and quitting asks the panel to exit.
 */
package com.taltalix;

public class AdvSysAdminMode extends milmainpanel.NavModeImpl
{
	private AdvSysAdminPanel m_ModePanel;
	private final static String NAME = "ASAA";
	public final static String PANEL = "advanced sysadmin panel";
	private SwingWorker m_AdvancedSysAdminLoader;

	// ---------------------------------------------------------------------- //
	public
	AdvSysAdminMode()
	{
		super(OptionKey.ADV_SYSADMIN_MODE,
			"&Advanced System Access and Administration",
			"&Advanced System Access and Administration",
			"Advanced System Access and Administration");
	}


	// ---------------------------------------------------------------------- //
	public Object
	buildPanel()
	{
		// Each call makes a new panel and replaces any panel stored before.
		m_ModePanel = new AdvSysAdminPanel();
		m_ModePanel.startPanel();
		m_ModePanel.setAuthorization();
		return m_ModePanel;
	}

	/**
	 * Instantiate the SwingWorker to load this mode's panel.
	 */
	public void
	createLoader()
	{
		m_AdvancedSysAdminLoader = new SwingWorker()
		{
			public Object
			construct()
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker
	getLoader()
	{
		return m_AdvancedSysAdminLoader;
	}

	public String
	getName()
	{
		return NAME;
	}

	public void
	setPanel(Object panel)
	{
		m_ModePanel = (AdvSysAdminPanel) panel;
	}

	public AdvSysAdminPanel
	getPanel()
	{
		return m_ModePanel;
	}

	/**
	 * Get the identifier for this mode's panel.
	 */
	public String
	getPanelName()
	{
		return PANEL;
	}

	/**
	 * Is this mode available?
	 */
	public boolean
	isAvailable()
	{
		return EOFactory.getEOBoolean("has_adv_sysadmin", false);
	}

	public String
	toString()
	{
		milstring ms = milstring.getInstance();
		return ms.getString(NAME);
	}

	public boolean
	doQuit()
	{
		// The result of exit is not used, so quitting always reports true even when the panel's
		// editor refuses to stop.
		if (m_ModePanel != null)
			m_ModePanel.exit();
		return true;
	}
}
