/*
 * Runs a daemon that takes CASE build requests from a CASEDatabase opened over MySQL and gives
 * each one to a CASEBuilderWorker on its own thread. Each worker gets a uniquely named XML output
 * file, and its result is recorded back in the database. With the argument "shutdown", main
 * instead stops a running daemon over loopback and writes a lock file; without it, main builds the
 * config, logger, connection and database and starts the daemon unless that lock file exists. The
 * main thread loops in run over processBatch, which fills free worker slots, starts their threads,
 * waits on finishedWorkers until a worker reports through setFinished, stores the results and
 * frees the slots. A ShutdownListener thread on the loopback shutdown port calls shutdown, which
 * sets bShuttingDown under the database lock, calls buildInterrupted with the pid, closes the
 * database and exits the JVM.
 */
package com.taltalix.cas.server;

import com.taltalix.Env;
import com.taltalix.Lookup;
import com.taltalix.cas.CASEBuild;
import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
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

public class CASEBuilder {
  /**
   * Process id from Env.getPid, used in worker names and output file names and passed to
   * buildInterrupted on shutdown; a value of zero or less makes getWorkerName use "<unknown>".
   */
  private int pid;
  private CASEDatabase database;
  private Logger logger;
  private CASEBuilderConfig config;
  /**
   * Parallel arrays indexed by worker slot: a slot is free when workers[i] is null, assigned but
   * not started when only threads[i] is null, and busy when both are set; processBatch clears both
   * together once the result has been handled.
   */
  private CASEBuilderWorker[] workers;
  private Thread[] threads;
  /**
   * Workers that have reported completion through setFinished but whose results are not yet
   * stored; the main thread also waits on this list's monitor.
   */
  private Vector<CASEBuilderWorker> finishedWorkers;
  /**
   * Set once by shutdown and read only while holding the database lock, so database calls made
   * under that lock never run after close.
   */
  private boolean bShuttingDown;

  /**
   * Status 1 on any config, connection or database failure; status 0 after a shutdown request or
   * when the lock file blocks startup.
   */
  public static void main(String[] args) {
    CASEBuilderConfig config = null;
    try {
      config = createConfig();
    } catch (IOException e) {
      System.err.println("Could not create config: " + e);
      System.exit(1);
    }
    
    if ((args.length > 0) && (args[0].equals("shutdown"))) {
      // Shut down the running daemon and write the lock file
      sendShutdownMessage(config);
      File lockFile = config.getLockFile();
      // The lock file is created even if sending the shutdown message failed; nothing is done when
      // no lockdir was found or the file already exists.
      if ((lockFile != null) && (!lockFile.exists())) {
        System.out.println("Creating lock file at " + lockFile.getAbsolutePath());
        boolean lockCreated = false;
        try {
          lockCreated = lockFile.createNewFile();
        } catch (IOException e) {
          System.err.println("Lock creation failed: " + e);
        }
        if (lockCreated == false) {
          System.err.println("Failed to create lock file!");
        }
      }
      System.exit(0);
    }

    // Only run if the lock file doesn't exist
    File lockFile = config.getLockFile();
    // A lock file left by an earlier "shutdown" run stops startup, and the exit status is 0 rather
    // than an error.
    if ((lockFile != null) && (lockFile.exists())) {
      System.out.println("Lock file exists at " + lockFile.getAbsolutePath());
      System.exit(0);
    }
    
    Logger logger = createLogger(config);
    Connection conn = createConnection(config, logger);
    if (conn == null) System.exit(1);
    CASEDatabase database = null;
    try {
      database = CASEDatabase.create(conn);
    } catch (CASEException e) {
      System.err.println("Failed to open database: " + e);
      System.exit(1);
    }
    CASEBuilder builder = new CASEBuilder(database, logger, config);
    // start does not return normally, because run ends in shutdown, which calls System.exit.
    builder.start();
  }

