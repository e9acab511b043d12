/*
 * Runs a daemon that repeatedly claims pending publication requests from the database, gives each
 * one to a worker thread that writes a per-client output file, and records each worker's file path
 * or error when it finishes. main either sends a shutdown message to a running instance over a
 * loopback socket and creates the lock file, or, when no lock file exists, builds the logger and
 * MySQL connection and calls start, which opens the shutdown listener and then loops in run.
 * m_workers and m_threads are parallel slot arrays indexed by worker ID, and workers report back
 * through setFinished into m_finishedWorkers, whose monitor wakes the loop. The m_database monitor
 * guards both the database calls and m_bShuttingDown, so once shutdown has begun no request is
 * claimed and no result is stored.
 */
package com.taltalix.cas.server;

import com.taltalix.Env;
import com.taltalix.Lookup;
import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
import com.taltalix.cas.CASEPublish;
import com.taltalix.resources.local.LocalEOResource;
import com.taltalix.server.iiilogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The CASE publisher service handles publication requests.
 *
 * It runs periodically to pick up pending publication requests
 * and spawns a number of worker threads to process the
 * publications. It shuts down once its configured life time
 * has passed, or when no idle time is configured and no
 * requests are outstanding.
 */
public class CASEPublisher
{
	/**
	 * Process ID used as the prefix of worker names and passed to publishInterrupted on shutdown.
	 */
	private int m_pid;
	private CASEDatabase m_database;
	private Logger m_logger;
	private CASEPublisherConfig m_config;
	/**
	 * Slot i holds the worker given a publish for worker ID i; null marks a free slot.
	 */
	private CASEPublisherWorker[] m_workers;
	/**
	 * Thread for the worker in the same slot; a slot counts as running only when both entries are
	 * non-null.
	 */
	private Thread[] m_threads;
	/**
	 * Workers that have called setFinished but whose results are not yet stored; its monitor is
	 * also what processBatch waits on.
	 */
	private Vector m_finishedWorkers;
	/**
	 * Read and written only while holding the m_database monitor.
	 */
	private boolean m_bShuttingDown;

	public static void main (String[] args)
	{
		CASEPublisherConfig config = null;

		try {
			config = createConfig();
		}
		catch (IOException ioe) {
			System.err.println("Could not create config: " + ioe);
			System.exit(1);
		}

		// If shutdown requested, send shutdown message and exit
		if (args.length > 0 && args[0].equals("shutdown"))
		{
			sendShutdownMessage(config);

			// Creating the lock file after signalling keeps a later plain start from running,
			// because startup exits while the lock file exists.
			File lockFile = config.getLockFile();
			if (lockFile != null && !lockFile.exists())
			{
				// Create a lockfile
				System.out.println("Creating lock file at " + lockFile.getAbsolutePath());

				boolean lockCreated = false;
				try { lockCreated = lockFile.createNewFile(); }
				catch (IOException ioe) {
					System.err.println("Lock creation failed: " + ioe);
				}

				if (!lockCreated)
					System.err.println("Failed to create lock file!");
			}

			System.exit(0);
		}


		File lockFile = config.getLockFile();
		if (lockFile != null && lockFile.exists())
		{
			// Don't startup if lock file exists
			System.out.println("Lock file exists at " + lockFile.getAbsolutePath());
			System.exit(0);
		}

		// The logger is set up before connecting, so connection failures are written to the
		// publisher log.
		Logger logger = createLogger(config);

		Connection conn = createConnection(config, logger);

		// createConnection has already logged the cause.
		if (conn == null)
			System.exit(1);

		CASEDatabase database = null;

		try { database = CASEDatabase.create(conn); }
		catch (CASEException ce) {
			System.err.println("Failed to open database: " + ce);
			System.exit(1);
		}


		CASEPublisher publisher = new CASEPublisher(
			database, logger, config);

		// start blocks in the run loop, and the process ends through System.exit in shutdown.
		publisher.start();
	}

