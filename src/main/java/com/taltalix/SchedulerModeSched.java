/*
 * Non-admin scheduler mode. It takes its panel from the shared SchedulerModePanelFactory instance,
 * reapplies authorization each time, and exposes a SwingWorker loader that calls buildPanel. With
 * no isAvailable override, it inherits false from the base class.
 */
package com.taltalix;

import com.taltalix.scheduler.SchedulerPanel;

public class SchedulerModeSched
    extends SchedulerModeImpl
{
    private SchedulerPanel m_ModePanel = null;
	private SwingWorker m_SchedulerLoader;

    public SchedulerModeSched() 
    {
        super(OptionKey.SCHEDULER_MODE_SCHED, "&Scheduler", "&Scheduler", "&Scheduler");        
    }

    public Object buildPanel()
    {
        m_ModePanel = SchedulerModePanelFactory.getInstance();
        m_ModePanel.setAuthorization();

        return m_ModePanel;
    }

    public void createLoader()
    {
        m_SchedulerLoader = new SwingWorker()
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
	    return m_SchedulerLoader;
	}
	
	public void setPanel(Object panel) 
	{
	    m_ModePanel = (SchedulerPanel)panel;        
	}

    public SchedulerPanel getPanel()
    {
        return m_ModePanel;
    }
    
	public boolean doQuit()
	{
	    // When no panel was ever built or set, exit is skipped and true is still returned, so
	    // quitting proceeds.
	    if (m_ModePanel != null) 
	    {
	        m_ModePanel.exit();
        }
		return true;
	}
}
