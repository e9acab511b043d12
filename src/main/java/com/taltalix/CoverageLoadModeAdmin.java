package com.taltalix;

import com.taltalix.erm.coverageload.CoverageLoadPanel;

/**
 * Coverage Load mode for the admin navigation.
 */
public class CoverageLoadModeAdmin
	extends CoverageLoadModeImpl
{
	private CoverageLoadPanel m_CoverageLoadPanel;
	private SwingWorker m_CoverageLoadLoader;

	/**
	 * Constructs a CoverageLoadModeAdmin object.
	 */
	public CoverageLoadModeAdmin()
	{
		super(OptionKey.COVERAGE_LOAD_MODE_ADMIN,
			"C&overage Load",
			"C&overage Load",
			"Coverage Load");
		
	}

	/**
	 * Grabs the shared instance of the panel.
	 */
	public Object buildPanel()
	{
		// The factory hands every coverage load mode the same panel, so the admin, ERM and server
		// modes share one panel and its state.
		m_CoverageLoadPanel = CoverageLoadModePanelFactory.getInstance();
		// Runs on every build, including when the factory returns a panel that already exists.
		m_CoverageLoadPanel.setAuthorization();

		return m_CoverageLoadPanel;
	}

	/**
	 * Creates a new swingworker instance to load in the background.
	 */
	public void createLoader()
	{
		// Each call replaces the previous worker; getLoader returns null until this has run once.
		m_CoverageLoadLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	/**
	 * Returns a swingworker instance that is loading to the panel.
	 * @return Loader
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
	 * Returns the panel representing this mode.
	 * @return Panel
	 */
	public CoverageLoadPanel getPanel()
	{
		return m_CoverageLoadPanel;
	}

	/**
	 * Shuts down Coverage Load services.
	 * @return true (to indicate it is safe to close)
	 */
	public boolean doQuit()
	{
		// The panel stays null until buildPanel or setPanel runs; quitting before then does
		// nothing and still allows the close.
		if(m_CoverageLoadPanel != null)
		{
			m_CoverageLoadPanel.quit();
		}

		return true;
	}

	/**
	 * This mode is only available if one of the needed options is on.
	 * @return True if webbridge, wblr, ppro, text2hold or erm is active
	 */
	public boolean isAvailable()
	{
		// Every option defaults to false, so the mode is hidden unless at least one of them is
		// set.
		return EOFactory.getEOBoolean("has_webbridge", false) ||
			EOFactory.getEOBoolean("has_wblr", false) ||
			EOFactory.getEOBoolean("has_ppro", false) ||
			EOFactory.getEOBoolean("has_text2hold", false) ||
			EOFactory.getEOBoolean("has_erm", false);
	}
}
