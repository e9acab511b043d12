/*
 * Shows the statistics panel as a card in the main panel, using one shared instance. The first
 * successful enter creates the panel, starts it, names it after the mode and adds it as a card.
 * Later entries show that card again. Exit tells the panel to exit and then to quit.
 */
package com.taltalix;

import com.taltalix.statistics.StatTopPanel;

import java.util.HashSet;

/**
 * CreateStatisticsMode
 */ 
public class CreateStatisticsMode extends circmode
{
    private static circmode m_Instance;
    private StatTopPanel m_ModePanel;

    public static final String NAME = m_String.getString("Statistics");
    
    private CreateStatisticsMode(milcircpanel mainPanel)
    {
        m_MainPanel = mainPanel;
    }
    
    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static circmode getInstance(milcircpanel mainPanel)
    {
        if (m_Instance == null)
        {
            m_Instance =  new CreateStatisticsMode(mainPanel);
        }
        
        return m_Instance;
    }
    
    
    
    public HashSet getPermissionsList()
	{
	    return null;
	}

	public String getDisplayName()
	{
	    return NAME;
	}	
    
    public boolean enter()
    {
        if (!super.enter())
        	return false;
	    
	    // set mode in the header
	    m_MainPanel.getModeLabel().setText(getDisplayName());
	    
	    if (m_ModePanel == null)
        {
            m_ModePanel = new StatTopPanel(m_MainPanel.getTopLevelFrame());
            // Started only once, when the panel is created. Later entries just show the existing
            // card.
            m_ModePanel.startStatistics();
	        m_ModePanel.setName(getDisplayName());
	        
            // The card is added under the display name set just above, which showCard uses to find
            // it.
            m_MainPanel.addCard(m_ModePanel, m_ModePanel.getName());
        }
	    
        m_MainPanel.showCard(m_ModePanel.getName());
        m_ModePanel.requestFocus();
	    
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
	    
	    return true;
    }
	    
    /**
     * Calls the exit methods of the statistics panel
     */
    public boolean exit()
    {
        // Exit is called on the panel before quitMode, and the mode always reports success.
        m_ModePanel.exit();
    	m_ModePanel.quitMode();
		return true;
    }
    
	public void clear() {}   
	        
	public void refresh() 
	{
	}
	
	/**
	 * Null until the first successful enter.
	 */
	public iiipanel getPanel()
	{
	    return m_ModePanel;
	}
}
