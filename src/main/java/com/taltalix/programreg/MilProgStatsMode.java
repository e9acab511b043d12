package com.taltalix.programreg;

import com.taltalix.MilProgPanel;
import com.taltalix.iiipanel;
import com.taltalix.milmainpanel;
import com.taltalix.statistics.StatTopPanel;

public class MilProgStatsMode extends MilProgMode {
    private static MilProgStatsMode m_Instance;

    private StatTopPanel m_StatsPanel;

    /**
     * Every caller shares one instance, created on the first call. The main panel is replaced by
     * whichever caller came last.
     */
    public static MilProgStatsMode getInstance(milmainpanel mainPanel) {

        if(m_Instance == null) {
            m_Instance = new MilProgStatsMode();
        }

        // 
        // Each time we get an instance we pass in the current mainPanel. If a new one
        // is created the mainpanel will then always reference the last main panel that called
        // this mode.
        //
        if(m_Instance.m_MainPanel != mainPanel) {
            m_Instance.m_MainPanel = mainPanel;
        }
        return m_Instance;

    }

    /**
     * Return the display name of the mode.  This singleton method always returns "Statistics"
     *
     * @return The name -- "Statistics"
     */
    public String getDisplayName() {
        return "Statistics";
    }
    
    /**
     * Clear the mode.
     *
     */
    public void clear() { }

    /**
     * Refresh the mode.
     */
    public void refresh() { }

    public boolean enterPanel() {

        // The statistics panel is built, started and added as a card only on first entry. Later
        // entries only show it and give it focus.
        if(m_StatsPanel == null) {
            m_StatsPanel = new StatTopPanel(m_MainPanel.getTopLevelFrame());
            m_StatsPanel.startStatistics();

            m_StatsPanel.setName(getDisplayName());
            ((MilProgPanel)m_MainPanel).addCard(m_StatsPanel, m_StatsPanel.getName());
        }
            
        ((MilProgPanel)m_MainPanel).showCard(m_StatsPanel.getName());
        m_StatsPanel.requestFocus();
        
        return true;
    }

    public boolean exitPanel() {

        // The panel is kept after exit, so the next entry shows it again without calling
        // startStatistics.
        m_StatsPanel.exit();
        m_StatsPanel.quitMode();
        return true;
    }

    public iiipanel getPanel() {
        return m_StatsPanel;
    }
}
