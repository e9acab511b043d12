package com.taltalix;

import com.taltalix.erm.coverageload.CoverageLoadPanel;

/**
 * Coverage Load mode for the ERM navigation.
 */
public class CoverageLoadModeERM
	extends CoverageLoadModeImpl
{
	private CoverageLoadPanel m_CoverageLoadPanel;
	private SwingWorker m_CoverageLoadLoader;

	/**
	 * Constructs a new CoverageLoadModeERM.
	 */
	public CoverageLoadModeERM()
	{
		// No isAvailable override here, so the base class result of false applies.
		super(OptionKey.COVERAGE_LOAD_MODE_ERM,
			"Coverage Loa&d",
			"Coverage Loa&d",
			"Coverage Load");
		
	}

	/**
	 * Grabs an existing instance of the panel.
	 * @return Panel.
	 */
	public Object buildPanel()
	{
		// The same panel instance the admin and server modes get from the factory.
		m_CoverageLoadPanel = CoverageLoadModePanelFactory.getInstance();
		m_CoverageLoadPanel.setAuthorization();

		return m_CoverageLoadPanel;
	}

	/**
	 * Creates a new swingworker object to load the panel.
	 */
	public void createLoader()
	{
		// Replaces any earlier worker; getLoader returns only the latest one.
		m_CoverageLoadLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	/**
	 * Returns a thread to load the panel.
	 * @return SwingWorker.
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
		// Throws ClassCastException for anything but a CoverageLoadPanel.
		m_CoverageLoadPanel = (CoverageLoadPanel)panel;
	}
	
	/**
	 * Returns the panel this class represents.
	 * @return Panel
	 */
	public CoverageLoadPanel getPanel()
	{
		return m_CoverageLoadPanel;
	}

	/**
	 * Shuts down the coverage load panel.
	 * @return True (to indicate it is safe to close)
	 */
	public boolean doQuit()
	{
		// Null until the panel has been built or set; closing is allowed either way.
		if(m_CoverageLoadPanel != null)
		{
			m_CoverageLoadPanel.quit();
		}
		return true;
	}
}
