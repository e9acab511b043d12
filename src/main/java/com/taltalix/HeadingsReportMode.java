/*
 * Navigation mode for headings reports. The SwingWorker created by createLoader builds a new
 * HeadingsReportPanel, starts it and sets its authorization. Availability depends on two EO
 * settings, and quitting forwards to the panel when one exists.
 */
package com.taltalix;

import com.taltalix.headrpt.HeadingsReportPanel;

public class HeadingsReportMode
	extends milmainpanel.NavModeImpl
{
	private HeadingsReportPanel m_ModePanel;
	
	private static final String NAME = "Headings Reports";
	
	public static final String PANEL = "headings report panel";
	private SwingWorker m_HeadingsReportLoader;
	
	
	public
	HeadingsReportMode()
	{
		super(OptionKey.HEADINGS_RPT_MODE, "&Headings Reports","&Headings Rpts", "&Headings Reports");
	}
	
	
	public Object
	buildPanel()
	{
		// A fresh panel is created on each build, unlike the shared global update panel.
		m_ModePanel = new HeadingsReportPanel();
		m_ModePanel.startPanel();
		m_ModePanel.setAuthorization();
		
		return m_ModePanel;
	}
	
	public void
	createLoader()
	{
		m_HeadingsReportLoader = new SwingWorker() {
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
		return m_HeadingsReportLoader;
	}
	
	
	public String
	getName()
	{
		return NAME;
	}
	
	
	public void
	setPanel(Object panel)
	{
		// The argument must be a HeadingsReportPanel, or the cast throws ClassCastException.
		m_ModePanel = (HeadingsReportPanel)panel;
	}
	
	
	public HeadingsReportPanel
	getPanel()
	{
		return m_ModePanel;
	}
	
	
	public String
	getPanelName()
	{
		return PANEL;
	}

        // Use this to stop you from going in or use the Option Key
	public boolean isAvailable()
	{
		// Both conditions must hold: "has_cat" defaults to true, and "catmaint_mil_size" defaults
		// to 1000000 and must be above zero.
		return EOFactory.getEOBoolean("has_cat", true) &&
                        EOFactory.getEOInt("catmaint_mil_size", 1000000) > 0;
	}
        
	public String
	toString()
	{
		return  milstring.getInstance().getString(NAME);
	}
	
	public boolean doQuit()
	{
		// Passes true to the panel's quit; leaving the mode is still always allowed.
		if ( m_ModePanel != null)
		    m_ModePanel.quit(true);
			
		return true;
	}
}
