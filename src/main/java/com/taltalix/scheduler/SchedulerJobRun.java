package com.taltalix.scheduler;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * A run from a job.
 */
public class SchedulerJobRun
{

    private SchedulerDatabase m_database;
    private int m_nID;
    private int m_nJobID;
    private String m_sJobName;
    private Date m_started;
    private Date m_finished;
    private Status m_status;
    private String m_sExitStatus;
    private SchedulerJob m_job;

    /**
     * Construct a job-run.
     */
    SchedulerJobRun(SchedulerDatabase database, int ID, int jobID)
    {
        m_database = database;
        m_nID = ID;
        m_nJobID = jobID;
    }

    /**
     * Get the database for this job-run.
     */
    public SchedulerDatabase getDatabase()
    {
        return m_database;
    }

    /**
     * Get the unique identifier for this job-run.
     */
    public int getID()
    {
        return m_nID;
    }

    /**
     * Get the identifier for this job-run's job.
     */
    public int getJobID()
    {
        return m_nJobID;
    }

    /**
     * Get the job name.
     */
    public String getJobName()
    {
        return m_sJobName;
    }

    /**
     * Sets the job name.
     */
    public void setJobName(String jobName)
    {
        m_sJobName = jobName;
    }

    /**
     * Get the time at which this job was started.
     */
    public Date getStarted()
    {
        return m_started;
    }

    /**
     * Set the time at which this job was started.
     */
    public void setStarted(Date started)
    {
        m_started = started;
    }

    /**
     * Get the time at which this job was finished.
     */
    public Date getFinished()
    {
        return m_finished;
    }

    /**
     * Set the time at which this job was finished.
     */
    public void setFinished(Date finished)
    {
        m_finished = finished;
    }

    /**
     * Get the status of this job.
     *
     * @see Status
     */
    public Status getStatus()
    {
        return m_status;
    }

    /**
     * Set the status of this job.
     *
     * @see Status
     */
    public void setStatus(Status status)
    {
        m_status = status;
    }

    /**
     * Get the text task exit status.
     */
    public String getExitStatus()
    {
        return m_sExitStatus;
    }

    /**
     * Set the text exit status.
     */
    public void setExitStatus(String exitStatus)
    {
        m_sExitStatus = exitStatus;
    }

    /**
     * Get the job that created this job-run.
     */
    public synchronized SchedulerJob getJob() throws SchedulerDatabase.Exception
    {
        if (m_job == null)
            m_job = getDatabase().findJobByID(getJobID());
        return m_job;
    }

    /**
     * A status that represents the result of a job-run.
     */
    public static class Status
    {

        /**
         * This map must be declared before the Status constants. Static fields initialise in
         * textual order, and the constructor below adds each new instance to it.
         */
        private static final Map ALL_STATUSES = new Hashtable();

        private static final Status READY =
                new Status(0, "Ready");
        private static final Status RUNNING =
                new Status(1, "Running");
        private static final Status FINISHED =
                new Status(2, "Finished");
        private static final Status FAILED =
                new Status(3, "Failed");
        private static final Status UNKNOWN =
                new Status(4, "Unknown");
        private static final Status ALREADY_RUNNING =
                new Status(5, "Already Running");
        private static final Status LIMIT_REACHED =
                new Status(6, "Limit Reached");

        private int im_nID;
        private String im_sName;
        private String im_sDisplay;

        /**
         * Construct a status.
         */
        private Status(int statusID, String name)
        {
            im_nID = statusID;
            im_sName = name;
            ALL_STATUSES.put(new Integer(getID()), this);
        }

        /**
         * Lookup a {@link Status} by ID.
         */
        public static Status getStatus(int id)
        {
            Status status = (Status)ALL_STATUSES.get(new Integer(id));
            if (status == null)
            {
                StringBuffer buf = new StringBuffer();
                buf.append('<');
                buf.append(id);
                buf.append('>');
                status = new Status(id, buf.toString());
            }
            return status;
        }

        /**
         * Get this status's identifier.
         */
        private int getID()
        {
            return im_nID;
        }

        /**
         * Get the name of this status.
         */
        public String getName()
        {
            return im_sName;
        }

        /**
         * Get the translated display value of this status.
         */
        public String getDisplay()
        {
            // The translation is looked up once through the registry's context and cached, so
            // later changes to that context do not affect this status.
            if (im_sDisplay == null)
                im_sDisplay = StringsResource.Utils.translate(
                        ApplicationContext.Registry.lookup(), getName());
            return im_sDisplay;
        }

        /**
         * Get the display value.
         */
        public String toString()
        {
            return getDisplay();
        }

    }

    /**
     * A field on the job run
     */
    public static final Field JOB_NAME = new Field(0);
    public static final Field STARTED = new Field(1);
    public static final Field FINISHED = new Field(2);
    public static final Field STATUS = new Field(3);
    public static final Field EXIT_STATUS = new Field(4);

    /**
     * A field (attribute) of a job run.
     */
    public static class Field
    {

        /**
         * These IDs must match the numbers passed when the public Field constants are created, or
         * getValue returns the wrong attribute.
         */
        private static final int JOB_NAME_ID = 0;
        private static final int STARTED_ID = 1;
        private static final int FINISHED_ID = 2;
        private static final int STATUS_ID = 3;
        private static final int EXIT_STATUS_ID = 4;

        // private constructor, so the instances above are the only ones
        private int im_nID;

        private Field(int id)
        {
            im_nID = id;
        }

        /**
         * Get the unique identifier for this field.
         */
        private int getID()
        {
            return im_nID;
        }

    }

    /**
     * Get the value of a field based on the public constants above.
     */
    public Object getValue(Field field)
    {
        // A null field, or an ID with no case below, gives null.
        Object value = null;
        if (field != null)
        {
            switch (field.getID())
            {
                case Field.JOB_NAME_ID:
                    value = getJobName();
                    break;
                case Field.STARTED_ID:
                    value = getStarted();
                    break;
                case Field.FINISHED_ID:
                    value = getFinished();
                    break;
                case Field.STATUS_ID:
                    value = getStatus();
                    break;
                case Field.EXIT_STATUS_ID:
                    value = getExitStatus();
                    break;
                // no default (unless we get an unknown ID!)
            }
        }
        return value;
    }

}