  /**
   * The config path comes from the "casebuilder.conf" lookup, falling back to casebuilder.conf
   * inside the "datadir" lookup; if neither is found the file is null and only defaults apply. The
   * lock file is set only when a "lockdir" lookup exists, so without one main skips both lock
   * checks.
   */
  private static CASEBuilderConfig createConfig() throws IOException {
    File configFile = null;
    String filename = Lookup.lookupName("casebuilder.conf");
    if (filename != null) {
      configFile = new File(filename);
    } else {
      String dirname = Lookup.lookupName("datadir");
      if (dirname != null) {
        configFile = new File(dirname, "casebuilder.conf");
      }
    }
    CASEBuilderConfig config = CASEBuilderConfig.create(configFile);
    String lockdir = Lookup.lookupName("lockdir");
    if (lockdir != null) {
      config.setLockFile(new File(lockdir, "runcase-build.lock"));
    }
    return config;
  }

  /**
   * Builds a semicolon-separated parameter string for iiilogger.init; e.g. with level FINE and
   * errdir "/var/err/" it is
   * "level=fine;package=com.taltalix.cas.server;logfile=/var/err/casebuilder.log", and the file
   * name is appended to errdir with no separator added.
   */
  private static Logger createLogger(CASEBuilderConfig config) {
    StringBuffer paramBuf = new StringBuffer();
    paramBuf.append("level=");
    paramBuf.append(config.getLogLevel().getName().toLowerCase());
    paramBuf.append(';');
    paramBuf.append("package=com.taltalix.cas.server");
    paramBuf.append(';');
    paramBuf.append("logfile=");
    paramBuf.append(Lookup.lookupName("errdir"));
    paramBuf.append("casebuilder.log");
    iiilogger.init(paramBuf.toString());
    return iiilogger.getLogger("com.taltalix.cas.server.CASEBuilder");
  }

  /**
   * Reads the mysql_connection EO as host:user:password:port and opens a JDBC connection to the
   * caseserver database. It logs and returns null when the EO is malformed, the driver cannot load
   * or the connection fails, and main exits on null.
   */
  private static Connection createConnection(CASEBuilderConfig config,
                                             Logger logger) {
    LocalEOResource eos = null;
    try {
      eos = LocalEOResource.create();
    } catch (IOException e) {
      logger.severe("Could not load EOs: " + e);
    }
    // If the EO resource could not load, a built-in connection string is used instead.
    String sMySQLConnectionEO = eos != null ? eos.getString("mysql_connection", "")
                                            : "localhost:root::3306";
    logger.config("Loaded mysql_connection EO: " + maskConnectionEO(sMySQLConnectionEO));
    String[] connectionParams = sMySQLConnectionEO.split(":");
    // Fewer than four colon-separated fields cannot supply host, user, password and port; any
    // fields past the fourth are ignored.
    if (connectionParams.length < 4) {
      logger.severe("Invalid mysql_connection EO: " + maskConnectionEO(sMySQLConnectionEO));
      return null;
    }
    // Initiate the MySQL driver
    try {
      // Loading the driver class registers it with DriverManager, which getConnection below needs
      // in order to resolve the jdbc:mysql URL.
      Class.forName("org.gjt.mm.mysql.Driver").newInstance();
    } catch (Throwable t) {
      logger.severe("Failed to instantiate MySQL driver: " + t);
      return null;
    }
    StringBuffer urlBuf = new StringBuffer();
    urlBuf.append("jdbc:mysql://");
    urlBuf.append(connectionParams[0]);
    urlBuf.append(':');
    urlBuf.append(connectionParams[3]);
    urlBuf.append('/');
    urlBuf.append("caseserver");
    urlBuf.append("?user=");
    urlBuf.append(connectionParams[1]);
    urlBuf.append("&password=");
    urlBuf.append(connectionParams[2]);
    urlBuf.append("&useUnicode=true");
    urlBuf.append("&characterEncoding=utf8");
    logger.info("Connecting to MySQL database...");
    Connection conn = null;
    try {
      conn = DriverManager.getConnection(urlBuf.toString());
    } catch (SQLException e) {
      logger.severe("Failed to connect to MySQL: " + e);
    }
    return conn;
  }

  // Hides the password field (host:user:password:port) for logging
  private static String maskConnectionEO(String eo) {
    // Limit -1 keeps trailing empty fields so the field count is preserved, e.g. "h:u:pw:3306"
    // becomes "h:u:****:3306"; a string with fewer than three fields is returned unchanged.
    String[] parts = eo.split(":", -1);
    if (parts.length < 3) return eo;
    parts[2] = "****";
    return String.join(":", parts);
  }
  
