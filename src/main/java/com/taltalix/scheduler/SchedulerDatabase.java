package com.taltalix.scheduler;

import com.taltalix.AppContext;
import com.taltalix.MySQLConnect;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.iiiloader;
import com.taltalix.scheduler.task.SchedulerTask;
import com.taltalix.scheduler.task.TaskType;
import com.taltalix.scheduler.task.profile.PlainProfileEditor;
import com.taltalix.scheduler.task.profile.TaskProfileEditor;
import com.taltalix.user;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

/**
 * The only constructor is private, so instances come from create or createLimited; each instance
 * holds one JDBC connection, one idle timer and its caches until close is called.
 */
public class SchedulerDatabase
{
	// SQL database name
	private static final String DATABASE_NAME = "jobdb";

	/**
	 * Application context whose getContextID value is written into lockpid columns and whose
	 * database name and accounting unit findContext compares against.
	 */
	private ApplicationContext m_context;
	/**
	 * This field and the next two are filled on first use by getJobTypes, getJobGroups and
	 * getTaskTypes and then kept for the life of this object; nothing in this class reloads them,
	 * so rows added later to app, grp or task_type are not seen.
	 */
	private List m_jobTypes;
	private List m_jobGroups;
	private List m_taskTypes;
	/**
	 * Profile schema text keyed by schema name, filled by getProfileSchema from server responses.
	 */
	private Map m_schemas;
	private Map m_localContexts;
	/**
	 * Single shared connection; createStatement and setTaskTypeEmailInfo replace it with a new one
	 * when the idle timer has closed it.
	 */
	private Connection m_conn;
	/**
	 * Prepared statement reused across setTaskTypeEmailInfo calls; it belongs to the connection
	 * that prepared it, so it is dropped whenever m_conn is closed or replaced.
	 */
	private PreparedStatement  m_setTaskTypeEmailStmt;

	/**
	 * Idle time before the connection is closed: 3,600,000 ms, which is one hour.
	 */
	private static int TIMEOUT_IN_MILLIS = 3600000;
	/**
	 * Swing timer that runs Timeout once after the idle time; createStatement stops it and
	 * closeStatement restarts it, so the hour counts from the last finished statement.
	 */
	private Timer m_timer;

	/**
	 * true if you can use any of the scheduler interfaces
	 */
	public static boolean isSchedulerAvailable (ApplicationContext context)
	{
		// Returns false for every context, so create throws its exception before any connection is
		// opened.
		return false;
	}

	/**
	 * true if you can use only task builder interfaces
	 */
	public static boolean isTaskBuilderAvailable (ApplicationContext context)
	{
		// Likewise false for every context, so createLimited throws as well.
		return false;
	}

	private SchedulerDatabase (ApplicationContext context, Connection conn)
	{
		m_context = context;
		m_conn = conn;
		// The timer is created here but not started; the first closeStatement starts it through
		// restart, and setRepeats(false) makes each start fire at most once.
		m_timer = new Timer (TIMEOUT_IN_MILLIS, new Timeout ());
		m_timer.setRepeats (false);
		m_schemas = new Hashtable ();
	}

	/**
	 * Create a full access scheduler database
	 */
	public static SchedulerDatabase create (ApplicationContext context)
		throws Exception
	{
		// The availability check runs before createConnection, so a refused caller never opens a
		// database connection.
		if (!SchedulerDatabase.isSchedulerAvailable (context)) {
			throw new Exception ("Scheduler is not available!");
		}

		return new SchedulerDatabase (context, SchedulerDatabase.createConnection ());
	}

	/**
	 * Create a task builder only scheduler database
	 */
	public static SchedulerDatabase createLimited (ApplicationContext context)
		throws Exception
	{
		if (!SchedulerDatabase.isTaskBuilderAvailable (context)) {
			throw new Exception ("Scheduler is not available!");
		}

		// Same connection setup as create; only the availability check differs.
		return new SchedulerDatabase (context, SchedulerDatabase.createConnection ());
	}

	public ApplicationContext getContext ()
	{
		return m_context;
	}

	public void close ()
		throws Exception
	{
		// Stopping the timer first keeps Timeout from firing later against the connection being
		// closed here.
		m_timer.stop ();
		try {
			m_conn.close ();
		} catch (SQLException e) {
			throw new Exception ("Error closing database", e);
		}
		// Also clears every scheduler context held in the registry, so contexts handed out by
		// findContext are not found again after this database closes.
		SchedulerContext.Registry.unregisterAll ();
	}


	/*** Job Types ***/


	/**
	 * Get list of job types
	 * @return list of JobType
	 */
	public synchronized List getJobTypes ()
		throws Exception
	{
		// Loaded once; later calls return the same list object, so a caller that modifies it
		// changes the cache for every other caller.
		if (m_jobTypes == null) {
			m_jobTypes = findJobTypes ();
		}
		return m_jobTypes;
	}

