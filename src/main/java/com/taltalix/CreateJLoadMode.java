/*
 * Shows the data exchange panel as a card in the main panel, using one shared instance. The first
 * successful enter builds the JLoad panel and wraps it in a panel that passes action setup and
 * removal on to it. It then adds that wrapper as a card keyed by the display name. Later enters
 * only reapply authorization and show the same card again.
 */
package com.taltalix;

import com.taltalix.jload.JLoadPanel;

import java.awt.BorderLayout;
import java.util.HashSet;

/**
 * Displays the data exchange (JLoad) panel.
 */ 
public class CreateJLoadMode extends circmode
{
    private static circmode m_Instance;
    JLoadPanel m_ModePanel;
    private iiipanel    m_iiipanel;
    
    private CreateJLoadMode(milcircpanel mainPanel)
    {
        m_MainPanel = mainPanel;
    }
    
    /**
     * Creates the single instance on the first call. Later calls return that instance and ignore
     * the panel passed in.
     */
    public static circmode getInstance(milcircpanel mainPanel)
    {
        if (m_Instance == null)
        {
            m_Instance =  new CreateJLoadMode(mainPanel);
        }
        
        return m_Instance;
    }
    
    
    
    public HashSet getPermissionsList()
	{
	    return null;
	}

	public String getDisplayName()
	{
	    return "Data Exchange";
	}	
    
    public boolean enter()
    {
        // If the base class refuses entry, nothing below runs and the header keeps its old mode.
        if (!super.enter())
        	return false;
	    
	    // set mode in the header
	    m_MainPanel.getModeLabel().setText(getDisplayName());
	    
	    if (m_ModePanel == null)
        {
            m_ModePanel = new JLoadPanel(m_MainPanel.getTopLevelFrame());
            m_ModePanel.startPanel();
	        // The name is set before addCard because the card is registered, and later shown,
	        // under this name.
	        m_ModePanel.setName(getDisplayName());

            // wrapper panel that forwards action setup to the mode panel
            m_iiipanel = (new iiipanel(new BorderLayout()) {
                public void setupActions(iiiactionmanager actionMgr) {
                    m_ModePanel.setupActions(actionMgr);
                }
                public void removeActions(iiiactionmanager actionMgr) {
                    m_ModePanel.removeActions(actionMgr);
                }
            });
	        m_iiipanel.add(m_ModePanel, BorderLayout.CENTER);
	        
            m_MainPanel.addCard(m_iiipanel, m_ModePanel.getName());
        }
	    
	    // Runs on every entry, not only the first, so authorization is applied afresh each time.
	    m_ModePanel.setAuthorization();
        m_MainPanel.showCard(m_ModePanel.getName());
        m_ModePanel.requestFocus();
	    
        m_MainPanel.revalidate();
        m_MainPanel.repaint();
	    
	    return true;
    }
	    
    public boolean exit()
    {
		return true;
    }
    
	public void clear() {}   
	        
	public void refresh() 
	{
	}
	
	/**
	 * Null until enter has built the wrapper.
	 */
	public iiipanel getPanel()
	{
	    return m_iiipanel;
	}
}