  /**
   * Connects to the shutdown port on the loopback address and writes the bytes of "shutdown" in
   * the platform charset, which is what ShutdownListener compares against. A failed connection is
   * only printed, so callers carry on.
   */
  private static void sendShutdownMessage(CASEBuilderConfig config) {
    int port = config.getShutdownPort();
    System.out.println("Sending shutdown message to port " + port + "...");
    try {
      Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
      OutputStream out = sock.getOutputStream();
      String s = "shutdown";
      out.write(s.getBytes());
      out.flush();
      sock.close();
    } catch (IOException e1) {
      System.out.println("Failed to send shutdown: " + e1);
    }
  }

  /**
   * Both slot arrays are sized to the configured worker count; a count of zero leaves no slots, so
   * processBatch finds nothing to do, while a negative count makes the array allocation throw
   * NegativeArraySizeException.
   */
  public CASEBuilder(CASEDatabase database, Logger logger,
                     CASEBuilderConfig config) {
    this.database = database;
    this.logger = logger;
    this.config = config;
    int workerCnt = config.getWorkerCount();
    this.workers = new CASEBuilderWorker[workerCnt];
    this.threads = new Thread[workerCnt];
    this.finishedWorkers = new Vector<>();
    this.pid = Env.getPid();
  }

  /**
   * The listener is started first, so a daemon already bound to the port is asked to shut down
   * (through restart) before this one starts taking builds.
   */
  private void start() {
    this.logger.info("Starting daemon...");
    startShutdownListener();
    this.run();
  }
  
  /**
   * processBatch returns true while builds are in flight, and the loop then repeats at once
   * without sleeping. Only when it returns false does the loop sleep idleTime and check the end
   * time, so a daemon busy past its lifetime keeps running until its next idle pass.
   */
  private void run() {
    // Work out when to stop, if a life time is set
    long endTime = Long.MAX_VALUE;
    long lifeTime = this.config.getLifeTime();
    if (lifeTime > 0) {
      endTime = System.currentTimeMillis() + lifeTime;
      this.logger.info("Scheduled to stop around " +
                       (new SimpleDateFormat()).format(new Date(endTime)));
                     
    }
    
    // Loop until someone asks us to give it up
    while (true) {
      // Read under the database lock, where shutdown sets it.
      synchronized (this.database) {
        if (this.bShuttingDown) break;
      }
      this.logger.info("Processing next batch of CASE requests...");
      if (this.processBatch()) continue;
      this.logger.info("Finished processing requests.");
      
      // Halt the processing for a while if the "idle time" is set
      long idleTime = this.config.getIdleTime();
      // With idleTime zero or negative, the daemon stops as soon as the queue first drains.
      if (idleTime <= 0) {
        this.logger.info("Idle time not set; going to shutdown");
        break;
      }
      this.logger.info("Waiting...");
      try {
        Thread.sleep(idleTime);
      } catch (InterruptedException e) {}
      // Find out if the time is up
      if (System.currentTimeMillis() >= endTime) {
        this.logger.info("Reached end of life; going to shutdown");
        break;
      }
    }
    // Clean up
    this.shutdown();
  }
  
