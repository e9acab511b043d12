/*
 * Supplies the admin job history navigation mode, whose panel is the one shared
 * SchedulerHistoryPanel from SchedulerHistoryModePanelFactory. createLoader wraps buildPanel in a
 * SwingWorker's construct method, and getLoader returns null until createLoader has run. The mode
 * is offered only when SchedulerDatabase reports the scheduler as available.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.SchedulerHistoryPanel;

public class SchedulerHistoryModeAdmin
    extends SchedulerHistoryModeImpl
{
    private SchedulerHistoryPanel m_ModePanel = null;
	private SwingWorker m_SchedulerHistoryLoader;

    public SchedulerHistoryModeAdmin() 
    {
        super(OptionKey.SCHED_HISTORY_MODE_ADMIN, "&Job History Admin", "&Job History Admin", "&Job History Admin");       
    }

    public Object buildPanel()
    {
        m_ModePanel = SchedulerHistoryModePanelFactory.getInstance();
        // Authorization is applied on every build, even when the factory hands back a panel that
        // already exists.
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
	    // doQuit returns true whether or not a panel was built, so this mode never blocks
	    // quitting.
	    if (m_ModePanel != null) 
	    {
	        m_ModePanel.exit();
        }
		return true;
	}
	
	public boolean isAvailable()
	{
	    return SchedulerDatabase.isSchedulerAvailable(
	        ApplicationContext.Registry.lookup());
	}
	
}
