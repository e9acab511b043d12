package com.taltalix;

import com.taltalix.erm.coverageload.CoverageLoadPanel;

/**
 * Coverage load for server only.
 */
public class CoverageLoadModeSer
	extends CoverageLoadModeImpl
{
	private CoverageLoadPanel m_CoverageLoadPanel;
	private SwingWorker m_CoverageLoadLoader;

	/**
	 * Constructs a CoverageLoadModeSer object.
	 */
	public CoverageLoadModeSer()
	{
		// Unlike the other modes, the action ID has no space and no mnemonic; only the name
		// carries '&'.
		super(OptionKey.COVERAGE_LOAD_MODE_SER,
			"CoverageLoad",
			"&Coverage Load",
			"Coverage Load");
		
	}

	/**
	 * Creates and loads the panel object.
	 */
	public Object buildPanel()
	{
		// The shared factory panel, the same one the admin and ERM modes use.
		m_CoverageLoadPanel = CoverageLoadModePanelFactory.getInstance();
		m_CoverageLoadPanel.setAuthorization();

		return m_CoverageLoadPanel;
	}

	/**
	 * Creates a new instance of a SwingWorker thread. To be used to load
	 * in the panel.
	 */
	public void createLoader()
	{
		// Replaces any earlier worker; getLoader returns null until this has run.
		m_CoverageLoadLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	/**
	 * Returns previously created SwingWorker object.
	 * @return SwingWorker
	 */
	public SwingWorker getLoader()
	{
		return m_CoverageLoadLoader;
	}
	
	/**
	 * Sets the panel to the object passed in.
	 * @param panel
	 */
	public void setPanel(Object panel)
	{
		// Throws ClassCastException if the object is not a CoverageLoadPanel.
		m_CoverageLoadPanel = (CoverageLoadPanel)panel;
	}
	
	/**
	 * Returns a reference to CoverageLoadPanel object.
	 * @return CoverageLoadPanel
	 */
	public CoverageLoadPanel getPanel()
	{
		return m_CoverageLoadPanel;
	}

	/**
	 * Shutsdown coverage load.
	 * @return true (always returns true to tell the modehandler 
	 * 	that it is ok to quit)
	 */
	public boolean doQuit()
	{
		// The panel is null until built or set; quit is skipped then, and close is still allowed.
		if(m_CoverageLoadPanel != null)
		{
			m_CoverageLoadPanel.quit();
		}
		return true;
	}
}
