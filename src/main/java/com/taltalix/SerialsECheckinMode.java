/*
 * Plugs a serials e-check-in screen into the main panel's navigation as a mode. buildPanel creates
 * an ECheckinPanel, sets its authorization and an empty border, starts it and keeps it.
 * createLoader wraps buildPanel in a SwingWorker that getLoader hands out, and doQuit calls quit
 * on the kept panel if one exists.
 */
package com.taltalix;

import javax.swing.BorderFactory;

public class SerialsECheckinMode extends milmainpanel.NavModeImpl
{
	private ECheckinPanel m_ECheckinPanel;
	private static final String NAME = "Serials ECheckin";
		
	public static final String PANEL = "serials_echeckin_panel";
		
	private SwingWorker m_SerialsECheckinLoader;

	public SerialsECheckinMode()
	{
		super( OptionKey.ECHECKIN_MODE_SER, "EC&heckin", "Serials EC&heck-in", "Serials ECheck-in" );
	}

	@Override
	public Object buildPanel() 
	{
		m_ECheckinPanel = new ECheckinPanel();
		m_ECheckinPanel.setAuthorization();
		m_ECheckinPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,10));
		m_ECheckinPanel.startPanel();
		return m_ECheckinPanel;
	}

	public void createLoader() 
	{
		m_SerialsECheckinLoader = new SwingWorker() 
		{
			public Object construct() 
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader() 
	{
		return m_SerialsECheckinLoader;
	}

	public String getName() 
	{
		return NAME;
	}

	public void setPanel(Object panel) 
	{
		// The argument must be an ECheckinPanel, otherwise the cast throws ClassCastException.
		m_ECheckinPanel = (ECheckinPanel) panel;
	}

	/**
	 * Returns null until buildPanel or setPanel has supplied a panel.
	 */
	public ECheckinPanel getPanel() 
	{
		return m_ECheckinPanel;
	}

	public String getPanelName() 
	{
		return PANEL;
	}

	public boolean doQuit() 
	{
		// The null check is needed because neither buildPanel nor setPanel may have run before
		// quitting.
		if (m_ECheckinPanel != null)
			m_ECheckinPanel.quit();
		return true;
	}

	public String getActionID() 
	{
		return super.getActionID();
	}

	public String getActionName() 
	{
		return super.getActionName();
	}

	public String getDescription() 
	{
		return super.getDescription();
	}

	public OptionKey getOptionKey() 
	{
		return super.getOptionKey();
	}

	public String getParentMenu() 
	{
		return super.getParentMenu();
	}

	@Override
	public boolean isAvailable()
	{
		// The mode is offered only when has_ser_checkurl reads true.
		return EOFactory.getEOBoolean("has_ser_checkurl",false) ;
	}

	
	public boolean isEnabled() 
	{
		return super.isEnabled();
	}

	public void setParentMenu(String sMenu) 
	{
		super.setParentMenu(sMenu);
	}

	public String toString()
	{
		return milstring.getInstance().getString("Serials ECheckin");
	}

}
