/*
 * Administrator navigation mode for statistics, offered only when the has_milstat option is true.
 * createLoader must run before getLoader returns a worker, and that worker's construct builds and
 * starts a StatTopPanel through buildPanel. setPanel and getPanel hold the panel, and doQuit shuts
 * statistics down and exits the panel if one was built.
 */
package com.taltalix;

import com.taltalix.statistics.StatTopPanel;

public class StatisticsModeAdmin extends StatisticsModeImpl
{
    private StatTopPanel m_StatisticsPanel = null;
	private SwingWorker m_StatisticsLoader;
	public final static String PANEL = "statistics panel admin";

    public StatisticsModeAdmin()
	{
		super(OptionKey.STATISTICS_MODE_ADMIN, "S&tatistics","S&tatistics","Statistics");
	}

    public Object buildPanel()
    { 
        // Each build replaces any earlier panel, and the field is assigned before the panel is
        // started.
        m_StatisticsPanel = new StatTopPanel(null);
        m_StatisticsPanel.startStatistics();
        m_StatisticsPanel.startPanel(); 
        m_StatisticsPanel.setAuthorization();
        return m_StatisticsPanel;
    }

    public void createLoader()
    {
        m_StatisticsLoader = new SwingWorker() 
            {  
                public Object construct() 
                { 
                    return buildPanel();
                } 
            };
    }

    public SwingWorker getLoader()
    { return m_StatisticsLoader; }

    /**
     * Anything other than a StatTopPanel fails the cast here.
     */
    public void setPanel(Object panel)
    { m_StatisticsPanel = (StatTopPanel) panel; }

    public StatTopPanel getPanel()
    { return m_StatisticsPanel; }
    
    public String getPanelName()
    { return PANEL; }
 
    public boolean doQuit() 
    { 
        // The panel is null when it was never built. Quitting is never refused, since the method
        // always returns true.
        if (m_StatisticsPanel != null)
        {
            m_StatisticsPanel.doStatisticsShutdown();
            m_StatisticsPanel.exit();
        }        
        return true;
    }

	public boolean isAvailable()
	{ return EOFactory.getEOBoolean("has_milstat",false); }
}
