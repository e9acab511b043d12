/*
 * Runs the View Requests navigation mode around an NRViewRequestPanel. buildPanel creates,
 * authorizes and starts the panel and stores it, either when called directly or through the worker
 * made by createLoader, and setPanel accepts a panel built elsewhere. On initialization it loads
 * the request tables with a progress display before checking for warnings. doQuit quits the held
 * panel only if one exists and reports true either way.
 */
package com.taltalix;

import com.taltalix.nr.page.NRPageRequestsPanel;
import com.taltalix.nr.view.NRViewRequestPanel;

/**
 * This class implements the AppMode interface to maintain the view request mode.
 */
public class NRViewMode extends NRModeImpl
{
    private static final String NAME = "View Requests";
	private static final String PANEL = "nr view mode panel";
    private transient NRViewRequestPanel m_ModePanel;           // We assume only one panel per mode.
    private transient SwingWorker m_NRViewLoader;

    public NRViewMode()
    {
		super(OptionKey.NONRETURN_VIEW_MODE, "Vie&w Requests", "Vie&w Requests", NAME);
    }

    public Object buildPanel()
    {
       m_ModePanel = new NRViewRequestPanel();
       m_ModePanel.setAuthorization();
       m_ModePanel.startPanel();
       return m_ModePanel;
    }

	public void createLoader()
	{
		m_NRViewLoader = new SwingWorker()
		{
			@Override
            public Object construct()
			{
				return buildPanel();
			}
		};
	}
	
	public SwingWorker getLoader()
	{
		return m_NRViewLoader;
	}
	
	public void setPanel(Object panel)
	{
		m_ModePanel = (NRViewRequestPanel)panel;
	}
	
	public NRViewRequestPanel getPanel()
    {
        return m_ModePanel;
    }

	public String getName()
    {
    	return NAME;
    }
	
	public String getPanelName()
    {
    	return PANEL;
    }
	
	public String toString()
    {
    	return milstring.getInstance().getString(NAME);
    }
	
	public boolean doQuit()
	{
		if(m_ModePanel != null)
			m_ModePanel.quit();
		return true;
	}
	
	public boolean performSpecialInitializationTest()
	{
		boolean rt = false;
		// When the base test passes, the held panel supplies only the top-level frame for the
		// progress display, and a fresh NRPageRequestsPanel is handed to the table load; the held
		// panel must already exist here.
		if(super.performSpecialInitializationTest())
		{
			//try to load the tables now
			NRPageRequestsPanel.loadTableShowProgress(getPanel().getTopLevelFrame(), new NRPageRequestsPanel());
			rt = checkWarning(false);
		}
		
		return rt;
	}
}
