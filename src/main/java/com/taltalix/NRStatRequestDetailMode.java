/*
 * Runs the Request Detail navigation mode. buildPanel creates, authorizes and starts an
 * NRStatPanel and keeps it in m_ModePanel, either when called directly or when the worker from
 * createLoader runs it. setPanel lets a caller install a panel built elsewhere, and the
 * initialization test and doQuit then act on whichever panel is held.
 */
package com.taltalix;

import com.taltalix.nr.stat.NRStatPanel;

/**
 * The non-returnables request detail mode.
 */
public class NRStatRequestDetailMode extends NRModeImpl
{
	private static final String NAME = "Request Detail";
	private static final String PANEL = "nr stat request panel";
	private transient NRStatPanel m_ModePanel;
	private transient SwingWorker m_NRStatRequestLoader;
	
	public NRStatRequestDetailMode()
	{
		super(OptionKey.NONRETURN_REQUEST_STAT_MODE, "&Request Detail", "&Request Detail", NAME);
	}

	public Object buildPanel()
	{
		m_ModePanel = new NRStatPanel();
		m_ModePanel.setAuthorization();
		m_ModePanel.startPanel();
		return m_ModePanel;
	}
	
	public void createLoader()
	{
		m_NRStatRequestLoader = new SwingWorker()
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
		return m_NRStatRequestLoader;
	}
	
	public void setPanel(Object panel)
	{
		m_ModePanel = (NRStatPanel)panel;
	}
	
	public NRStatPanel getPanel()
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
	
	public boolean performSpecialInitializationTest()
	{
		boolean rt = false;
		if(super.performSpecialInitializationTest())
		{
			// Needs a panel from buildPanel or setPanel first, because getPanel is dereferenced
			// here; the request is refreshed before the warning check runs.
			getPanel().updateRequest();
			rt = checkWarning(false);
		}
		
		return rt;
	}

	
	public boolean doQuit()
	{
		if(m_ModePanel != null)
			m_ModePanel.quit();
		return true;
	}
}
