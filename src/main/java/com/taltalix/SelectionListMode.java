/*
 * Plugs the selection-list mode into the main navigation by building an AddOrderPanel, setting its
 * authorization and starting it, then keeping it in m_ModePanel. The panel is built either
 * directly by buildPanel or by the background worker that createLoader prepares, or it is handed
 * in through setPanel. performSpecialOperation, doQuit and the login-update hook all act on that
 * stored panel, so a panel must exist before performSpecialOperation runs, since it does not check
 * for null.
 */
package com.taltalix;

public class SelectionListMode extends milmainpanel.NavModeImpl 
{
	private AddOrderPanel       m_ModePanel;
	private static final String NAME = "Selection List";
	public  static final String PANEL = "selection list panel";
	private SwingWorker         m_SelectionLoader;

	public SelectionListMode()
	{
		super(OptionKey.ADDORDER_MODE,  // Set option key.
			"Selec&tion List", "Selec&tion List", "Selection List"); // Set names.
	}

	public Object buildPanel()
	{
		m_ModePanel = new AddOrderPanel();
		m_ModePanel.setAuthorization();
		m_ModePanel.startPanel();
		return m_ModePanel;
	}

	public void createLoader()
	{
		// The worker only builds the panel when its construct runs, which calls buildPanel and so
		// replaces m_ModePanel.
		m_SelectionLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader()
	{
		return m_SelectionLoader;
	}

	public String getName()
	{
		return NAME; // This cannot be localized
	}

	public void setPanel(Object panel)
	{
		m_ModePanel = (AddOrderPanel) panel;
	}

	public AddOrderPanel getPanel()
	{
		return m_ModePanel;
	}

	public String getPanelName()
	{
		return PANEL;
	}

	public String toString()
	{
		return milstring.getInstance().getString("Selection List");
	}

	public boolean hasSpecialOperation()
	{
		return true;
	}

	public void performSpecialOperation()
	{
		AppContext.getAppContext().getMainPanel().m_Frame.setSearchPanel(
			m_ModePanel.getILSPanel().getBrowse().getBrowseSearchPanel());
		AppContext.getAppContext().setProgramMode("miladd");
		m_ModePanel.updateRecordTypes();
		m_ModePanel.setMode(1);
	}

	public boolean doQuit()
	{
		if (m_ModePanel != null)
		{
			m_ModePanel.quit(true);
		}    

		// Must apply mode entry options since they could have changed.
		AppContext appContext = AppContext.getAppContext();
		appContext.setProgramMode(appContext.getProgramMode());
		return true;    
	}

	public boolean hasLoginManagerUpdatedOperation()
	{
		return true;
	}

	public void performLoginManagerUpdatedOperation()
	{
		if (m_ModePanel != null)
		{
			m_ModePanel.updateOptions();
		}
	}
}
