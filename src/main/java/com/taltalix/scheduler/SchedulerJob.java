package com.taltalix.scheduler;

import com.taltalix.connect.ApplicationContext;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * A job that is run by the scheduler service.
 */
public class SchedulerJob implements SchedulerContext.Subscriber
{

    /**
     * Unsaved jobs get IDs -1, -2, -3 and so on. Any negative ID marks a job as new, and save()
     * replaces it with the database ID.
     */
    private static int NEW_ID = -1;

    private SchedulerDatabase m_database;
    private int m_nID;
    private JobGroup m_group;
    private String m_sName;
    private String m_sEnviron;
    private String m_sCommand;
    private String m_sUsername;
    private JobSchedule m_schedule;
    private boolean m_bRepeats;
    private boolean m_bProtected;
    private boolean m_bActive;
    private String m_sComment;
    private boolean m_bBrief;
    private boolean m_bLocked;
    private SchedulerContext m_context;
    private EventListenerList m_listenerList;

    /**
     * Construct a new SchedulerJob.
     *
     * @param database the database that this job is loaded from.
     * @param id the unique identifier for the job.
     * @param group the group that this job runs from.
     */
    SchedulerJob(SchedulerDatabase database, int id, JobGroup group)
    {
        m_database = database;
        m_nID = id;
        m_group = group;
        m_bBrief = true;
        // A new job is locked from the start. It exists only on this client, so lock() returns
        // true at once and unlock() never calls the database for it.
        m_bLocked = isNew();
        setRepeats(true);
    }

    /**
     * Create a job that hasn't been saved yet.
     */
    static SchedulerJob create(SchedulerDatabase database, JobGroup group)
    {
        SchedulerJob newJob = new SchedulerJob(database, getNextNewID(), group);
        newJob.setActive(true);
        return newJob;
    }

    /**
     * Factory method to create a copy of an existing SchedulerJob.
     */
    static SchedulerJob createCopy(SchedulerJob copyFrom)
    {
        // copy from a brief job, ensure that full data is loaded:
        try
        {
            copyFrom.load();
        }
        catch (SchedulerDatabase.Exception e)
        {
            // just use brief data instead
        }
        // The copy gets a fresh negative ID, is active and repeating, and is not protected,
        // whatever the source's flags are.
        SchedulerJob copy = create(copyFrom.getDatabase(), copyFrom.getGroup());
        copy.setName(copyFrom.getName());
        copy.setEnvironment(copyFrom.getEnvironment());
        copy.setCommand(copyFrom.getCommand());
        copy.setUsername(copyFrom.getUsername());
        copy.setSchedule(JobSchedule.createCopy(copyFrom.getSchedule()));
        copy.setComment(copyFrom.getComment());
        return copy;
    }

    /**
     * Synchronized so concurrent create calls never receive the same negative ID.
     */
    private static synchronized int getNextNewID()
    {
        return NEW_ID--;
    }

    /**
     * Get the database that the job is loaded from.
     */
    public SchedulerDatabase getDatabase()
    {
        return m_database;
    }

    /**
     * Get the job database identifier.
     */
    public int getID()
    {
        return m_nID;
    }

    /**
     * Return true if this is a new job.
     */
    public boolean isNew()
    {
        return (getID() < 0);
    }

    /**
     * Get the group that this job belongs to.
     */
    public JobGroup getGroup()
    {
        return m_group;
    }

    /**
     * Get this job's type.
     */
    public JobType getType()
    {
        return getGroup().getType();
    }

    /**
     * Get the job name.
     */
    public String getName()
    {
        return m_sName;
    }

    /**
     * Set the job name.
     */
    public void setName(String name)
    {
        m_sName = name;
    }

    /**
     * Get the job environment.
     *
     * @return environment identifier or null.
     */
    public String getEnvironment()
    {
        return m_sEnviron;
    }

    /**
     * Set the job environment.
     *
     * @param environment environment identifier or null.
     */
    void setEnvironment(String environment)
    {
        m_sEnviron = environment;
    }

    /**
     * Get the environment name.
     *
     * @return environment name or <code>null</code>.
     */
    public String getEnvironmentName()
    {
        return getDatabase().getLocalContextName(getEnvironment());
    }