	/**
	 * Uses the casepublisher.conf lookup value as the config path if set, otherwise
	 * casepublisher.conf inside the datadir lookup; if neither is set, create gets null and the
	 * defaults are used.
	 */
	private static CASEPublisherConfig createConfig() throws IOException
	{
		File configFile = null;

		String filename = Lookup.lookupName("casepublisher.conf");

		if (filename != null)
		{
			configFile = new File(filename);
		}
		else
		{
			String dirname = Lookup.lookupName("datadir");
			if (dirname != null)
				configFile = new File(dirname, "casepublisher.conf");
		}

		CASEPublisherConfig config = CASEPublisherConfig.create(configFile);

		// Without a lockdir lookup the lock file stays null and main skips both lock checks.
		String lockdir = Lookup.lookupName("lockdir");
		if (lockdir != null)
			config.setLockFile(new File(lockdir, "runcase-publish.lock"));

		return config;
	}

	/**
	 * Builds a semicolon-separated parameter string for iiilogger, e.g.
	 * level=info;package=com.taltalix.cas.server;logfile= followed by the errdir lookup value and
	 * casepublisher.log, with no separator added between them.
	 */
	private static Logger createLogger(CASEPublisherConfig config)
	{
		StringBuffer paramBuf = new StringBuffer();

		paramBuf.append("level=");
		paramBuf.append(config.getLogLevel().getName().toLowerCase());
		paramBuf.append(';');
		paramBuf.append("package=com.taltalix.cas.server");
		paramBuf.append(';');
		paramBuf.append("logfile=");
		paramBuf.append(Lookup.lookupName("errdir"));
		paramBuf.append("casepublisher.log");

		iiilogger.init(paramBuf.toString());

		return iiilogger.getLogger("com.taltalix.cas.server.CASEPublisher");
	}

	/**
	 * Returns null after logging when the EO has too few fields, the driver cannot be loaded or
	 * the connection fails; main exits on null.
	 */
	private static Connection createConnection(CASEPublisherConfig config, Logger logger)
	{
		LocalEOResource eos = null;

		try { eos = LocalEOResource.create(); }
		catch (IOException ioe)
		{
			logger.severe("Could not load EOs: " + ioe);
		}

		// If the EO is missing, the empty default splits into one field and fails the length check
		// below.
		String sMySQLConnectionEO =
			eos != null? eos.getString("mysql_connection", ""): "localhost:root::3306";

		// The EO holds the database password, so its value is not logged
		logger.config("Loaded mysql_connection EO");

		// Fields are host:user:password:port, e.g. db1:case:pw:3306 gives host db1, user case,
		// password pw and port 3306.
		String[] connectionParams = sMySQLConnectionEO.split(":");
		if (connectionParams.length < 4)
		{
			logger.severe("Invalid mysql_connection EO (" + connectionParams.length + " field(s))");
			return null;
		}

		// Instantiate MySQL driver
		Throwable t = null;
		// Catching Throwable sends a missing class, a linkage error and an instantiation failure
		// down the same logged null-return path.
		try { Class.forName("org.gjt.mm.mysql.Driver").newInstance(); }
		catch (Throwable ine) { t = ine; }

		if (t != null)
		{
			logger.severe("Failed to instantiate MySQL driver: " + t);
			return null;
		}

		StringBuffer urlBuf = new StringBuffer();

		urlBuf.append("jdbc:mysql://"); // jdbc:mysql://host:port/database?user=user&password=pass
		urlBuf.append(connectionParams[0]);
		urlBuf.append(':');
		urlBuf.append(connectionParams[3]);
		urlBuf.append('/');
		urlBuf.append("caseserver");
		urlBuf.append("?user=");
		urlBuf.append(connectionParams[1]);
		urlBuf.append("&password=");
		urlBuf.append(connectionParams[2]);
		// Use UTF-8 character encoding for the connection
		urlBuf.append("&useUnicode=true");
		urlBuf.append("&characterEncoding=utf8");

		logger.info("Connecting to MySQL database...");

		Connection conn = null;
		try { conn = DriverManager.getConnection(urlBuf.toString()); }
		catch (SQLException se) {
			logger.severe("Failed to connect to MySQL: " + se);
		}

		return conn;
	}

