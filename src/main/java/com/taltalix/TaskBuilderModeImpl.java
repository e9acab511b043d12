package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.task.TaskBuilderPanel;

/**
 * A {@link milmainpanel.NavModeImpl} subclass to implement behavior of (Admin Level) Task
 * Builder mode.
 */
public abstract class TaskBuilderModeImpl extends milmainpanel.NavModeImpl
{

    /** the name of the panel in the main CardLayout */
    private static final String PANEL = "task builder impl panel";

    /** the name of ourself */
    private static final String NAME = "Task Builder";

    public TaskBuilderModeImpl( OptionKey key, String sActionID, String sActionName,
        String sDesc )
    {
        super( key, sActionID, sActionName, sDesc );
    }

    /* see NavModeImpl.buildPanel */
    @Override
    public abstract Object buildPanel();

    /* see NavModeImpl.createLoader */
    @Override
    public abstract void createLoader();

    /* see NavModeImpl.getLoader */
    @Override
    public abstract SwingWorker getLoader();

    /* see NavModeImpl.getName */
    @Override
    public String getName()
    {
        // The untranslated name is returned here; toString translates it through milstring for
        // display.
        return NAME;
    }

    /* see NavModeImpl.setPanel */
    @Override
    public abstract void setPanel( Object panel );

    /* see NavModeImpl.getPanel */
    @Override
    public abstract TaskBuilderPanel getPanel();

    /* see NavModeImpl.doQuit */
    @Override
    public abstract boolean doQuit();

    /* see NavModeImpl.getPanelName */
    @Override
    public String getPanelName()
    {
        // Shared by every subclass, so all task builder modes use the same card name.
        return PANEL;
    }

    /**
     * This method checks to see if the TaskBuilderMode is available for the
     * current user
     */
    @Override
    public boolean isAvailable()
    {
        // Availability comes from the scheduler database for the current application context, not
        // from the option key.
        return SchedulerDatabase.isTaskBuilderAvailable(
            ApplicationContext.Registry.lookup() );
    }

    // constructor and nav mode methods are specific to implementations

    @Override
    public String toString()
    {
        return milstring.getInstance().getString( NAME );
    }

}