    /**
     * Get the job command.
     *
     * @return the command to run.
     */
    public String getCommand()
    {
        return m_sCommand;
    }

    /**
     * Set the job command.
     *
     * @param command new value for job command.
     */
    void setCommand(String command)
    {
        m_sCommand = command;
    }

    /**
     * Get the user that this job should run as.
     */
    public String getUsername()
    {
        return m_sUsername;
    }

    /**
     * Set the user that this job should run as.
     */
    void setUsername(String username)
    {
        m_sUsername = username;
    }

    /**
     * Get the schedule of this job.
     */
    private JobSchedule getSchedule()
    {
        // Created lazily, so getFrequency and createSchedule never see a null schedule, even after
        // setSchedule(null).
        if (m_schedule == null)
            m_schedule = new JobSchedule();
        return m_schedule;
    }

    /**
     * Set the job schedule.
     */
    void setSchedule(JobSchedule schedule)
    {
        m_schedule = schedule;
    }

    /**
     * Get the job frequency as a display string.
     */
    public String getFrequency()
    {
        return JobSchedule.describeFrequency(getSchedule(), getDatabase().getContext());
    }

    /**
     * Create a copy of the schedule for this job.
     */
    public JobSchedule createSchedule()
    {
        return getSchedule().copy();
    }

    /**
     * Returns true if this job repeats on its schedule.
     */
    public boolean isRepeats()
    {
        return m_bRepeats;
    }

    /**
     * Set whether this job repeats on its schedule or not.
     */
    void setRepeats(boolean repeats)
    {
        m_bRepeats = repeats;
    }

    /**
     * Returns true if this job protected so it can't be changed.
     */
    public boolean isProtected()
    {
        return m_bProtected;
    }

    /**
     * Set whether this job is protected from editing.
     */
    void setProtected(boolean protect)
    {
        m_bProtected = protect;
    }

    /**
     * Returns true if this job is active.
     */
    public boolean isActive()
    {
        return m_bActive;
    }

    /**
     * Set whether this job is active.
     */
    void setActive(boolean active)
    {
        m_bActive = active;
    }

    /**
     * Get the comments descibing the job.
     */
    public String getComment()
    {
        return m_sComment;
    }

    /**
     * Set the comments describing the job.
     */
    public void setComment(String comment)
    {
        m_sComment = comment;
    }

    /**
     * Reload properties from the database.
     */
    void load() throws SchedulerDatabase.Exception
    {
        load(false);
    }

    /**
     * Reload properties from the database.
     */
    void load(boolean loadIfBrief) throws SchedulerDatabase.Exception
    {
        // A new job has no database row, so loading it does nothing and no jobLoaded event fires.
        if (isNew())
            return;
        getDatabase().loadJob(this);

        fireJobLoaded();
    }

    /**
     * Save this job to the database.
     */
    void save() throws SchedulerDatabase.Exception
    {
        // After createJob the ID is non-negative, so a second save updates the row rather than
        // creating another.
        if (isNew())
        {
            // create the new job
            m_nID = getDatabase().createJob(this);
            fireJobCreated();
        }
        else
        {
            // update existing job
            getDatabase().updateJob(this);
            fireJobUpdated();
        }
    }

    /**
     * Mark this job as active.
     *
     * @return true if activation was successful.
     */
    boolean markActive() throws SchedulerDatabase.Exception
    {
        getDatabase().markJobActive(this, true);
        fireJobUpdated();
        // This reads the local flag, so the result reflects whatever markJobActive left in it.
        return isActive();
    }

    /**
     * Mark this job as inactive.
     *
     * @return true if deactivation was successful.
     */
    boolean markInactive()
    {
        getDatabase().markJobActive(this, false);
        fireJobUpdated();
        // This returns the local flag too, inverted, so true means the job reads as inactive after
        // the call.
        return !isActive();
    }

    /**
     * Save the schedule of this job.
     */
    void saveSchedule(JobSchedule schedule) throws SchedulerDatabase.Exception
    {
        getDatabase().updateSchedule(this, schedule);
        fireJobUpdated();
    }

    /**
     * Delete this job from the database.
     */
    void delete() throws SchedulerDatabase.Exception
    {
        // Deleting an unsaved job does nothing and fires no jobDeleted event.
        if (isNew())
            return;
        getDatabase().deleteJob(this);
        fireJobDeleted();
    }