	/**
	 * Connects to the shutdown port on the loopback address and writes the text shutdown, which
	 * ShutdownListener compares against; a failed connection, as when no daemon is listening, is
	 * only printed.
	 */
	private static void sendShutdownMessage(CASEPublisherConfig config)
	{
		int port = config.getShutdownPort();
		System.out.println("Sending shutdown message to port " + port + "...");

		try
		{
			Socket sock = new Socket(InetAddress.getByName(null), port);
			OutputStream out = sock.getOutputStream();

			String s = "shutdown";

			out.write(s.getBytes());
			out.flush();
			sock.close();
		}
		catch (IOException ioe)
		{
			System.out.println("Failed to send shutdown: " + ioe);
		}
	}

	/**
	 * Sizes both slot arrays from the configured worker count; the arrays are never resized, so
	 * the count is fixed for the daemon's life.
	 */
	public CASEPublisher(CASEDatabase database, Logger logger, CASEPublisherConfig config)
	{
		m_database = database;
		m_logger = logger;
		m_config = config;

		int workerCnt = config.getWorkerCount();
		m_workers = new CASEPublisherWorker[workerCnt];
		m_threads = new Thread[workerCnt];

		m_finishedWorkers = new Vector();
		m_pid = Env.getPid();
	}

	private void start()
	{
		m_logger.info("Starting daemon...");

		// The listener comes first so a bind conflict can trigger restart before any publish is
		// claimed.
		startShutdownListener();

		// Run continous loop to query the database for work and spawn
		// worker threads which generate the xml files.
		run();
	}

	/**
	 * Calls processBatch again at once while it reports work; when a batch leaves nothing
	 * outstanding it stops if the idle time is zero or negative, or sleeps for the idle time and
	 * stops once the lifetime deadline has passed. The deadline is checked only after an idle
	 * sleep, so a busy daemon keeps running past it until it next goes idle.
	 */
	private void run()
	{
		// Long.MAX_VALUE stands for no deadline when the lifetime is zero or negative.
		long endTime = Long.MAX_VALUE;

		long lifeTime = m_config.getLifeTime();
		if (lifeTime > 0)
		{
			endTime = System.currentTimeMillis() + lifeTime;

			m_logger.info("Scheduled to stop around " +
				new SimpleDateFormat().format(new Date(endTime)));
		}

		while (true)
		{
			synchronized (m_database)
			{
				if (m_bShuttingDown)
					break;
			}

			// Look for publication requests, process them, and sleep if necessary
			m_logger.info("Publishing next batch of builds...");

			if (processBatch()) // returns true if there's more to do
				continue;

			m_logger.info("Finished publishing builds.");

			long idleTime = m_config.getIdleTime();

			if (idleTime <= 0)
			{
				// no idle time configured, so shutdown
				m_logger.info("Idle time not set; going to shutdown");
				break;
			}

			m_logger.info("Waiting...");

			try { Thread.sleep(idleTime); }
			catch (InterruptedException ie) {}

			if (System.currentTimeMillis() >= endTime)
			{
				m_logger.info("Reached end of life; going to shutdown");
				break;
			}
		}

		shutdown();
	}