  /**
   * One scheduling pass fills free slots with new builds and starts threads for unstarted slots;
   * if any slot is busy, it blocks until a worker reports, then stores those results and frees
   * their slots. It returns false only when no slot is busy after filling, which run treats as
   * idle, and true otherwise, including right after a store is refused during shutdown.
   */
  private boolean processBatch() {
    // create new workers if possible
    int workerCnt = 0;
    for (int i = 0; i < this.workers.length; ++i) {
      if (this.workers[i] != null) continue;
      CASEBuild build = null;
      try {
        build = this.getNextBuildForWorker(i);
      } catch (CASEException e) {
        this.logger.warning("Error assigning build to worker " + i + ": " + e);
        continue;
      }
      // A null build means nothing is waiting, so filling stops at the first such slot instead of
      // asking again for every free slot; a CASEException skips only this slot.
      if(build == null) break; // nothing waiting to run
      this.workers[i] = new CASEBuilderWorker(this, i, build, this.logger);
      ++workerCnt;
    }
    this.logger.fine("Created " + workerCnt + " worker(s)...");
    // create a thread for each worker
    for (int i = 0; i < this.workers.length; ++i) {
      if (this.workers[i] == null) continue; // unassigned
      if (this.threads[i] != null) continue; // running
      CASEBuilderWorker worker = this.workers[i];
      try {
        // If no output file could be created, the worker is still started without a file, and
        // storeBuildResult later records only its error.
        this.assignFileToWorker(worker);
      } catch (CASEException e) {
        this.logger.warning("Couldn't create output file for worker " +
                            i + ": " + e);
      }
      Thread thread = (new Thread(this.workers[i]));
      // Daemon threads do not keep the JVM alive by themselves; the process ends through
      // System.exit in shutdown.
      thread.setDaemon(true);
      this.logger.finer("Starting worker " + i + " for " +
                        worker.getClientName() + "...");
      this.threads[i] = thread;
      this.threads[i].start();
    }
    // if no outstanding requests, we're done
    boolean idle = true;
    // Busy means assigned and started, so a finished worker not yet stored still counts and its
    // result is collected below.
    for (int i = 0; i < this.workers.length; ++i) {
      if ((this.workers[i] != null) && (this.threads[i] != null)) {
        idle = false;
        break;
      }
    }
    if (idle) {
      this.logger.info("No outstanding requests");
      return false;
    }
    // wait for a worker to finish (or look for finished workers)
    List<CASEBuilderWorker> finished = null;
    synchronized (this.finishedWorkers) {
      // The emptiness check and the wait share the finishedWorkers monitor with setFinished, so a
      // worker finishing between them cannot be missed: it blocks on the lock until wait releases
      // it.
      if (this.finishedWorkers.isEmpty()) {
        boolean running = false;
        for (int i = 0; i < this.workers.length; ++i) {
          if ((this.workers[i] != null) && (this.threads[i] != null)) {
            running = true;
            break;
          }
        }
        if (running) {
          this.logger.info("Waiting for a worker to finish...");
          try {
            // wait can return with the list still empty, e.g. after shutdown's notify; the drain
            // below then finds nothing, the method returns true and run re-checks bShuttingDown.
            this.finishedWorkers.wait();
          } catch (InterruptedException e) {}
          this.logger.fine("... finished waiting");
        }
      } else {
        this.logger.fine(String.valueOf(this.finishedWorkers.size()) +
                         " worker(s) have finished");
        finished = new ArrayList<>(this.finishedWorkers.size());
        finished.addAll(this.finishedWorkers);
        this.finishedWorkers.clear();
      }
    }
    // if anybody finished since we acquired the workers, get them too
    if (finished == null) {
      synchronized (this.finishedWorkers) {
        if (!this.finishedWorkers.isEmpty()) {
          this.logger.fine(String.valueOf(this.finishedWorkers.size()) +
                           " worker(s) have since finished");
          finished = new ArrayList<>(this.finishedWorkers.size());
          finished.addAll(this.finishedWorkers);
          this.finishedWorkers.clear();
        }
      }
    }
    // store each finished worker's result in the database and clean up
    if (finished != null) {
      int cnt = finished.size();
      for (int i = 0; i < cnt; ++i) {
        CASEBuilderWorker worker = finished.get(i);
        this.logger.fine("Updating build result from worker " +
                         worker.getID());
        try {
          // A negative result means shutdown has begun and the database is closed, so the method
          // returns at once without freeing slots; run's next check then breaks out.
          if (this.storeBuildResult(worker) < 0) {
            return true;
          }
        } catch (CASEException e) {
          this.logger.warning("Error storing build result:" + e);
        }
        // A failed store is only logged and the slot is still freed, so this loop does not retry
        // that build's result.
        int workerID = worker.getID();
        this.workers[workerID] = null;
        this.threads[workerID] = null;
      }
    }
    return true;
  }