    /**
     * Lock the job so that another user can't modify it.
     */
    synchronized boolean lock() throws SchedulerDatabase.Exception
    {
        // A lock already held is not requested from the database again.
        if (m_bLocked)
            return true;
        if (getDatabase().lockJob(this))
            m_bLocked = true;
        return isLocked();
    }

    /**
     * Unlock the job so that other users can modify it.
     */
    synchronized boolean unlock() throws SchedulerDatabase.Exception
    {
        // Both lock methods return the lock state after the call, so true here means still locked.
        // A new job returns true and stays locked.
        if (isNew())
            return true;
        if (getDatabase().unlockJob(this))
            m_bLocked = false;
        return isLocked();
    }

    /**
     * Returns whether this job is locked or not.
     */
    synchronized boolean isLocked()
    {
        return m_bLocked;
    }

    /**
     * Get the {@link SchedulerContext} for this scheduler job.
     */
    public SchedulerContext getContext()
    {
        return m_context;
    }

    /**
     * Set the {@link SchedulerContext} of this scheduler job.
     */
    public void setContext(SchedulerContext context)
    {
        m_context = context;
    }

    /**
     * Get the {@link ApplicationContext} of this job.
     */
    public ApplicationContext getApplicationContext()
    {
        SchedulerContext jobContext = getContext();
        // Null when no SchedulerContext has been set.
        return (jobContext != null ? jobContext.getApplicationContext() : null);
    }

    /**
     * Allow the job context to prepare client-side caching of job information.
     */
    void installContext(SchedulerContext context)
    {
        context.add(this);
    }

    /**
     * Allow the job context to clear client-side caches.
     */
    void uninstallContext()
    {
        SchedulerContext context = getContext();
        if (context != null)
            context.remove(this);
    }

    /**
     * A listener for job events.
     */
    static interface Listener extends EventListener
    {
        void jobLoaded(SchedulerJob job);

        void jobCreated(SchedulerJob job);

        void jobUpdated(SchedulerJob job);

        void jobDeleted(SchedulerJob job);
    }

    /**
     * A default implementation of {@link Listener}.
     */
    static class Adapter implements Listener
    {
        public void jobLoaded(SchedulerJob job) { }

        public void jobCreated(SchedulerJob job) { }

        public void jobUpdated(SchedulerJob job) { }

        public void jobDeleted(SchedulerJob job) { }
    }

    /**
     * Add a listener for job events.
     */
    public synchronized void addJobListener(Listener listener)
    {
        // The list is created only when the first listener is added, so each fire method returns
        // early while it is null.
        if (m_listenerList == null)
            m_listenerList = new EventListenerList();
        m_listenerList.add(Listener.class, listener);
    }

    /**
     * Remove a listener for job events.
     */
    public void removeJobListener(Listener listener)
    {
        if (m_listenerList != null)
            m_listenerList.remove(Listener.class, listener);
    }

    /**
     * Fire a job-loaded message.
     */
    protected void fireJobLoaded()
    {
        if (m_listenerList == null)
            return;
        Object[] listeners = m_listenerList.getListenerList();
        // The listener array holds class and listener pairs. Walking it backwards in steps of two
        // notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == Listener.class)
                ((Listener)listeners[i + 1]).jobLoaded(this);
        }
    }

    /**
     * Fire a job-created message.
     */
    protected void fireJobCreated()
    {
        if (m_listenerList == null)
            return;
        Object[] listeners = m_listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == Listener.class)
                ((Listener)listeners[i + 1]).jobCreated(this);
        }
    }

    /**
     * Fire a job-updated message.
     */
    protected void fireJobUpdated()
    {
        if (m_listenerList == null)
            return;
        Object[] listeners = m_listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == Listener.class)
                ((Listener)listeners[i + 1]).jobUpdated(this);
        }
    }

    /**
     * Fire a job-deleted message.
     */
    protected void fireJobDeleted()
    {
        if (m_listenerList == null)
            return;
        Object[] listeners = m_listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == Listener.class)
                ((Listener)listeners[i + 1]).jobDeleted(this);
        }
    }

}