	/**
	 * Runs one cycle: fill free slots with newly claimed publishes, start threads for slots with a
	 * worker but no thread, return false if no slot is running, else wait for finished workers,
	 * store their results and free their slots. Returns true whenever work was outstanding, even
	 * if the wait ended with nothing finished. Example with 10 slots and 3 pending publishes:
	 * slots 0 to 2 are filled and started; when worker 1 finishes, slot 1 is freed and refilled
	 * next cycle.
	 */
	private boolean processBatch()
	{
		// Assign publishes to workers
		int workerCnt = 0;
		for (int i = 0; i < m_workers.length; i++)
		{
			if (m_workers[i] == null)
			{
				CASEPublish publish = null;

				try { publish = getNextPublishForWorker(i); }
				catch (CASEException ce) {
					m_logger.warning("Error assigning publish to worker " + i + ": " + ce);
					// A failed claim leaves this slot free and moves on to the next slot.
					continue;
				}

				// Stops filling at the first slot for which nothing was claimed; later free slots
				// wait for the next cycle.
				if (publish == null)
					break;

				m_workers[i] = new CASEPublisherWorker(
					this, i, publish, m_logger);

				workerCnt++;
			}
		}

		m_logger.fine("Created " + workerCnt + " worker(s)...");

		// Start workers
		for (int i = 0; i < m_workers.length; i++)
		{
			if (m_workers[i] != null && m_threads[i] == null)
			{
				CASEPublisherWorker worker = m_workers[i];

				// Assign a file to write to
				try { assignFileToWorker(worker); }
				catch (CASEException ce) {
					m_logger.warning("Couldn't create output file for worker "
						+ i + ": " + ce);
				}

				Thread thread = new Thread(m_workers[i]);
				// Daemon threads do not keep the JVM running on their own.
				thread.setDaemon(true);
				
				m_logger.finer("Starting worker " + i + " for " +
					worker.getClientName() + "...");

				m_threads[i] = thread;
				m_threads[i].start();
			}
		}

		// Check if no work pending or outstanding
		boolean idle = true;
		// Finished slots are cleared below, so a set pair here means a worker running or not yet
		// stored.
		for (int i = 0; i < m_workers.length; i++)
		{
			if (m_workers[i] != null && m_threads[i] != null)
			{
				idle = false;
				break;
			}
		}

		if (idle)
		{
			m_logger.info("No outstanding requests");
			return false;
		}

		// Wait for worker(s) to finish
		List finished = null;

		// Waits only when nothing has finished and some worker still runs; results are taken here
		// only when the list was already non-empty, otherwise the next block collects them after
		// the wait.
		synchronized (m_finishedWorkers)
		{
			if (m_finishedWorkers.isEmpty())
			{
				boolean running = false;
				for (int i = 0; i < m_workers.length; i++)
				{
					if (m_workers[i] != null && m_threads[i] != null)
					{
						running = true;
						break;
					}
				}

				if (running)
				{
					m_logger.info("Waiting for a worker to finish...");
		
					// Woken by notify from setFinished or shutdown; an interrupt also just ends
					// the wait.
					try { m_finishedWorkers.wait(); }
					catch (InterruptedException ie) {}
		
					m_logger.fine("... finished waiting");
				}
			}
			else
			{
			   m_logger.fine(String.valueOf(m_finishedWorkers.size()) +
					" worker(s) have finished");

				finished = new ArrayList(m_finishedWorkers.size());
				finished.addAll(m_finishedWorkers);
				m_finishedWorkers.clear();
			}
		}

		if (finished == null)
		{
			// Collects workers that finished during the wait so they are stored in this same
			// cycle.
			synchronized (m_finishedWorkers)
			{
				if (!m_finishedWorkers.isEmpty())
				{
					m_logger.fine(String.valueOf(m_finishedWorkers.size()) +
						" worker(s) have since finished");

					finished = new ArrayList(m_finishedWorkers.size());
					finished.addAll(m_finishedWorkers);
					m_finishedWorkers.clear();
				}
			}
		}

		if (finished != null)
		{
			int cnt = finished.size();

			// Set finished
			for (int i = 0; i < cnt; i++)
			{
				// Update finished publish in database
				CASEPublisherWorker worker = (CASEPublisherWorker)finished.get(i);

				m_logger.fine("Updating publish result from worker " +
					worker.getID());

				try {
					// A negative result means shutdown has begun, so the method returns at once
					// without recording the remaining workers or freeing their slots.
					if (storePublishResult(worker) < 0)
						return true;
				}
				catch (CASEException ce) {
					m_logger.warning("Error storing publish result:" + ce);
				}

				// Recycle worker
				int workerID = worker.getID();
				m_workers[workerID] = null;
				m_threads[workerID] = null;
			}
		}

		return true;
	}

