package com.taltalix.programreg;

import com.taltalix.MilProgPanel;
import com.taltalix.iiipanel;
import com.taltalix.milmainpanel;
import com.taltalix.milrapidupdatepanel;

public class MilProgRapidUpMode extends MilProgMode
{
	/**
	 * One shared instance serves every caller, so its panel and main-panel binding persist between
	 * calls.
	 */
	private static MilProgRapidUpMode m_Instance;
	private milrapidupdatepanel m_RapidUpPanel;

	/**
	 * Creates the instance on first call; later calls rebind it to whichever main panel is passed
	 * in.
	 */
	public static MilProgRapidUpMode getInstance(milmainpanel mainPanel)
	{
		if(m_Instance == null)
				m_Instance = new MilProgRapidUpMode();

		if(m_Instance.m_MainPanel != mainPanel) 
				m_Instance.m_MainPanel = mainPanel;

		return m_Instance;
	}

	public String getDisplayName()
	{
		return "Rapid Update";
	}

	public void clear()
	{
	}

	public void refresh()
	{
	}

	public boolean enterPanel()
	{
		// The panel is built, started and added as a card only on first entry; later entries just
		// show it.
		if(m_RapidUpPanel==null)
		{
			m_RapidUpPanel = new milrapidupdatepanel(3);
			m_RapidUpPanel.setName("Rapid Update");
			m_RapidUpPanel.startPanel();
			((MilProgPanel)m_MainPanel).addCard(m_RapidUpPanel, m_RapidUpPanel.getName());
		}

		((MilProgPanel)m_MainPanel).showCard(m_RapidUpPanel.getName());
		m_RapidUpPanel.requestFocus();
		
		return true;
	}

	public boolean exitPanel()
	{
		return true;
	}

	public iiipanel getPanel()
	{
		// Returns null until enterPanel has run once.
		return m_RapidUpPanel;
	}
}
