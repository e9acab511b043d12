package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.task.TaskBuilderPanel;

/**
 * Admin level Task Builder mode.
 */

public class TaskBuilderModeAdmin extends TaskBuilderModeImpl
{

    /** the panel that is to be shown for this mode */
    private TaskBuilderPanel m_ModePanel;

    /** object that loads the panel */
    private SwingWorker m_TaskBuilderLoader;

    /**
     * Reference of contained milcircmainpanel.
     */
    milcircmainpanel m_MainPanel;

    /**
     * Task builder admin mode constructor calls constructor for task builder
     */
    public TaskBuilderModeAdmin()
    {
        super(OptionKey.TASK_BUILDER_MODE_ADMIN,
                "Tas&k Builder Admin",
                "Tas&k Builder Admin",
               "Tas&k Builder Admin");

    } // End of constructor

    /* see NavModeImpl.buildPanel */
    @Override
    public Object buildPanel()
    {
        // The main panel supplies the scheduler database, so it must exist before buildPanel runs.
        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        m_ModePanel = TaskBuilderPanel.create( ApplicationContext.Registry.lookup(),
            m_MainPanel.getSchedulerDatabase() );
        m_ModePanel.setName( "TaskBuilderPanel" );
        m_ModePanel.startPanel();
       	m_ModePanel.setAuthorization();
        
        return m_ModePanel;
		
    } // End of buildPanel

    /* see NavModeImpl.createLoader */
    @Override
    public void createLoader()
    {
        // Only creates the worker. Starting it is left to whoever calls getLoader, and construct
        // just calls buildPanel.
        m_TaskBuilderLoader = new SwingWorker()
            {
                @Override
                public Object construct()
                {
                    return buildPanel();
                }
            };

    } // End of createLoader

    /* see NavModeImpl.getLoader */
    @Override
    public SwingWorker getLoader()
    {
        return m_TaskBuilderLoader;
    }

    /* see NavModeImpl.setPanel */
    @Override
    public void setPanel( Object panel )
    {
        // Casts, so anything other than a TaskBuilderPanel fails with ClassCastException.
        m_ModePanel = (TaskBuilderPanel)panel;
    }

    /* see NavModeImpl.getPanel */
    @Override
    public TaskBuilderPanel getPanel()
    {
        return m_ModePanel;
    }

    /* see NavModeImpl.doQuit */
    @Override
    public boolean doQuit()
    {
        // Exits the panel only if one was built. It always returns true, so leaving this mode is
        // never refused.
        if( m_ModePanel != null )
            m_ModePanel.exit();

        // indicate that the mode can be changed
        return true;

    } // End of doQuit

    /**
     * This method checks to see if the TaskBuilderMode is available for the current user
     */
    @Override
    public boolean isAvailable()
    {
        return SchedulerDatabase.isTaskBuilderAvailable(
        		ApplicationContext.Registry.lookup() );
    }

}