	/**
	 * Returns null without asking the database once shutdown has begun; otherwise returns whatever
	 * assignPublish gives for this worker's name, which processBatch treats as nothing pending
	 * when null.
	 */
	private CASEPublish getNextPublishForWorker(int workerID)
		throws CASEException
	{
		String workerName = getWorkerName(workerID);

		CASEPublish publish = null;
		synchronized (m_database)
		{
			if (!m_bShuttingDown)
				publish = m_database.assignPublish(workerName);
		}

		return publish;
	}

	/**
	 * The output directory, named after the client's FTP user under the configured output dir,
	 * must already exist. The file name is <ftpuser>.case.<affiliation>.xml with spaces in the
	 * affiliation turned into underscores, e.g. user u1 with affiliation North Campus gives
	 * u1.case.North_Campus.xml.
	 */
	private void assignFileToWorker(CASEPublisherWorker worker)
		throws CASEException
	{
		CASEClient client = worker.getPublish().getClient();
		File clientDir = new File(m_config.getOutputDir(),
			client.getFTPUser());

		if (!(clientDir.exists() && clientDir.isDirectory()))
			throw new CASEException(clientDir.getAbsolutePath() +
				" does not exist or is not a directory!");

		StringBuffer buf = new StringBuffer();
		buf.append(client.getFTPUser());
		buf.append('.');		
		buf.append("case");
		buf.append('.');
		buf.append(client.getAffiliation().replace(' ', '_'));
		buf.append(".xml");

		worker.setFile(new File(clientDir, buf.toString()));
	}

	/**
	 * Store the finished publish data
	 */
	private int storePublishResult(CASEPublisherWorker worker)
		throws CASEException
	{
		// Returns -1 without touching the database once shutdown has begun; otherwise records the
		// finish and returns 0.
		int result = -1; // -1: shutting down

		synchronized (m_database)
		{
			if (!m_bShuttingDown)
			{
				// Store path to file, or error (a worker given no file has only its error)
				File file = worker.getFile();
				String filename = null;
				if (file != null)
				{
					filename = file.getAbsolutePath();
					// The canonical path is preferred; if resolving it fails, the absolute path
					// stands.
					try { filename = file.getCanonicalPath(); }
					catch (IOException ioe) {}

					// convert backslashes to underscores
					filename = filename.replace('\\', '_');
				}
				
				m_database.finishPublish(worker.getPublish(), filename, worker.getError());

				result = 0; // 0: no error
			}
		}

		return result;
	}

	private String getWorkerName(int workerID)
	{
		// This worker name has the following form: <pid>-<id>

		StringBuffer buf = new StringBuffer();

		// Example: pid 4321 and slot 2 give 4321-2, and a pid of zero or below gives <unknown>-2.
		if (m_pid > 0)
			buf.append(m_pid);
		else
			buf.append("<unknown>");

		buf.append('-');
		buf.append(workerID);

		return buf.toString();
	}

	/**
	 * Adds the worker under the list's monitor and wakes one waiter, which can only be the main
	 * loop in processBatch, the sole place that waits on it.
	 */
	void setFinished(CASEPublisherWorker worker)
	{
		synchronized (m_finishedWorkers)
		{
			m_logger.fine("Worker " + worker.getID() +
				" has finished");

			m_finishedWorkers.add(worker);
			m_finishedWorkers.notify();
		}
	}

	/**
	 * Binds the shutdown port on loopback with a backlog of 50 and serves it on a separate thread;
	 * a BindException leads to restart, and any other failure exits with status 1.
	 */
	private void startShutdownListener()
	{
		int port = m_config.getShutdownPort();

		m_logger.info("Starting shutdown listener...");
		m_logger.config("Listening for shutdown request on port " + port);

		ServerSocket serverSock = null;
		try
		{
			// Shutdown requests only come from this machine, so listen on loopback
			serverSock = new ServerSocket(port, 50, InetAddress.getByName(null));

			new Thread(new ShutdownListener(this, serverSock)).start();
		}
		catch (IOException ioe)
		{
			if (ioe instanceof BindException)
			{
				// Assume this means that an older version
				// of this daemon is already running. So try
				// to shutdown the old daemon
				restart();
			}
			else
			{
				m_logger.severe("Couldn't set up shutdown listener: " + ioe);
				System.exit(1);
			}
		}
	}