  /**
   * Asks the database for a build under the name "pid-slot"; returns null once shutdown has begun,
   * so no build is assigned after the database has been released and closed.
   */
  private CASEBuild getNextBuildForWorker(int workerID)
      throws CASEException {
    String workerName = this.getWorkerName(workerID);
    CASEBuild build = null;
    synchronized (this.database) {
      if (!this.bShuttingDown) {
        build = this.database.assignBuild(workerName);
      }
    }
    return build;
  }
  
  /**
   * Creates an empty, uniquely named file in the configured output directory and gives it to the
   * worker. The name is site-affiliation-pid-slot, with spaces in the affiliation turned into
   * underscores; if it is taken, up to nine suffixed names are tried, e.g.
   * main-North_Lab-4321-2.xml, then main-North_Lab-4321-2a.xml through main-North_Lab-4321-2i.xml.
   */
  private void assignFileToWorker(CASEBuilderWorker worker) 
      throws CASEException {
    CASEClient client = worker.getBuild().getClient();
    StringBuffer buf = new StringBuffer();
    buf.append(client.getSite());
    buf.append('-');
    buf.append(client.getAffiliation().replace(' ', '_'));
    buf.append('-');
    buf.append(this.pid);
    buf.append('-');
    buf.append(worker.getID());
    String prefix = buf.toString();
    File file = null;
    for (int i = 0; i < 10; ++i) {
      buf.setLength(0);
      buf.append(prefix);
      if (i > 0) buf.append((char) ('a' + (i - 1)));
      buf.append(".xml");
      file = new File(this.config.getOutputDir(), buf.toString());
      try {
        // createNewFile returns false when the file already exists, so only a file this call
        // created is used; an IOException is logged and the next name is tried.
        if (file.createNewFile()) {
          break;
        }
      } catch (IOException e) {
        this.logger.warning("Failed to create " + file.getAbsolutePath() +
                            ": " + e);
      }
      file = null;
    }
    // If all ten names are taken or failing, this throws, and processBatch logs it before starting
    // the worker without a file.
    if (file == null) {
      throw new CASEException("Unable to create a assign file for " +
                              prefix + "!");
    }
    worker.setFile(file);
  }

  /**
   * Records the worker's output path and error against its build and returns 0. It returns -1
   * without touching the database once shutdown has begun, because shutdown closes the database in
   * the same locked step that sets the flag.
   */
  private int storeBuildResult(CASEBuilderWorker worker) 
      throws CASEException {
    int result = -1;
    synchronized (this.database) {
      if (!this.bShuttingDown) {
        // A worker given no file has only its error.
        File file = worker.getFile();
        String filename = null;
        if (file != null) {
          filename = file.getAbsolutePath();
          try {
            // The canonical path is preferred, and the absolute path is kept if it fails;
            // backslashes are then turned into underscores, e.g. C:\out\a.xml is stored as
            // C:_out_a.xml.
            filename = file.getCanonicalPath();
          } catch (IOException e) {}
          filename = filename.replace('\\', '_');
        }
        this.database.finishBuild(worker.getBuild(), filename,
                                  worker.getError());
        result = 0;
      }
    }
    return result;
  }

  /**
   * E.g. pid 4321 and slot 2 give "4321-2"; a pid of zero or less gives "<unknown>-2".
   */
  private String getWorkerName(int workerID) {
    StringBuffer buf = new StringBuffer();
    if (this.pid > 0) {
      buf.append(this.pid);
    } else {
      buf.append("<unknown>");
    }
    buf.append('-');
    buf.append(workerID);
    return buf.toString();
  }
  
  /**
   * This method is called by the worker when it's done working.  It 
   * adds the worker to the list of finished workers and then notifies
   * a thread waiting on that list.
   */
  void setFinished(CASEBuilderWorker worker) {
    synchronized (this.finishedWorkers) {
      this.logger.fine("Worker " + worker.getID() + " has finished");
      this.finishedWorkers.add(worker);
      // notify wakes the single waiter, the main thread blocked in processBatch.
      this.finishedWorkers.notify();
    }
  }

