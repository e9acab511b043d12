/*
 * Shows the list-building panel as a card in the main panel, using one shared instance. The panel
 * is built on the first successful enter and reused afterwards.
 */
package com.taltalix;

import com.taltalix.bool.boolmanager;

import java.util.HashSet;

/**
 * CreateListsMode
 */ 
public class CreateListsMode extends circmode
{
    private static circmode m_Instance;
    private boolmanager m_ModePanel;

    public static final String NAME = m_String.getString("Create Lists");
    
    private CreateListsMode(milcircpanel mainPanel)
    {
        m_MainPanel = mainPanel;
    }
    
    /**
     * Only the first call's main panel is kept. Later calls return the existing instance.
     */
    public static circmode getInstance(milcircpanel mainPanel)
    {
        if (m_Instance == null)
        {
            m_Instance =  new CreateListsMode(mainPanel);       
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
            m_ModePanel = new boolmanager();
            // The card key is whatever name the panel gives itself, and showCard below uses that
            // same name.
            m_MainPanel.addCard(m_ModePanel, m_ModePanel.getName());
        }
	    
        m_MainPanel.showCard(m_ModePanel.getName());
        m_ModePanel.requestFocus();
	    
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
	    
	    return true;
    }
	    
    /**
     * Calls the exit methods
     */
    public boolean exit()
    {
        // A refusal from the base class is returned as is. Otherwise exit succeeds.
        if (!super.exit())
        {
            return false;
        }
        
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