	/**
	 * Asks the running instance to shut down, then retries binding the port up to ten times five
	 * seconds apart, about 50 seconds in all, and exits with status 1 if every attempt fails.
	 */
	private void restart()
	{
		m_logger.info("Restarting daemon...");
		sendShutdownMessage(m_config);
		
		// Try to set up our shutdown listener 10
		// times at 5 second intervals
		ServerSocket sock = null;
		int port = m_config.getShutdownPort();

		for (int i = 0; i < 10; i++)
		{
			m_logger.info("Waiting five seconds for existing daemon to finish...");

			try { Thread.sleep(5000); }
			catch (InterruptedException ie) {}

			sock = null;

			try { sock = new ServerSocket(port, 50, InetAddress.getByName(null)); }
			catch (IOException ioe) {}

			if (sock != null)
			{
				// Now start listening for shutdown
				new Thread(new ShutdownListener(this, sock)).start();
				break;
			}
		}

		if (sock == null)
		{
			m_logger.severe("Couldn't start daemon on port " + port + ", exiting...");
			System.exit(1);
		}
	}

	/**
	 * Runs on the listener thread, so shutdown can begin while the main loop is waiting or workers
	 * are running.
	 */
	private void handleShutdownRequest()
	{
		m_logger.info("Received shutdown request");

		shutdown();
	}

	/**
	 * Both the end of run and the listener thread can call this; the synchronized method plus the
	 * flag make the worker release and database close run only for the first caller.
	 */
	private synchronized void shutdown()
	{
		synchronized(m_database)
		{
			if (!m_bShuttingDown)
			{
				m_logger.info("Shutting down...");
				m_bShuttingDown = true;

				// Release any workers
				m_logger.info("Releasing workers...");

				try { m_database.publishInterrupted(String.valueOf(m_pid)); }
				catch (CASEException ce) { m_logger.warning(ce.toString()); }

				// Close the database
				m_logger.info("Closing database...");

				try { m_database.close(); }
				catch (CASEException ce) { m_logger.warning(ce.toString()); }
			}
		}

		// Wakes the main loop if it is blocked waiting for a worker.
		synchronized (m_finishedWorkers)
		{
			m_finishedWorkers.notify();
		}

		// Ends the process from whichever thread called shutdown, including any worker threads
		// still running.
		System.exit(0);
	}

	/**
	 * Accepts loopback connections, reads one chunk of up to 1024 bytes from each and calls
	 * handleShutdownRequest when the chunk is exactly the text shutdown; anything else is ignored.
	 * An IOException from accept ends the listener.
	 */
	private static class ShutdownListener
		implements Runnable
	{
		private CASEPublisher im_daemon;
		private ServerSocket im_serverSock;

		private ShutdownListener(CASEPublisher daemon, ServerSocket serverSock)
		{
			im_daemon = daemon;
			im_serverSock = serverSock;
		}

		public void run()
		{
			try
			{
				// Connections are accepted until one brings the shutdown message.
				while (true)
				{
					Socket sock = im_serverSock.accept();
					String msg = "";
					try
					{
						InputStream in = sock.getInputStream();
						byte[] bytes = new byte[1024];
						int bytesRead = in.read(bytes, 0, bytes.length);

						// A single read is made, so the message matches only if it arrives in one
						// chunk.
						if (bytesRead > 0) msg = new String(bytes, 0, bytesRead);
					}
					catch (IOException ioe) {}
					finally
					{
						// The client socket is closed before acting on the message.
						sock.close();
					}

					if (msg.equals("shutdown"))
						im_daemon.handleShutdownRequest();
				}
			}
			catch (IOException ioe) {}

		}
	}
}
