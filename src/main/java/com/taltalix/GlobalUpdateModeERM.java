/*
 * ERM variant of the global update mode. It builds the same shared panel as GlobalUpdateModeCat
 * through the factory and follows the same loader flow. It differs in its action labels, its
 * reported name and its availability check.
 */
package com.taltalix;

public class GlobalUpdateModeERM extends GlobalUpdateModeImpl
{
	private globalupdatepanel m_ModePanel = null;
	private SwingWorker m_GlobalUpdateModeLoader;
	
	/**
	 * Returned by getName in place of the base class's "Global Update". toString still shows the
	 * base class's localized name.
	 */
	private static final String NAME = "Global Update ERM";

	public GlobalUpdateModeERM()
	{
		super(OptionKey.GLOBAL_UPDATE_MODE_ERM, "Global &Update ERM","Global &Update ERM", 
							"Global Update Functions");
	}

	public Object buildPanel()
	{
		// Same instance the Cat mode receives, so authorization is set again on a shared panel.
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

       // Use this to stop you from going in or use the Option Key
	public boolean isAvailable()
	{
		// The mode is offered only while the "has_cat" EO flag is true, with true as the default
		// passed to EOFactory.
		return EOFactory.getEOBoolean("has_cat", true);
	}

	public boolean doQuit()
	{
		// Always returns true, so leaving the mode is never refused.
		if ( m_ModePanel != null)
			m_ModePanel.quit();

		return true;
	}

	@Override
	public String getName() 
	{
		return NAME;
	}

}