	/**
	 * Search database for list of job types
	 * @return list of JobType
	 */
	private List findJobTypes ()
		throws Exception
	{
		Statement stmt = createStatement ();
		List jobTypes = new ArrayList ();
		ResultSet rset = null;

		try {
			// Each app row becomes a JobType with its id, name and the class name in
			// command_editor, which createCommandEditor later loads by reflection.
			rset = stmt.executeQuery ("SELECT * FROM app");
			while (rset.next ()) {
				JobType jobType = new JobType (
					rset.getInt("id"), rset.getString("name"));
				jobType.setCommandEditor (rset.getString ("command_editor"));
				jobTypes.add (jobType);
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving job types", e);
		} finally {
			// A failure while closing the result set is only printed, so it cannot replace the
			// original error or the result.
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		// Handing the statement back restarts the idle timer.
		closeStatement (stmt);

		return jobTypes;
	}

	/**
	 * Look up job type with given ID
	 * @param id job type ID
	 * @return JobType with given ID or null if not found
	 */
	public JobType getJobTypeByID (int id)
		throws Exception
	{
		JobType type = null;
		List jobTypes = getJobTypes ();
		int cnt = jobTypes.size ();
		// Linear scan of the cached list; the first match wins and null is returned when no type
		// has the ID.
		for (int i=0; i<cnt; i++) {
			JobType t = (JobType)jobTypes.get (i);
			if (t.getID () == id) {
				type = t;
				break;
			}
		}
		return type;
	}

	/* Job Groups */

	/**
	 * Get list of job groups
	 * @param type if not null, job type for job groups
	 * @param unlimited false to leave out unlimited groups
	 * @return List of JobGroup matching arguments
	 */
	public synchronized List getJobGroups (JobType type, boolean unlimited)
		throws Exception
	{
		if (m_jobGroups == null) {
			m_jobGroups = findJobGroups ();
		}
		// With no filter the cached list itself is returned; any other combination builds a new
		// list, so only the unfiltered call shares the cache.
		if (type == null && unlimited) {
			return m_jobGroups;
		}
		List groups = new ArrayList (m_jobGroups.size ());
		for (Iterator i = m_jobGroups.iterator (); i.hasNext (); ) {
			JobGroup group = (JobGroup)i.next ();
			// Types are compared by identity, which holds because every group was built with the
			// JobType object taken from the same cached list. Example: getJobGroups(t, false)
			// keeps groups whose type is t and that are not unlimited.
			if (type != null && group.getType () != type) {
				continue;
			}
			if (group.isUnlimited () && !unlimited) {
				continue;
			}
			groups.add (group);
		}
		return groups;
	}

	/**
	 * Search for job groups
	 * @return List of JobGroup
	 */
	private List findJobGroups ()
		throws Exception
	{
		Statement stmt = createStatement ();
		List jobGroups = new ArrayList ();
		ResultSet rset = null;

		try {
			rset = stmt.executeQuery ("SELECT * FROM grp");
			while (rset.next ()) {
				// Looking up the type here loads job types before groups; rows whose app id has no
				// matching job type are dropped.
				JobType jobType = getJobTypeByID (rset.getInt ("app"));
				if (jobType == null) {
					continue;
				}
				JobGroup jobGroup = new JobGroup (
					rset.getInt ("id"), jobType, rset.getString ("name"));
				jobGroup.setFromName (rset.getString("from_name"));
				jobGroup.setFromEmail (rset.getString("from_email"));
				// concurrent and total are read with getInt, so a NULL column becomes 0.
				jobGroup.setConcurrent (rset.getInt ("concurrent"));
				jobGroup.setTotal (rset.getInt ("total"));
				jobGroups.add (jobGroup);
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving job groups", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return jobGroups;
	}

	/**
	 * Look up JobGroup with given ID
	 * @param id Group ID
	 * @return JobGroup with given ID or null if not found
	 */
	private JobGroup findJobGroupByID (int id)
		throws Exception
	{
		JobGroup group = null;
		// Passing null and true gives the full cached list, unlimited groups included.
		List jobGroups = getJobGroups (null, true);
		int cnt = jobGroups.size ();
		for (int i=0; i<cnt; i++) {
			JobGroup g = (JobGroup)jobGroups.get (i);
			if (g.getID () == id) {
				group = g; 
				break;
			}
		}
		return group;
	}

	/**
	 * Update group email attributes in database
	 * @param group
	 * @param name from name
	 * @param email from email
	 */
	public void updateGroupEmail (JobGroup group, String name, String email)
		throws Exception
	{
		// Name and email go through appendString, so null writes SQL NULL; the numeric group ID is
		// appended directly.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE grp SET ");
		stmtBuf.append ("from_name = ");
		appendString (stmtBuf, name);
		stmtBuf.append (", ");
		stmtBuf.append ("from_email = ");
		appendString (stmtBuf, email);
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (group.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error updating group", e);
		}
		// The in-memory group is changed only after the UPDATE ran; an SQL failure throws before
		// this point and leaves the object as it was.
		closeStatement (stmt);

		// update instance
		group.setFromName (name);
		group.setFromEmail (email);
	}

	/* Jobs */

	/**
	 * Get list of all jobs
	 * @return List of SchedulerJob
	 */
	public List findJobs ()
		throws Exception
	{
		// Short listing: command, repeats and protected are not selected. The LEFT JOIN keeps jobs
		// that have no at row; their schedule columns come back null and are passed to
		// JobSchedule.create as null.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT ");
			stmtBuf.append ("job.id jID, ");
			stmtBuf.append ("job.name jName, ");
			stmtBuf.append ("job.grp jGroup, ");
			stmtBuf.append ("job.comment jComment, ");
			stmtBuf.append ("job.env jEnv, ");
			stmtBuf.append ("job.username jUsername, ");
			stmtBuf.append ("job.active jActive, ");
			stmtBuf.append ("at.month aMonth, ");
			stmtBuf.append ("at.day_of_month aDayOfMonth, ");
			stmtBuf.append ("at.day_of_week aDayOfWeek, ");
			stmtBuf.append ("at.hour aHour, ");
			stmtBuf.append ("at.minute aMinute ");
		stmtBuf.append ("FROM ");
			stmtBuf.append ("job LEFT JOIN at ON job.id = at.job");

		Statement stmt = createStatement ();
		ResultSet resultSet = null;
		List jobs = new ArrayList ();
		try {
			resultSet = stmt.executeQuery (stmtBuf.toString ());
			addJobsToList (jobs, resultSet);
		} catch (SQLException e) {
			throw new Exception ("Error retrieving tasks", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return jobs;
	}

	/**
	 * Get list of jobs
	 * @param type only list jobs of this type
	 * @return List of SchedulerJob of given JobType
	 */
	public List findJobsForType (JobType type)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT ");
			stmtBuf.append ("job.id jID, ");
			stmtBuf.append ("job.name jName, ");
			stmtBuf.append ("job.grp jGroup, ");
			stmtBuf.append ("job.comment jComment, ");
			stmtBuf.append ("job.env jEnv, ");
			stmtBuf.append ("job.username jUsername, ");
			stmtBuf.append ("job.active jActive, ");
			stmtBuf.append ("at.month aMonth, ");
			stmtBuf.append ("at.day_of_month aDayOfMonth, ");
			stmtBuf.append ("at.day_of_week aDayOfWeek, ");
			stmtBuf.append ("at.hour aHour, ");
			stmtBuf.append ("at.minute aMinute ");
		stmtBuf.append ("FROM ");
			// The comma joins job-plus-schedule with grp-plus-app; the WHERE clause links them
			// through job.grp and keeps only groups whose app id is the type's ID. Example: type
			// ID 3 ends the query with "job.grp = grp.id AND app.id = 3".
			stmtBuf.append ("job LEFT JOIN at ON job.id = at.job, ");
			stmtBuf.append ("grp JOIN app ON grp.app = app.id ");
		stmtBuf.append ("WHERE ");
			stmtBuf.append ("job.grp = grp.id AND app.id = ");
			stmtBuf.append (type.getID ());

		Statement stmt = createStatement ();
		ResultSet resultSet = null;
		List jobs = new ArrayList ();
		try {
			resultSet = stmt.executeQuery (stmtBuf.toString ());
			addJobsToList (jobs, resultSet);
		} catch (SQLException e) {
			throw new Exception ("Error retrieving tasks", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return jobs;
	}

	/**
	 * Add SchedulerJob built from current ResultSet entry in SQL query value lists
	 * @param jobs List of SchedulerJobs
	 * @param rset ResultSet from SQL query of value lists
	 */
	private void addJobsToList (List jobs, ResultSet rset)
		throws SQLException
	{
		// Rows whose group ID is not among the cached groups are skipped rather than failing.
		while (rset.next ()) {
			JobGroup group = findJobGroupByID (rset.getInt ("jGroup"));
			if (group == null) {
				continue;
			}
			// Each job is built with this database and its group, then filled by loadJob with full
			// set to false, because the listing queries select no jCommand, jRepeats or jProtected
			// column and reading them would raise an SQLException.
			SchedulerJob job = new SchedulerJob (this, rset.getInt ("jID"), group);

			// take rset jName, jEnv, jUsername, jActive & schedule
			loadJob (job, rset, false);

			jobs.add (job);
		}
	}

	/**
	 * Loads one job with every column, including command, repeats and protected. Returns null when
	 * no row has the ID or when the row's group is not among the cached groups; job.id is not
	 * selected, so the argument becomes the new object's ID.
	 */
	public SchedulerJob findJobByID (int jobID)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT ");
			stmtBuf.append ("job.name jName, ");
			stmtBuf.append ("job.grp jGroup, ");
			stmtBuf.append ("job.comment jComment, ");
			stmtBuf.append ("job.env jEnv, ");
			stmtBuf.append ("job.username jUsername, ");
			stmtBuf.append ("job.active jActive, ");
			stmtBuf.append ("job.command jCommand, ");
			stmtBuf.append ("job.repeats jRepeats, ");
			stmtBuf.append ("job.protected jProtected, ");
			stmtBuf.append ("at.month aMonth, ");
			stmtBuf.append ("at.day_of_month aDayOfMonth, ");
			stmtBuf.append ("at.day_of_week aDayOfWeek, ");
			stmtBuf.append ("at.hour aHour, ");
			stmtBuf.append ("at.minute aMinute ");
		stmtBuf.append ("FROM ");
			stmtBuf.append ("job LEFT JOIN at ON job.id = at.job ");
		stmtBuf.append ("WHERE ");
			stmtBuf.append ("job.id = ");
			stmtBuf.append (jobID);

		Statement stmt = createStatement ();
		ResultSet rset = null;
		SchedulerJob job = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			// Only the first row is read; any further rows for the same job are ignored.
			if (rset.next ()) {
				JobGroup group = findJobGroupByID (rset.getInt ("jGroup"));
				if (group != null) {
					job = new SchedulerJob (this, jobID, group);
					loadJob (job, rset, true);
				}
			}
		} catch (SQLException e) {
			throw new Exception ("Error loading job", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return job;
	}

	/**
	 * Load job attributes (name, username, comment, )
	 * @param job
	 */
	public void loadJob (SchedulerJob job)
		throws Exception
	{
		// Refreshes an existing job object in place with the full column set; when no row has its
		// ID the object is left unchanged and no error is raised.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT ");
			stmtBuf.append ("job.name jName, ");
			stmtBuf.append ("job.comment jComment, ");
			stmtBuf.append ("job.env jEnv, ");
			stmtBuf.append ("job.username jUsername, ");
			stmtBuf.append ("job.active jActive, ");
			stmtBuf.append ("job.command jCommand, ");
			stmtBuf.append ("job.repeats jRepeats, ");
			stmtBuf.append ("job.protected jProtected, ");
			stmtBuf.append ("at.month aMonth, ");
			stmtBuf.append ("at.day_of_month aDayOfMonth, ");
			stmtBuf.append ("at.day_of_week aDayOfWeek, ");
			stmtBuf.append ("at.hour aHour, ");
			stmtBuf.append ("at.minute aMinute ");
		stmtBuf.append ("FROM ");
			stmtBuf.append ("job LEFT JOIN at ON job.id = at.job ");
		stmtBuf.append ("WHERE ");
			stmtBuf.append ("job.id = ");
			stmtBuf.append (job.getID ());

		Statement stmt = createStatement ();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				loadJob (job, rset, true);
			}
		} catch (SQLException e) {
			throw new Exception ("Error loading job", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
	}

	/**
	 * Take job attributes (name, username, comment, ...) from ResultSet
	 * @param job SchedulerJob to load
	 * @param rset ResultSet with job attributes
	 * @param full true for command, repeats and protected, false for short list
	 */
	private void loadJob (SchedulerJob job, ResultSet rset, boolean full)
		throws SQLException
	{
		// The flag columns are ints and any value above zero counts as true, so 0 and NULL (read
		// as 0) give false.
		job.setName (rset.getString ("jName"));
		job.setEnvironment (rset.getString ("jEnv"));
		job.setUsername (rset.getString ("jUsername"));
		job.setActive (rset.getInt ("jActive") > 0);
		job.setComment (rset.getString ("jComment"));

		// JobSchedule.create receives the five at columns as strings, each null for a job without
		// an at row.
		JobSchedule schedule = JobSchedule.create (
			rset.getString ("aMonth"),
			rset.getString ("aDayOfMonth"),
			rset.getString ("aDayOfWeek"),
			rset.getString ("aHour"),
			rset.getString ("aMinute"));
		job.setSchedule (schedule);

		// Only the full queries select these three columns; with full false they keep whatever
		// values the job already had.
		if (full) {
			job.setCommand (rset.getString ("jCommand"));
			job.setRepeats (rset.getInt ("jRepeats") > 0);
			job.setProtected (rset.getInt ("jProtected") > 0);
		}
	}

	/**
	 * Insert new job into database
	 * @param job new job
	 * @return new job ID
	 */
	public int createJob (SchedulerJob job)
		throws Exception
	{
		// Builds an INSERT ... SET statement; strings go through appendString and numbers are
		// appended directly. active and protected are not written here.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("INSERT INTO job SET ");
		stmtBuf.append ("grp = ");
		stmtBuf.append (job.getGroup ().getID ());
		stmtBuf.append (", ");
		stmtBuf.append ("name = ");
		appendString (stmtBuf, job.getName ());
		stmtBuf.append (", ");
		stmtBuf.append ("env = ");
		appendString (stmtBuf, job.getEnvironment ());
		stmtBuf.append (", ");
		stmtBuf.append ("command = ");
		appendString (stmtBuf, job.getCommand ());
		stmtBuf.append (", ");
		stmtBuf.append ("username = ");
		appendString (stmtBuf, job.getUsername ());
		stmtBuf.append (", ");
		stmtBuf.append ("comment = ");
		appendString (stmtBuf, job.getComment ());
		stmtBuf.append (", ");
		stmtBuf.append ("repeats = ");
		stmtBuf.append (job.isRepeats () ? "1" : "0");
		stmtBuf.append (", ");
		// lockpid is set to this context's ID, so the new row starts locked to its creator and
		// lockJob from this same context still succeeds.
		stmtBuf.append ("lockpid = ");
		stmtBuf.append (getContext ().getContextID ());

		Statement stmt = createStatement ();
		// If the driver returns no key, the job's current ID is returned unchanged.
		int newID = job.getID ();
		try {
			if (stmt.executeUpdate (stmtBuf.toString (), Statement.RETURN_GENERATED_KEYS) > 0) {
				ResultSet rset = stmt.getGeneratedKeys ();
				if (rset.next ()) {
					newID = rset.getInt (1);
				}
			}
		} catch (SQLException e) {
			throw new Exception ("Error inserting job", e);
		}
		closeStatement (stmt);

		return newID;
	}

	/**
	 * Update job attributes in database
	 * @param job
	 */
	public void updateJob (SchedulerJob job)
		throws Exception
	{
		// Rewrites name, command, username, repeats and comment only; group, environment, active,
		// protected, lockpid and the schedule are changed by other methods such as markJobActive
		// and updateSchedule.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE job SET ");
		stmtBuf.append ("name = ");
		appendString (stmtBuf, job.getName ());
		stmtBuf.append (", ");
		stmtBuf.append ("command = ");
		appendString (stmtBuf, job.getCommand ());
		stmtBuf.append (", ");
		stmtBuf.append ("username = ");
		appendString (stmtBuf, job.getUsername ());
		stmtBuf.append (", ");
		stmtBuf.append ("repeats = ");
		stmtBuf.append (job.isRepeats () ? "1" : "0");
		stmtBuf.append (", ");
		stmtBuf.append ("comment = ");
		appendString (stmtBuf, job.getComment ());
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (job.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error updating job", e);
		}
		closeStatement (stmt);
	}

	public boolean isGroupFull (SchedulerJob job)
		throws Exception
	{
		// Counts the group's active jobs other than this one and compares the count with
		// grp.total. Example: total 5 with five other active jobs yields 1, so the group is full;
		// with four it yields 0.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT ");
		stmtBuf.append ("IF(COUNT(job.id) >= grp.total, 1, 0) result ");
		stmtBuf.append ("FROM job JOIN grp ON job.grp = grp.id ");
		stmtBuf.append ("WHERE grp.id = ");
		stmtBuf.append (job.getGroup ().getID ());
		stmtBuf.append (" AND job.active > 0");
		// A job not yet stored has no ID to exclude, so the filter is only added for existing
		// jobs.
		if (!job.isNew ()) {
			stmtBuf.append (" AND job.id != ");
			stmtBuf.append (job.getID ());
		}

		Statement stmt = createStatement ();
		ResultSet rset = null;
		boolean result = false;

		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				result = rset.getInt ("result") > 0;
			}
		} catch (SQLException e) {
			throw new Exception ("Error checking group filled", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return result;
	}

	/**
	 * Mark job active attribute in database
	 * @param job
	 * @param activate
	 */
	public void markJobActive (SchedulerJob job, boolean activate)
		throws Exception
	{
		// Deactivation always writes; only activation checks the group limit first.
		if (activate) {
			// if going active, check job limit for group
			if (isGroupFull (job)) {
				// When the group is full the database row is not touched; only the in-memory flag
				// is cleared, so callers learn of the refusal by reading job.isActive afterwards.
				job.setActive (false);
				return;
			}
		}

		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE job SET active = ");
		stmtBuf.append (activate ? "1" : "0");
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (job.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error updating job", e);
		}
		closeStatement (stmt);
		// The in-memory flag follows only an UPDATE that did not throw.
		job.setActive (activate);
	}

	/**
	 * Update job schedule in database
	 * @param job
	 * @param schedule
	 */
	public void updateSchedule (SchedulerJob job, JobSchedule schedule)
		throws Exception
	{
		// One INSERT ... ON DUPLICATE KEY UPDATE statement: a job without an at row gets one, and
		// when the insert collides with an existing key the same five fields are overwritten
		// instead. Each field is the schedule's string for it, or NULL through appendString.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("INSERT INTO at SET ");
		stmtBuf.append ("job = ");
		stmtBuf.append (job.getID ());
		stmtBuf.append (", ");
		stmtBuf.append ("month = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.MONTH));
		stmtBuf.append (", ");
		stmtBuf.append ("day_of_month = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.DAY_OF_MONTH));
		stmtBuf.append (", ");
		stmtBuf.append ("day_of_week = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.DAY_OF_WEEK));
		stmtBuf.append (", ");
		stmtBuf.append ("hour = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.HOUR));
		stmtBuf.append (", ");
		stmtBuf.append ("minute = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.MINUTE));
		stmtBuf.append (" ON DUPLICATE KEY UPDATE ");
		stmtBuf.append ("month = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.MONTH));
		stmtBuf.append (", ");
		stmtBuf.append ("day_of_month = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.DAY_OF_MONTH));
		stmtBuf.append (", ");
		stmtBuf.append ("day_of_week = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.DAY_OF_WEEK));
		stmtBuf.append (", ");
		stmtBuf.append ("hour = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.HOUR));
		stmtBuf.append (", ");
		stmtBuf.append ("minute = ");
		appendString (stmtBuf, schedule.getString (JobSchedule.MINUTE));

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error updating job", e);
		}
		closeStatement (stmt);
		// A copy is stored so later changes to the caller's schedule object do not alter the job's
		// schedule.
		job.setSchedule (schedule.copy ());
	}

	public void deleteJob (SchedulerJob job)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		// Only the database row is deleted; the in-memory job object is not changed.
		stmtBuf.append ("DELETE FROM job WHERE id = ");
		stmtBuf.append (job.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error deleting job", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Attempt to lock job in database
	 * @return true if succeeded
	 */
	public boolean lockJob (SchedulerJob job)
		throws Exception
	{
		// The conditional UPDATE works as a test-and-set: lockpid changes only when the row is
		// unlocked (0) or already held by this context, so a lock held elsewhere gives a count of
		// 0 and false. Example: context 17 can lock a job whose lockpid is 0 or 17 but not one at
		// 42.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE job SET lockpid = ");
		stmtBuf.append (getContext ().getContextID ());
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (job.getID ());
		stmtBuf.append (" AND (lockpid = 0 OR lockpid = ");
		stmtBuf.append (getContext ().getContextID ());
		stmtBuf.append (")");

		Statement stmt = createStatement ();
		boolean result = false;
		try {
			result = stmt.executeUpdate (stmtBuf.toString ()) > 0;
		} catch (SQLException e) {
			throw new Exception ("Error locking task", e);
		}
		closeStatement (stmt);
		return result;
	}

	/**
	 * Remove lock on job
	 */
	public boolean unlockJob (SchedulerJob job)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		// Clearing uses the same condition, so a lock held by another context is left in place and
		// false is returned.
		stmtBuf.append ("UPDATE job SET lockpid = 0 WHERE id = ");
		stmtBuf.append (job.getID ());
		stmtBuf.append (" AND (lockpid = 0 OR lockpid = ");
		stmtBuf.append (getContext ().getContextID ());
		stmtBuf.append (")");

		Statement stmt = createStatement ();
		boolean result = false;
		try {
			result = stmt.executeUpdate (stmtBuf.toString ()) > 0;
		} catch (SQLException e) {
			throw new Exception ("Error unlocking task", e);
		}
		closeStatement (stmt);
		return result;
	}

	/**
	 * Check if job is locked
	 * @return true if job is locked to this context, otherwise false
	 */
	public boolean isJobLocked (SchedulerJob job)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		// True only when the row's lockpid equals this context's ID; an unlocked row or one held
		// by another context gives false.
		stmtBuf.append ("SELECT id FROM job WHERE id = ");
		stmtBuf.append (job.getID ());
		stmtBuf.append (" AND lockpid = ");
		stmtBuf.append (getContext ().getContextID ());

		Statement stmt = createStatement ();
		ResultSet rset = null;
		boolean result = false;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				result = rset.getInt ("id") == job.getID ();
			}
		} catch (SQLException e) {
			throw new Exception ("Error checking lock", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return result;
	}

	/**
	 * Create the job command editor for the job
	 * @return SchedulerCommandEditor that can edit the job
	 */
	public SchedulerCommandEditor createCommandEditor (SchedulerJob job)
	{
		SchedulerCommandEditor editor = null;
		// The class name comes from the job type's command_editor column and is instantiated
		// through its public no-argument constructor; each failure is printed to standard error
		// and the code falls through to the plain editor.
		String className = job.getType ().getCommandEditor ();
		if (className != null && className.length() > 0) {
			try {
				Class clazz = Class.forName (className);
				Constructor constructor = clazz.getConstructor ();
				if (constructor != null) {
					editor = (SchedulerCommandEditor)constructor.newInstance ();
				}
			} catch (ClassNotFoundException e) {
				System.err.println (
					"SchedulerDatabase.createCommandEditor: couldn't find class: " + className);
			} catch (NoSuchMethodException e) {
				System.err.println (
					"SchedulerDatabase.createCommandEditor: no default constructor in " + className);
			} catch (SecurityException e) {
				System.err.println (
					"SchedulerDatabase.createCommandEditor: unable to access default constructor in "
					+ className);
			} catch (ClassCastException e) {
				System.err.println (
					"SchedulerDatabase.createCommandEditor: "
					+ className + " is not a TaskProfileEditor");
			} catch (Throwable e) {
				// catch everything else, log and fall through
				System.err.println (
					"SchedulerDatabase.createCommandEditor: couldn't create "
					+ className + ": " + e);
			}
		}

		// Falling back to PlainCommandEditor means this method never returns null.
		return editor != null ? editor : new PlainCommandEditor ();
	}

	/**
	 * Get the total count of job runs in the job log
	 * @param job job to get total for or null for all jobs
	 * @return number of log entries
	 */
	public int getJobRunCount (SchedulerJob job)
		throws Exception
	{
		// With a null job no WHERE clause is added, so every history row is counted.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT COUNT(id) total FROM history ");
		if (job != null) {
			stmtBuf.append ("WHERE history.job = ");
			stmtBuf.append (job.getID ());
		}


		Statement stmt = createStatement ();
		ResultSet rset = null;
		int jobRunCnt = 0;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				jobRunCnt = rset.getInt ("total");
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving job run count", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return jobRunCnt;
	}

	public List findJobRuns (SchedulerJob job, SchedulerJobRun.Field sortField, boolean ascending,
		int skip, int limit)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		// Reads one page of history rows joined with their job's name.
		stmtBuf.append ("SELECT history.id hID, job.id jID, job.name jName, ");
		stmtBuf.append ("started hStarted, finished hFinished, ");
		stmtBuf.append ("status hStatus, exit_status hExitStatus ");
		stmtBuf.append ("FROM history JOIN job ON history.job = job.id ");
		if (job != null) {
			stmtBuf.append ("WHERE history.job = ");
			stmtBuf.append (job.getID ());
			stmtBuf.append (" ");
		}
		stmtBuf.append ("ORDER BY ");
		// The sort field is mapped to one of the fixed aliases above rather than inserted as text,
		// and an unrecognized field sorts by history ID. With no sort field the ascending flag is
		// ignored and runs are listed newest start first.
		if (sortField != null) {
			// map sort field to a fixed column name
			if (sortField == SchedulerJobRun.JOB_NAME) {
				stmtBuf.append ("jName ");
			} else if (sortField == SchedulerJobRun.STARTED) {
				stmtBuf.append ("hStarted ");
			} else if (sortField == SchedulerJobRun.FINISHED) {
				stmtBuf.append ("hFinished ");
			} else if (sortField == SchedulerJobRun.STATUS) {
				stmtBuf.append ("hStatus ");
			} else if (sortField == SchedulerJobRun.EXIT_STATUS) {
				stmtBuf.append ("hExitStatus ");
			} else {
				stmtBuf.append ("hID ");
			}
			if (!ascending) {
				stmtBuf.append (" DESC ");
			}
		} else {
			stmtBuf.append ("hStarted DESC ");
		}
		// MySQL's LIMIT offset, count form: skip 20 and limit 10 return rows 21 through 30 of the
		// sorted result.
		stmtBuf.append ("LIMIT ");
		stmtBuf.append (skip);
		stmtBuf.append (", ");
		stmtBuf.append (limit);

		Statement stmt = createStatement ();
		List jobRuns = new ArrayList ();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			while (rset.next ()) {

				// Each history row becomes a SchedulerJobRun keyed by history ID and job ID;
				// started and finished are read as Timestamps, null where the column is NULL.
				SchedulerJobRun jobRun = new SchedulerJobRun (
					this, rset.getInt ("hID"), rset.getInt ("jID"));

				jobRun.setJobName (rset.getString ("jName"));
				jobRun.setStarted (rset.getTimestamp ("hStarted"));
				jobRun.setFinished (rset.getTimestamp ("hFinished"));
				// The stored status number is turned into a status object by
				// SchedulerJobRun.Status.getStatus.
				jobRun.setStatus (SchedulerJobRun.Status.getStatus
					(rset.getInt ("hStatus")));
				jobRun.setExitStatus (rset.getString ("hExitStatus"));

				jobRuns.add (jobRun);
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving job runs", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return jobRuns;
	}

	/**
	 * Get the name for an existing scheduler task
	 * @return String task name or null
	 */
	public String getTaskName (int taskID)
		throws Exception
	{
		// Returns null when no task has the ID.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT name FROM task WHERE id = ");
		stmtBuf.append (taskID);

		Statement stmt = createStatement ();
		ResultSet rset = null;
		String name = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				name = rset.getString ("name");
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving task name", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return name;
	}


	/* Task types */

	/**
	 * Get list of task types
	 * @return list of TaskType
	 */
	public synchronized List getTaskTypes ()
		throws Exception
	{
		// Same load-once caching as the job types; the returned list is the cache itself.
		if (m_taskTypes == null) {
			m_taskTypes = findTaskTypes ();
		}
		return m_taskTypes;
	}

	/**
	 * Search database for list of task types
	 * @return list of TaskType
	 */
	private List findTaskTypes ()
		throws Exception
	{
		Statement stmt = createStatement ();
		List taskTypes = new ArrayList ();
		ResultSet rset = null;

		try {
			// Only types with available above zero are listed, so findTaskTypeByID cannot resolve
			// an unavailable type either.
			rset = stmt.executeQuery ("SELECT * FROM task_type WHERE available > 0");
			while (rset.next ()) {
				TaskType taskType = new TaskType (
					rset.getInt ("id"), rset.getString ("name"));
				taskType.setProfileSchema (rset.getString ("profile_schema"));
				taskType.setProfileEditor (rset.getString ("profile_editor"));

				// The eight email columns hold subject and message pairs for begin, success,
				// failure and end.
				TaskType.EmailInfo emailInfo = new TaskType.EmailInfo ();
				emailInfo.setBeginSubject (rset.getString ("begin_subj"));
				emailInfo.setBeginMessage (rset.getString ("begin_msg"));
				emailInfo.setSuccessSubject (rset.getString ("success_subj"));
				emailInfo.setSuccessMessage (rset.getString ("success_msg"));
				emailInfo.setFailureSubject (rset.getString ("failure_subj"));
				emailInfo.setFailureMessage (rset.getString ("failure_msg"));
				emailInfo.setEndSubject (rset.getString ("end_subj"));
				emailInfo.setEndMessage (rset.getString ("end_msg"));
				taskType.setEmailInfo (emailInfo);
				taskTypes.add (taskType);
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving task types", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return taskTypes;
	}

	/**
	 * Look up task type with given ID
	 * @param id task type ID
	 * @return TaskType with given ID or null if not found
	 */
	private TaskType findTaskTypeByID (int id)
		throws Exception
	{
		TaskType type = null;
		List taskTypes = getTaskTypes ();
		int cnt = taskTypes.size ();
		// Linear scan; null when no cached type has the ID.
		for (int i=0; i<cnt; i++) {
			TaskType t = (TaskType)taskTypes.get (i);
			if (t.getID () == id) {
				type = t;
				break;
			}
		}
		return type;
	}

	/**
	 * Write updated email info for task type to database
	 * @param t TaskType to update
	 * @param info new e-mail info
	 * @return true if database updated
	 */
	public synchronized boolean setTaskTypeEmailInfo (TaskType t, TaskType.EmailInfo info)
		throws Exception
	{
		// Stopping the timer keeps the connection from being closed while the prepared statement
		// is checked and run.
		m_timer.stop ();
		// a prepared statement dies with its connection, so drop it
		// once its connection has been closed or replaced
		try {
			// PreparedStatement.isClosed and getConnection are JDBC 4 methods; an SQLException
			// from any of these checks is swallowed and the existing statement is kept.
			if (m_setTaskTypeEmailStmt != null && (m_conn.isClosed ()
				|| m_setTaskTypeEmailStmt.isClosed ()
				|| m_setTaskTypeEmailStmt.getConnection () != m_conn)) {
				m_setTaskTypeEmailStmt = null;
			}
		} catch (SQLException e) {
		}
		// reuse the prepared statement across calls
		if (m_setTaskTypeEmailStmt == null) {
			try {
				// connection will be closed on client timeout
				if (m_conn.isClosed ()) {
					// After Timeout has closed the connection a new one is opened, so the
					// statement below is prepared on a live connection.
					m_conn = createConnection ();
				}
			} catch (SQLException e) {
				throw new Exception ("Couldn't reopen connection");
			}
			StringBuffer stmtBuf = new StringBuffer ();
			stmtBuf.append ("UPDATE task_type SET ");
			stmtBuf.append ("begin_subj = ?, begin_msg = ?, ");
			stmtBuf.append ("success_subj = ?, success_msg = ?, ");
			stmtBuf.append ("failure_subj = ?, failure_msg = ?, ");
			stmtBuf.append ("end_subj = ?, end_msg = ? ");
			stmtBuf.append ("WHERE id = ?");
			try {
				// Placeholders 1 to 8 take the eight email texts in the order listed and 9 takes
				// the task type ID, matching the setString and setInt calls below.
				m_setTaskTypeEmailStmt = m_conn.prepareStatement (stmtBuf.toString ());
			} catch (SQLException e) {
				throw new Exception ("Failed to create prepared statement '"
					+ stmtBuf + "'", e);
			}
		}
		int rows = 0;
		try {
			m_setTaskTypeEmailStmt.setString (1, info.getBeginSubject ());
			m_setTaskTypeEmailStmt.setString (2, info.getBeginMessage ());
			m_setTaskTypeEmailStmt.setString (3, info.getSuccessSubject ());
			m_setTaskTypeEmailStmt.setString (4, info.getSuccessMessage ());
			m_setTaskTypeEmailStmt.setString (5, info.getFailureSubject ());
			m_setTaskTypeEmailStmt.setString (6, info.getFailureMessage ());
			m_setTaskTypeEmailStmt.setString (7, info.getEndSubject ());
			m_setTaskTypeEmailStmt.setString (8, info.getEndMessage ());
			m_setTaskTypeEmailStmt.setInt (9, t.getID ());
		} catch (SQLException e) {
			throw new Exception ("Failed to update prepared statement", e);
		}
		try {
			// This method does not go through createStatement, so it stops the idle timer itself
			// and restarts it once the update has run.
			rows = m_setTaskTypeEmailStmt.executeUpdate ();
		} catch (SQLException e) {
			throw new Exception ("Failed to update database", e);
		} finally {
			m_timer.restart ();
		}

		// update instance
		if (rows > 0) {
			// The cached TaskType gets the new info only when the UPDATE changed a row; when no
			// row matched, false is returned and the object keeps its old info.
			t.setEmailInfo (info);
		}
		return rows > 0;
	}

    /* Scheduler Tasks */

	/**
	 * Get list of all tasks
	 * @return list of SchedulerTask
	 */
	public List findTasks ()
		throws Exception
	{
		// A null environment and unit 0 mean no filter at all.
		return findTasksForEnvironment (null, 0);
	}

	/**
	 * Get list of tasks with given environment
	 * @param env if not null, only list tasks with this environment
	 * @return list of SchedulerTask of with matching attributes
	 */
	public List findTasksForEnvironment (String env)
		throws Exception
	{
		// Unit 0 means no accounting unit filter.
		return findTasksForEnvironment (env, 0);
	}

	/**
	 * Get list of tasks
	 * @param env if not null, only list tasks with this environment
	 * @param acctunit if > 0, only list tasks with this accounting unit
	 * @return list of SchedulerTask of with matching attributes
	 */
	public List findTasksForEnvironment (String env, int acctunit)
		throws Exception
	{
		// query task and corresponding type entries for list of tasks
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT task.id tID, task.type tType, ");
		stmtBuf.append ("task.name tName, task.env tEnv, ");
		stmtBuf.append ("task.acctunit tAcctunit, task.email tEmail ");
		stmtBuf.append ("FROM task JOIN task_type ON task.type = task_type.id ");
		// The join drops tasks whose type is not available.
		stmtBuf.append ("WHERE task_type.available > 0");
		// Only null skips the environment filter; any string, including an empty one, is compared.
		if (env != null) {
			stmtBuf.append (" AND task.env = ");
			appendString (stmtBuf, env);
		}
		// A unit of 0 or below lists tasks of every unit.
		if (acctunit > 0) {
			stmtBuf.append (" AND task.acctunit = ");
			stmtBuf.append (acctunit);
		}

		Statement stmt = createStatement ();
		List tasks = new ArrayList ();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			while (rset.next ()) {
				// Rows whose type is not among the cached task types are skipped.
				TaskType type = findTaskTypeByID (rset.getInt ("tType"));
				if (type == null) {
					continue;
				}
				SchedulerTask task = new SchedulerTask (this, rset.getInt ("tID"), type);

				task.setName (rset.getString ("tName"));
				task.setEnvironment (rset.getString ("tEnv"));
				task.setAcctunit (rset.getInt ("tAcctunit"));
				// The profile is not selected here; loadTask reads it separately.
				task.setEmailAddresses (rset.getString ("tEmail"));

				tasks.add (task);
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving tasks", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return tasks;
	}

	/**
	 * Load task attributes (name, profile, ...)
	 * @param task
	 */
	public void loadTask (SchedulerTask task)
		throws Exception
	{
		// Reads name, email addresses and profile into the existing task; when no row has its ID
		// the task is left unchanged.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT name, email, profile FROM task WHERE id = ");
		stmtBuf.append (task.getID ());

		Statement stmt = createStatement ();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				task.setName (rset.getString ("name"));
				task.setEmailAddresses (rset.getString ("email"));
				task.setProfile (rset.getString ("profile"));
			}
		} catch (SQLException e) {
			throw new Exception ("Error loading tasks", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
	}

	/**
	 * Insert new task into database
	 * @param task new task
	 * @return new task ID
	 */
	public int createTask (SchedulerTask task)
		throws Exception
	{
		// As in createJob, the new row starts locked to this context, and the generated id is
		// returned, or the task's current ID if none comes back.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("INSERT INTO task SET ");
		stmtBuf.append ("type = ");
		stmtBuf.append (task.getType ().getID ());
		stmtBuf.append (", ");
		stmtBuf.append ("name = ");
		appendString (stmtBuf, task.getName ());
		stmtBuf.append (", ");
		stmtBuf.append ("env = ");
		appendString (stmtBuf, task.getEnvironment ());
		stmtBuf.append (", ");
		stmtBuf.append ("acctunit = ");
		stmtBuf.append (task.getAcctunit ());
		stmtBuf.append (", ");
		stmtBuf.append ("email = ");
		appendString (stmtBuf, task.getEmailAddresses ());
		stmtBuf.append (", ");
		stmtBuf.append ("profile = ");
		appendString (stmtBuf, task.getProfile ());
		stmtBuf.append (", ");
		stmtBuf.append ("lockpid = ");
		stmtBuf.append (getContext ().getContextID ());

		Statement stmt = createStatement ();
		int newID = task.getID ();
		try {
			if (stmt.executeUpdate (stmtBuf.toString (), Statement.RETURN_GENERATED_KEYS) > 0) {
				ResultSet rset = stmt.getGeneratedKeys ();
				if (rset.next ()) {
					newID = rset.getInt (1);
				}
			}
		} catch (SQLException e) {
			throw new Exception ("Error inserting task", e);
		}
		closeStatement (stmt);

		return newID;
	}

	/**
	 * Modify task attributes in database
	 * @param task
	 */
	public void updateTask (SchedulerTask task)
		throws Exception
	{
		// Type and acctunit are not rewritten; only name, env, email and profile change.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE task SET ");
		stmtBuf.append ("name = ");
		appendString (stmtBuf, task.getName ());
		stmtBuf.append (", ");
		stmtBuf.append ("env = ");
		appendString (stmtBuf, task.getEnvironment ());
		stmtBuf.append (", ");
		stmtBuf.append ("email = ");
		appendString (stmtBuf, task.getEmailAddresses ());
		stmtBuf.append (", ");
		stmtBuf.append ("profile = ");
		appendString (stmtBuf, task.getProfile ());
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (task.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error updating task", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Delete task in database
	 * @param task
	 */
	public void deleteTask (SchedulerTask task)
		throws Exception
	{
		// Only the task row is deleted; the in-memory task is not changed.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("DELETE FROM task WHERE id = ");
		stmtBuf.append (task.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error deleting task", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Attempt to lock task in database
	 * @return true if succeeded
	 */
	public boolean lockTask (SchedulerTask task)
		throws Exception
	{
		// Same test-and-set rule as lockJob: succeeds only when the task is unlocked or already
		// held by this context.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE task SET lockpid = ");
		stmtBuf.append (getContext ().getContextID ());
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (task.getID ());
		stmtBuf.append (" AND (lockpid = 0 OR lockpid = ");
		stmtBuf.append (getContext ().getContextID ());
		stmtBuf.append (")");

		Statement stmt = createStatement ();
		boolean result = false;
		try {
			result = stmt.executeUpdate (stmtBuf.toString ()) > 0;
		} catch (SQLException e) {
			throw new Exception ("Error locking task", e);
		}
		closeStatement (stmt);
		return result;
	}

	/**
	 * Remove lock on task
	 */
	public boolean unlockTask (SchedulerTask task)
		throws Exception
	{
		// Clears the lock only when it is free or held by this context; another context's lock
		// stays and false is returned.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE task SET lockpid = 0 WHERE id = ");
		stmtBuf.append (task.getID ());
		stmtBuf.append (" AND (lockpid = 0 OR lockpid = ");
		stmtBuf.append (getContext ().getContextID ());
		stmtBuf.append (")");

		Statement stmt = createStatement ();
		boolean result = false;
		try {
			result = stmt.executeUpdate (stmtBuf.toString ()) > 0;
		} catch (SQLException e) {
			throw new Exception ("Error unlocking task", e);
		}
		closeStatement (stmt);
		return result;
	}

	/**
	 * Check if task is locked
	 * @return true if task is locked to this context, otherwise false
	 */
	public boolean isTaskLocked (SchedulerTask task)
		throws Exception
	{
		// True only when the row's lockpid equals this context's ID.
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT id FROM task WHERE id = ");
		stmtBuf.append (task.getID ());
		stmtBuf.append (" AND lockpid = ");
		stmtBuf.append (getContext ().getContextID ());

		Statement stmt = createStatement ();
		ResultSet rset = null;
		boolean result = false;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			if (rset.next ()) {
				result = rset.getInt ("id") == task.getID ();
			}
		} catch (SQLException e) {
			throw new Exception ("Error checking lock", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return result;
	}

	/**
	 * Get list of jobs that execute task
	 * @param task SchedulerTask from prior call to findTasks
	 * @return list of SchedulerJob
	 */
	public List findJobsForTask (SchedulerTask task)
		throws Exception
	{
		// A task not yet stored has no ID to search for, so the immutable Collections.EMPTY_LIST
		// is returned; callers must not add to it.
		if (task.isNew ()) {
			return Collections.EMPTY_LIST;
		}
		Statement stmt = createStatement ();
		StringBuffer stmtBuf = new StringBuffer ();
		// Jobs are linked to a task only through their command text: MySQL REGEXP matches runtask
		// followed somewhere later by -n, optional spaces and the task ID, then end of text or a
		// non-digit. Example: for task 12, "runtask -n 12" and "runtask x -n12 y" match, but
		// "runtask -n 123" does not.
		stmtBuf.append ("SELECT job.id jID, job.name jName, job.grp jGroup ");
		stmtBuf.append ("FROM job WHERE command REGEXP ");
		stmtBuf.append ("'runtask.*-n *");
		stmtBuf.append (task.getID ());
		stmtBuf.append ("($|[^0-9])'");

		List jobs = new ArrayList ();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			while (rset.next ()) {

				JobGroup group = findJobGroupByID (rset.getInt ("jGroup"));
				if (group == null) {
					continue;
				}
				SchedulerJob job = new SchedulerJob (this, rset.getInt ("jID"), group);
				// Only ID, name and group are filled; loadJob reads the rest when needed.
				job.setName (rset.getString ("jName"));
				jobs.add (job);
			}
		} catch (SQLException e) {
			throw new Exception ("Error finding jobs for task", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return jobs;
	}

	/**
	 * Get the names connected with the given task
	 * @return list of String names, sorted
	 */
	public List findNamesForTask (SchedulerTask task)
		throws Exception
	{
		// A new task gets the immutable empty list; stored tasks get their names sorted by the
		// database.
		if (task.isNew ()) {
			return Collections.EMPTY_LIST;
		}
		Statement stmt = createStatement ();
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("SELECT name FROM task_name WHERE task = ");
		stmtBuf.append (task.getID ());
		stmtBuf.append (" ORDER BY name");

		List names = new ArrayList ();
		ResultSet rset = null;
		try {
			rset = stmt.executeQuery (stmtBuf.toString ());
			while (rset.next ()) {
				names.add (rset.getString ("name"));
			}
		} catch (SQLException e) {
			throw new Exception ("Error finding names for task", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);
		return names;
	}

	/**
	 * Add names to the list connected with the given task
	 * @param task SchedulerTask to be affected
	 * @param names List of String with names to add
	 */
	public void addNamesForTask (SchedulerTask task, List names)
		throws Exception
	{
		// Builds one multi-row INSERT. Example: task 7 with names a and b gives VALUES (7,'a'),
		// (7,'b'). A task not yet stored is skipped without error.
		if (task.isNew ()) {
			return;
		}
		Statement stmt = createStatement ();
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("INSERT INTO task_name (task, name) VALUES ");
		int cnt = names.size ();
		for (int i=0; i<cnt; i++) {
			if (i > 0) {
				stmtBuf.append (", ");
			}
			stmtBuf.append ("(");
			stmtBuf.append (task.getID ());
			stmtBuf.append (",");
			appendString (stmtBuf, (String)names.get (i));
			stmtBuf.append (")");
		}

		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error adding names for task", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Remove names from the list connected with the given task
	 * @param task SchedulerTask to be affected
	 * @param names List of String with names to remove
	 */
	public void removeNamesForTask (SchedulerTask task, List names)
		throws Exception
	{
		// Example: task 7 with names a and b deletes WHERE task = 7 AND name in ('a', 'b'). A task
		// not yet stored is skipped without error.
		if (task.isNew ()) {
			return;
		}
		Statement stmt = createStatement ();
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("DELETE FROM task_name WHERE task = ");
		stmtBuf.append (task.getID ());
		stmtBuf.append (" AND name in (");
		int cnt = names.size ();
		for (int i=0; i<cnt; i++) {
			if (i > 0) {
				stmtBuf.append (", ");
			}
			appendString (stmtBuf, (String)names.get (i));
		}
		stmtBuf.append (")");

		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error removing names for task", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Look up schema for task type of task
	 * @param task
	 * @return String representing XML Schema or null if unavailable
	 */
	public synchronized String getProfileSchema (SchedulerTask task)
	{
		// An empty or missing schema name gives null without any request; being synchronized,
		// concurrent callers wait for one fetch and then find the cached text.
		String schema = null;
		String schemaName = task.getType ().getProfileSchema ();
		if (schemaName != null && schemaName.length() > 0) {
			// check cached schemas
			schema = (String)m_schemas.get (schemaName);
			if (schema == null) {
				// fetch from server, cache
				Request req = new Request ("getProfileSchema");
				req.put ("name", schemaName);

				// The server returns the schema as a list of lines under "file", which are joined
				// with newlines. Example: lines A and B give "A\nB".
				Response response = getContext ().sendRequest (req);
				List file = response.getList ("file");
				// When the response has no file list, null is returned and nothing is cached, so
				// the next call asks the server again.
				if (file != null) {
					StringBuffer buf = new StringBuffer ();
					int cnt = file.size ();
					for (int i=0; i<cnt; i++) {
						if (i > 0) {
							buf.append ('\n');
						}
						buf.append (file.get (i));
					}
					schema = buf.toString ();
					m_schemas.put (schemaName, schema);
				}
			}
		}
		return schema;
	}

	/**
	 * Create task profile editor for task
	 * @param task
	 * @return TaskProfileEditor to edit & validate task profile
	 */
	public TaskProfileEditor createProfileEditor (SchedulerTask task)
	{
		// Same reflective loading as createCommandEditor, using the task type's profile editor
		// class; the fallback to PlainProfileEditor means null is never returned.
		TaskProfileEditor editor = null;
		String className = task.getType ().getProfileEditor ();
		if (className != null && className.length() > 0) {
			try {
				Class clazz = Class.forName (className);
				Constructor constructor = clazz.getConstructor ();
				if (constructor != null) {
					editor = (TaskProfileEditor)constructor.newInstance ();
				}
			} catch (ClassNotFoundException e) {
				System.err.println (
					"SchedulerDatabase.createProfileEditor: couldn't find class: " + className);
			} catch (NoSuchMethodException e) {
				System.err.println (
					"SchedulerDatabase.createProfileEditor: no default constructor in " + className);
			} catch (SecurityException e) {
				System.err.println (
					"SchedulerDatabase.createProfileEditor: unable to access default constructor in "
					+ className);
			} catch (ClassCastException e) {
				System.err.println (
					"SchedulerDatabase.createProfileEditor: "
					+ className + " is not a TaskProfileEditor");
			} catch (Throwable e) {
				// catch everything else, log and fall through
				System.err.println (
					"SchedulerDatabase.createProfileEditor: couldn't create "
					+ className + ": " + e);
			}
		}

		return editor != null ? editor : new PlainProfileEditor ();
	}

	/**
	 * Get list of Scheduler admins
	 * @return list of SchedulerAdmin
	 */
	public List getSchedulerAdmins ()
		throws Exception
	{
		// Reads every admin row fresh on each call; no cache is kept.
		Statement stmt = createStatement ();
		ResultSet rset = null;
		List admins = new ArrayList ();
		try {
			rset = stmt.executeQuery ("SELECT * FROM admin");
			while (rset.next ()) {
				SchedulerAdmin admin = new SchedulerAdmin (
					this, rset.getInt ("id"), rset.getString ("name"),
					rset.getString ("email"));
				admins.add (admin);
			}
		} catch (SQLException e) {
			throw new Exception ("Error retrieving admins", e);
		} finally {
			if (rset != null) {
				try {
					rset.close ();
				} catch (SQLException e) {
					e.printStackTrace ();
				}
			}
		}
		closeStatement (stmt);

		return admins;
	}

	/**
	 * Create new admin entry
	 * @param name admin name
	 * @param email admin email 
	 * @return new admin object or null if not created
	 */
	public SchedulerAdmin createAdmin (String name, String email)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("INSERT INTO admin SET ");
		stmtBuf.append ("name = ");
		appendString (stmtBuf, name);
		stmtBuf.append (", ");
		stmtBuf.append ("email = ");
		appendString (stmtBuf, email);

		Statement stmt = createStatement ();
		// Stays null when the insert reports no generated key, and then no group links are made.
		SchedulerAdmin admin = null;
		try {
			if (stmt.executeUpdate (stmtBuf.toString (), Statement.RETURN_GENERATED_KEYS) > 0) {
				ResultSet rset = stmt.getGeneratedKeys ();
				if (rset.next ()) {
					admin = new SchedulerAdmin (this, rset.getInt (1), name, email);
				}
			}
		} catch (SQLException e) {
			throw new Exception ("Error inserting admin", e);
		}
		closeStatement (stmt);

		if (admin != null) {
			// The new admin is linked to every group that exists at this moment.
			addAdminToAllGroups (admin);
		}

		return admin;
	}

	private void addAdminToAllGroups (SchedulerAdmin admin)
		throws Exception
	{
		// INSERT ... SELECT adds one grp_admin row per grp row. Example: admin 5 with groups 1 and
		// 2 yields rows (5, 1) and (5, 2).
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("INSERT INTO grp_admin (admin, grp) ");
		stmtBuf.append ("SELECT ");
		stmtBuf.append (admin.getID ());
		stmtBuf.append (", g.id FROM grp g");

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error adding admin", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Modify admin attributes
	 * @param admin SchedulerAdmin to modify
	 * @param name new name
	 * @param email new email
	 */
	public void updateAdmin (SchedulerAdmin admin, String name, String email)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		stmtBuf.append ("UPDATE admin SET ");
		stmtBuf.append ("name = ");
		appendString (stmtBuf, name);
		stmtBuf.append (", ");
		stmtBuf.append ("email = ");
		appendString (stmtBuf, email);
		stmtBuf.append (" WHERE id = ");
		stmtBuf.append (admin.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error updating admin", e);
		}
		// The in-memory admin changes only after the UPDATE ran without error.
		closeStatement (stmt);

		// update instance
		admin.setName (name);
		admin.setEmail (email);
	}

	/**
	 * Destroy admin entry
	 * @param admin admin to remove from database
	 */
	public void deleteAdmin (SchedulerAdmin admin)
		throws Exception
	{
		StringBuffer stmtBuf = new StringBuffer ();
		// Only the admin row is deleted; the in-memory object is not changed.
		stmtBuf.append ("DELETE FROM admin WHERE id = ");
		stmtBuf.append (admin.getID ());

		Statement stmt = createStatement ();
		try {
			stmt.executeUpdate (stmtBuf.toString ());
		} catch (SQLException e) {
			throw new Exception ("Error deleting admin", e);
		}
		closeStatement (stmt);
	}

	/**
	 * Get display name for the context of an environment
	 */
	public String getLocalContextName (String env)
	{
		// Example: "test" gives "< test >".
		if (env.length () == 0) {
			return "Default Context";
		}
		return "< " + env + " >";
	}

	/**
	 * Create SchedulerContext referring to the database specified by the
	 * finder parameters.
	 * @param finder ContextFinder to specify database parameters
	 */
	public SchedulerContext findContext (ContextFinder finder)
		throws Exception
	{
		// A request for an empty environment or the current database, with unit 0 or the current
		// unit, is served by a fresh SharedSchedulerContext around this database's own application
		// context, and that context is not registered.
		String env = finder.getEnvironment ();
		int acctunit = finder.getAcctunit ();
		if ((env.length () == 0 || env.equals (getContext ().getDatabase ()))
			&& (acctunit == 0 || acctunit == getContext ().getAcctunit ())) {
			return new SharedSchedulerContext (getContext ());
		}
		// Otherwise a registered context for the same environment and unit is reused; a new one is
		// created and registered only when none is found, and the context that register returns is
		// the one handed back.
		SchedulerContext context = SchedulerContext.Registry.lookup (env, acctunit);
		if (context == null) {
			context = createSchedulerContext (finder);
			// createSchedulerContext returns null when the finder picks a negative unit;
			// findContext then returns null too.
			if (context != null) {
				context = SchedulerContext.Registry.register (context);
			}
		}
		return context;
	}

	/**
	 * Create an iii connection to connect to the given environment
	 */
	private SchedulerContext createSchedulerContext (ContextFinder finder)
		throws Exception
	{
		// Fresh info objects are filled by the loader's getConnectionInfo; a loader without that
		// method raises NoSuchMethodError, which is turned into the scheduler Exception.
		ServerInfo serverInfo = new ServerInfo ();
		UserInfo userInfo = new UserInfo ();
		try {
			iiiloader.getIIILoader ().getConnectionInfo (serverInfo, userInfo);
		} catch (NoSuchMethodError err) {
			throw new Exception ("iiiloader does not yet support getConnectionInfo!");
		}

		// keep the connection persistent
		serverInfo.setPersistent (true);

		// set superuser access level
		user.setSuperuser (userInfo);

		// finish initializing connection
		MilAppConnection conn = MilAppConnection.create (serverInfo, userInfo);
		// The environment comes from the finder, and the program name is copied only when the
		// application context has one.
		conn.setEnvironment (finder.getEnvironment ());
		if (AppContext.getAppContext ().getProgramName () != null) {
			conn.setProgramName (AppContext.getAppContext ().getProgramName ());
		}

		// all set, now open
		System.out.println ("Opening connection to " +
			serverInfo.getHost () + ":" + serverInfo.getPort () +
			" as " + userInfo.getUsername () + " for environment " +
			finder.getEnvironment () + "..."); 

		SchedulerContext newContext = null;
		MilAppConnection.Status status = null;
		// Loops until connected, until the server gives a status other than INVALID_ACCTUNIT, or
		// until the finder's unit has been tried and rejected.
		// Each invalid-unit status sets a unit on userInfo and tries to open again.
		boolean finderUnitTried = false;
		// Example with finder unit 0: a first INVALID_ACCTUNIT status whose response has maxunit 4
		// calls chooseAcctunit(4); a choice of 2 is set on userInfo and the connection is opened
		// again. Because the finder's unit stays 0, a later rejection asks the finder again
		// instead of throwing.
		while (true) {
			status = conn.openConnection ();
			if (status == MilAppConnection.Status.CONNECTED) {
				newContext = new AlternateSchedulerContext (conn);
				break;
			} else if (status.getType () == MilAppConnection.Status.INVALID_ACCTUNIT) {
				// check server message to determine account unit problem
				int acctunit = finder.getAcctunit ();
				// A nonzero finder unit gets one retry: the first rejection sets it on userInfo,
				// the second throws. Example: unit 3 rejected twice ends with "Invalid accounting
				// unit".
				if (acctunit != 0 && finderUnitTried) {
					throw new Exception ("Invalid accounting unit");
				}
				finderUnitTried = true;
				if (acctunit == 0) {
					Response response = status.getResponse ();
					if (response != null) {
						int maxUnit = response.getInt ("maxunit", 0);
						if (maxUnit > 0) {
							acctunit = finder.chooseAcctunit (maxUnit);
							// A negative choice ends the attempt: null is returned without an
							// exception.
							if (acctunit < 0) {
								return null;
							}
						}
					}
				}
				// Still 0 here when the server sent no response or no positive maxunit, so there
				// is no unit to try.
				if (acctunit == 0) {
					throw new Exception ("Accounting unit required");
				}
				userInfo.setAcctunit (acctunit);
			} else {
				// Any other status stops the loop; newContext is then null and the exception below
				// carries the status message.
				break;
			}
		}
		if (newContext == null) {
			throw new Exception ("Couldn't open new context: " + status.getMessage ());
		}
		return newContext;
	}

	/**
	 * Retrieve information to open a database
	 */
	public interface ContextFinder
	{
		/**
		 * Environment to open; findContext compares it with the current database name, and it is
		 * set on any new connection.
		 */
		String getEnvironment ();
		/**
		 * Unit to use, or 0 to let the server's maxunit and chooseAcctunit decide.
		 */
		int getAcctunit ();
		/**
		 * Called with the server's maxunit when a unit is needed; a negative answer makes
		 * createSchedulerContext return null.
		 */
		int chooseAcctunit (int maxUnit);
	}

	/**
	 * Generic access to SchedulerContext
	 */
	private static class SharedSchedulerContext extends SchedulerContext
	{
		/**
		 * Wraps the caller's application context; closeContext does nothing, so closing this
		 * scheduler context leaves that context open.
		 */
		private ApplicationContext im_context;
		private SharedSchedulerContext (ApplicationContext context)
		{
			im_context = context;
		}

		public ApplicationContext getApplicationContext ()
		{
			return im_context;
		}

		protected void closeContext ()
		{
		}
	}

	/**
	 * Alternate scheduler context - different iii connection
	 */
	private static class AlternateSchedulerContext extends SchedulerContext
	{
		/**
		 * Holds the connection opened by createSchedulerContext; closeContext closes it once and
		 * clears the field, so a second close does nothing.
		 */
		private MilAppConnection im_conn;
		private AlternateSchedulerContext (MilAppConnection conn)
		{
			im_conn = conn;
		}

		public ApplicationContext getApplicationContext ()
		{
			return im_conn;
		}

		protected void closeContext ()
		{
			if (im_conn != null) {
				im_conn.close ();
				im_conn = null;
			}
		}
	}

	/**
	 * Create statement for active scheduler database connection.
	 * Open connection if closed for timeout.
	 */
	private synchronized Statement createStatement ()
		throws Exception
	{
		// Stopping the timer here and restarting it in closeStatement pauses the idle countdown
		// while a statement is in use.
		m_timer.stop ();
		try {
			// connection will be closed on client timeout
			if (m_conn.isClosed ()) {
				// After Timeout has closed the connection, a new one is opened here without the
				// caller noticing.
				m_conn = createConnection ();
			}
		} catch (SQLException e) {
			// If isClosed itself fails, the message is printed and the existing connection is
			// still used.
			System.out.println ("Caught exception in connection isClosed()");
		}
		Statement stmt = null;
		try {
			stmt = m_conn.createStatement ();
		} catch (SQLException e) {
			throw new Exception ("Failed to create statement", e);
		}

		return stmt;
	}

	/**
	 * Close statement and reset timer
	 */
	private synchronized void closeStatement (Statement stmt)
	{
		try {
			// Any failure while closing the statement is ignored so that the timer is always
			// restarted.
			stmt.close ();
		} catch (Throwable t) {}
		// restart resets the countdown to a full hour from now.
		m_timer.restart ();
	}

	/**
	 * if idle too long, just close db connection;
	 * on next request, we'll try to open
	 */
	private class Timeout implements ActionListener
	{
		/**
		 * Runs on the Swing event thread once the idle time passes; it only closes the connection,
		 * leaving the caches and the prepared statement field as they are, and the next
		 * createStatement or setTaskTypeEmailInfo call opens a new connection.
		 */
		public void actionPerformed (ActionEvent e)
		{
			try {
				if (!m_conn.isClosed ()) {
					m_conn.close ();
				}
			} catch (SQLException exc) {
				System.err.println ("Client timeout: failed to close connection: " + exc);
			}
		}
	}

	/**
	 * Signal exception during database access 
	 */
	public static class Exception extends RuntimeException
	{
		/**
		 * The class is unchecked and its simple name shadows java.lang.Exception throughout this
		 * file, so every throws Exception clause and throw new Exception here means this nested
		 * class.
		 */
		public Exception (String message)
		{
			super (message);
		}

		public Exception (String message, Throwable cause)
		{
			super (message, cause);
		}

		/**
		 * Package-private check on the vendor error code of the wrapped SQLException; false when
		 * there is no cause or the cause is not an SQLException.
		 */
		boolean isDuplicateException ()
		{
			boolean isDuplicate = false;
			Throwable cause = getCause ();
			if (cause instanceof SQLException) {
				int error = ((SQLException)cause).getErrorCode ();
				isDuplicate = error == 1062; // Duplicate entry for key
			}
			return isDuplicate;
		}

		/**
		 * Appends the cause's own toString on a new line after "Caused by:", with no space after
		 * the colon.
		 */
		public String toString ()
		{
			StringBuffer buf = new StringBuffer ();
			buf.append (super.toString ());
			Throwable cause = getCause ();
			if (cause != null) {
				buf.append ('\n');
				buf.append ("Caused by:");
				buf.append (cause);
			}
			return buf.toString ();
		}
	}

	/**
	 * Open a connection to the Scheduler database
	 */
	private static Connection createConnection ()
		throws Exception
	{
		// Opens the jobdb database through MySQLConnect; a failed open and a null connection both
		// become the scheduler Exception, so callers never receive null.
		Connection conn = null;
		MySQLConnect mysqlConnect = new MySQLConnect (DATABASE_NAME);

		if (!mysqlConnect.openDatabase ())
		{
			throw new Exception ("Could not open Scheduler database");
		}

		conn = mysqlConnect.getConnection ();

		if (conn == null)
		{
			throw new Exception ("Could not create Scheduler database connection");
		}

		return conn;
	}

	/**
	 * Add escaped s to buffer, enclosed in single quotes 
	 */
	private static void appendString (StringBuffer buf, String s)
	{
		// null becomes the bare SQL literal NULL; other text is escaped by
		// MySQLConnect.mysqlEscapeString and placed in single quotes, so callers never add quotes
		// themselves.
		if (s == null) {
			buf.append ("NULL");
		} else {
			buf.append ("'");
			buf.append (MySQLConnect.mysqlEscapeString (s));
			buf.append ("'");
		}
	}
}
