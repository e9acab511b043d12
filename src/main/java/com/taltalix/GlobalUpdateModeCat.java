/*
 * Navigation mode for global update on the catalog side. createLoader must be called before
 * getLoader returns a SwingWorker, and that worker's construct builds the panel. Until a panel is
 * built or set, focus, refresh and quit do nothing.
 */
package com.taltalix;

public class GlobalUpdateModeCat extends GlobalUpdateModeImpl
{
	private globalupdatepanel m_ModePanel = null;
	private SwingWorker m_GlobalUpdateModeLoader;

	public GlobalUpdateModeCat()
	{
		super(OptionKey.GLOBAL_UPDATE_MODE_CAT, "Global &Update","Global &Update", 
                    		"Global Update Functions");
	}

	public Object buildPanel()
	{
		// The factory hands back one shared panel, so this mode and GlobalUpdateModeERM work on
		// the same instance.
		m_ModePanel = GlobalUpdateModePanelFactory.getInstance();
		m_ModePanel.setAuthorization();
		return m_ModePanel;
	}

	public void createLoader()
	{
		m_GlobalUpdateModeLoader = new SwingWorker()
			{
				public Object construct()
				{
					return buildPanel();
				}
			};
	}

	public SwingWorker getLoader()
	{
		return m_GlobalUpdateModeLoader;
	}

	public void setPanel(Object panel)
	{
		// The argument must be a globalupdatepanel, or the cast throws ClassCastException.
		m_ModePanel = (globalupdatepanel)panel;
	}

	public iiipanel getPanel()
	{
		return m_ModePanel;
	}

	public void requestFocus()
	{
		if ( m_ModePanel != null)
		   m_ModePanel.requestFocus();
	}

	public boolean hasSpecialOperation()
	{
		return true;
	}

	public void performSpecialOperation()
	{
		if ( m_ModePanel != null)
		   m_ModePanel.refreshRecTypes();
	}


	/**
	 * Quitting never blocks leaving the mode, because it returns true even when no panel exists.
	 */
	public boolean doQuit()
	{
		if ( m_ModePanel != null)
		    m_ModePanel.quit();

		return true;
	}
}
