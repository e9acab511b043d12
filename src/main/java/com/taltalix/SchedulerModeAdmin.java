/*
 * Admin scheduler mode. buildPanel fetches the shared SchedulerPanel from
 * SchedulerModePanelFactory and applies authorization, and createLoader wraps that call in a
 * SwingWorker. doQuit calls exit on whichever panel was built or set. isAvailable is fixed to
 * false, so the mode is unavailable whatever the scheduler's state.
 */
package com.taltalix;

import com.taltalix.scheduler.SchedulerPanel;

public class SchedulerModeAdmin
    extends SchedulerModeImpl
{
    private SchedulerPanel m_ModePanel = null;
	private SwingWorker m_SchedulerLoader;

    public SchedulerModeAdmin() 
    {
        super(OptionKey.SCHEDULER_MODE_ADMIN, "&Scheduler Admin", "&Scheduler Admin", "&Scheduler Admin");       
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
	    // The cast throws ClassCastException for anything but a SchedulerPanel.
	    m_ModePanel = (SchedulerPanel)panel;        
	}

    public SchedulerPanel getPanel()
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
	
	public boolean isAvailable()
	{
	    // Hide Admin
        return false;
	}
	
}
