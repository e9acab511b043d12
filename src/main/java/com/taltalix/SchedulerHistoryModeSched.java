/*
 * Scheduler-side job history mode. It shares the factory-built SchedulerHistoryPanel with the
 * admin variant, reapplies authorization on each build, and exposes a SwingWorker loader whose
 * construct method calls buildPanel. It does not override isAvailable, so it keeps the base class
 * answer of false.
 */
package com.taltalix;

import com.taltalix.scheduler.SchedulerHistoryPanel;

public class SchedulerHistoryModeSched
    extends SchedulerHistoryModeImpl
{
    private SchedulerHistoryPanel m_ModePanel = null;
	private SwingWorker m_SchedulerHistoryLoader;

    public SchedulerHistoryModeSched() 
    {
        // The action ID, the action name and the description all receive the same label.
        super(OptionKey.SCHED_HISTORY_MODE_SCHED, "&Job History Scheduler", "&Job History Scheduler", "&Job History Scheduler");        
    }

    public Object buildPanel()
    {
        m_ModePanel = SchedulerHistoryModePanelFactory.getInstance();
        m_ModePanel.setAuthorization();
        return m_ModePanel;
    }

    public void createLoader()
    {
        m_SchedulerHistoryLoader = new SwingWorker()
            {
                public Object construct()
                {
                    return buildPanel();
                }
            };
		return;        
	}

	public SwingWorker getLoader() 
	{
	    return m_SchedulerHistoryLoader;
	}
	
	public void setPanel(Object panel) 
	{
	    m_ModePanel = (SchedulerHistoryPanel)panel;        
	}

    public SchedulerHistoryPanel getPanel()
    {
        return m_ModePanel;
    }
    
	public boolean doQuit()
	{
	    if (m_ModePanel != null) 
	    {
	        m_ModePanel.exit();
        }
		return true;
	}
}
