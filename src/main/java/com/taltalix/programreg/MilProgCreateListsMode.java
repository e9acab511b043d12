/*
 * Provides one shared list-creation mode whose panel, a boolmanager, is built on first entry,
 * added as a card to the main panel and shown on each entry.
 */
package com.taltalix.programreg;

import com.taltalix.MilProgPanel;
import com.taltalix.bool.boolmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmainpanel;

public class MilProgCreateListsMode extends MilProgMode
{
    private static MilProgCreateListsMode m_Instance;
    private boolmanager m_CreateListsPanel;

    /**
     * Each call rebinds the shared instance to the panel passed in, so the most recent caller's
     * panel is the one later entries use.
     */
    public static MilProgCreateListsMode getInstance(final milmainpanel mainPanel)
    {
        if(m_Instance == null)
            m_Instance = new MilProgCreateListsMode();
        if(m_Instance.m_MainPanel != mainPanel)
            m_Instance.m_MainPanel = mainPanel;
        return m_Instance;
    }

    public String getDisplayName()
    {
        return "Create Lists";
    }

    public void clear(){}
    public void refresh(){}

    public boolean enterPanel()
    {
        // Built only once, so later entries reuse the same card, and getPanel returns null until
        // the first entry.
        if(m_CreateListsPanel == null)
        {
            m_CreateListsPanel = new boolmanager();
            ((MilProgPanel)m_MainPanel).addCard(m_CreateListsPanel, m_CreateListsPanel.getName());
        }
        ((MilProgPanel)m_MainPanel).showCard(m_CreateListsPanel.getName());
        m_CreateListsPanel.requestFocus();
        return true;
    }

    public boolean exitPanel(){return true;}

    public iiipanel getPanel()
    {
        return m_CreateListsPanel;
    }
}