  /**
   * Binds on the loopback address only, so shutdown messages are accepted only from the same host.
   * A BindException leads to restart, which asks whatever holds the port to shut down; any other
   * failure exits with status 1.
   */
  private void startShutdownListener() {
    int port = this.config.getShutdownPort();
    ServerSocket sock = null;
    this.logger.info("Starting shutdown listener...");
    this.logger.config("Listening for shutdown request on port " + port);
    try {
      sock = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
      Thread listener = (new Thread(new ShutdownListener(this, sock)));
      listener.start();
    } catch (IOException e) {
      if (e instanceof BindException) {
        this.restart();
      } else {
        this.logger.severe("Couldn't set up shutdown listener: " + e);
        System.exit(1);
      }
    }
  }
  
  /**
   * Sends a shutdown message to whatever holds the port, then tries up to ten times, five seconds
   * apart (about 50 seconds in all), to bind the port itself. The first success starts the
   * listener; otherwise the process exits with status 1.
   */
  private void restart() {
    ServerSocket sock = null;
    // Try to restart a few times
    this.logger.info("Restarting daemon...");
    sendShutdownMessage(this.config);
    int port = this.config.getShutdownPort();
    for (int attempt = 0; attempt < 10; ++attempt) {
      this.logger.info("Waiting five seconds for existing daemon to finish...");
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e2) {}
      sock = null;
      try {
        sock = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
      } catch (IOException e) {}
      if (sock != null) {
        Thread listener = (new Thread(new ShutdownListener(this, sock)));
        listener.start();
        break;
      }
    }
    // Take care of failure
    if (sock == null) {
      this.logger.severe("Couldn't start daemon on port " + port + ", exiting...");
      System.exit(1);
    }
  }
  
  /**
   * This method is called by the shutdown listener thread.  It takes
   * care of the real business of shutting down the server.
   */
  private void handleShutdownRequest() {
    // Runs on the listener thread; shutdown ends the process, so this never returns normally.
    this.logger.info("Received shutdown request");
    this.shutdown();
  }
  
  /**
   * Can be reached from both the run loop and the listener thread; the synchronized method and the
   * bShuttingDown check make the release and close happen once. buildInterrupted gets the pid, the
   * same prefix used in worker names, and failures here are logged without stopping the shutdown.
   */
  private synchronized void shutdown() {
    synchronized (this.database) {
      if (!this.bShuttingDown) {
        this.logger.info("Shutting down...");
        this.bShuttingDown = true;
        this.logger.info("Releasing workers...");
        try {
          this.database.buildInterrupted(String.valueOf(this.pid));
        } catch (CASEException e) {
          this.logger.warning(e.toString());
        }
        this.logger.info("Closing database...");
        try {
          this.database.close();
        } catch (CASEException e) {
          this.logger.warning(e.toString());
        }
      }
    }
    // Wakes the main thread if it is blocked in processBatch waiting for a worker.
    synchronized (this.finishedWorkers) {
      this.finishedWorkers.notify();
    }
    System.exit(0);
  }  
  
  /**
   * Accepts loopback connections in a loop; each connection's first read of up to 1024 bytes is
   * decoded with the platform charset and triggers the daemon's shutdown only if it equals
   * "shutdown". Other messages are dropped, and an IOException from accept ends the thread.
   */
  private static class ShutdownListener implements Runnable
  {
    private CASEBuilder daemon;
    private ServerSocket serverSock;
    
    private ShutdownListener(CASEBuilder daemon,
                             ServerSocket serverSock) {
      this.daemon = daemon;
      this.serverSock = serverSock;
    }
    
    public void run() {
      try {
        while (true) {
          Socket sock = this.serverSock.accept();
          String msg = "";
          try {
            InputStream in = sock.getInputStream();
            byte[] bytes = new byte[1024];
            // Only the first read counts, so a message split across reads or followed by extra
            // bytes such as a newline will not equal "shutdown".
            int bytesRead = in.read(bytes, 0, bytes.length);
            if (bytesRead > 0) msg = new String(bytes, 0, bytesRead);
          } catch (IOException e) {
            // ignore this connection
          } finally {
            sock.close();
          }
          if (msg.equals("shutdown")) {
            this.daemon.handleShutdownRequest();
          }
        }
      } catch (IOException e) {
        // do nothing
      }
    }
  }
}
