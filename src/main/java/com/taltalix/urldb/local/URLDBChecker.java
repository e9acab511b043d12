package com.taltalix.urldb.local;

import com.taltalix.Env;
import com.taltalix.Lookup;
import com.taltalix.resources.local.LocalEOResource;
import com.taltalix.server.iiilogger;
import com.taltalix.urldb.URLDBResponse;
import com.taltalix.urldb.URLDatabase;
import com.taltalix.urldb.URLDatabaseMySQL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Checks the status of URLs in the URL database on the local computer.
 */
public class URLDBChecker
{
    private int m_pid;
    private URLDatabase m_database;
    private Logger m_logger;
    private URLDBConfig m_config;
    /**
     * Slot i holds worker i and its thread. Both are set while the worker runs and are cleared
     * together once its responses are written.
     */
    private URLDBWorker m_workers[];
    private Thread m_threads[];
    /**
     * Workers that have completed their run. Worker threads add to it in setFinished and the batch
     * loop drains it, always under this list's own monitor.
     */
    private Vector m_finishedWorkers;
    /**
     * Read and written only while holding the m_database lock, so the batch loop, the listener
     * thread and the database calls see one value.
     */
    private boolean m_bShuttingDown;

    /**
     * Runs the daemon.
     * 
     * @param args  the argument array
     */
    public static void main(String args[])
    {
        // Entry point. With "shutdown" as the first argument it only tells a running daemon to
        // stop. Otherwise it connects to MySQL and processes batches until none remain or a
        // shutdown request arrives.
        URLDBConfig config = null;

        try
        {
            config = createConfig();
        }
        catch(IOException ex)
        {
            System.err.println("Could not create config: " + ex);
            System.exit(1);
        }

        // The config is loaded before this check because the shutdown client needs its port.
        if(args.length > 0 && args[0].equals("shutdown") == true)
        {
            sendShutdownMessage(config);                     
            System.exit(0);
        }

        Logger logger = createLogger(config);
        
        Connection conn = createConnection(config, logger);
        if(conn == null)System.exit(1);

        URLDatabase database = new URLDatabaseMySQL(conn);
        URLDBChecker checker = new URLDBChecker(database, logger, config);
        checker.start();
    }

    private static URLDBConfig createConfig() throws IOException
    {
        File configFile = null;
        
        // First try urldb.conf
        String filename = Lookup.lookupName("urldb.conf");
        // Lookup order: an explicit urldb.conf name, else urldb.conf inside datadir, else null,
        // which makes URLDBConfig.create return the built-in defaults.
        if(filename != null)configFile = new File(filename);
        else
        {
            // If no urldb.conf then try data directory
            String dirname = Lookup.lookupName("datadir");
            if(dirname != null)configFile = new File(dirname, "urldb.conf");
        }
                
        // Returns a default config if no file specified
        return URLDBConfig.create(configFile);
    }
    
    private static Logger createLogger(URLDBConfig config)
    {
        // Builds e.g. "level=info;package=com.taltalix.urldb;logfile=<errdir>urldbchecker.log". The
        // errdir value is joined without a separator, so it must end in one.
        StringBuffer paramBuf = new StringBuffer();
        paramBuf.append("level=");        
        paramBuf.append(config.getLogLevel().getName().toLowerCase());
        paramBuf.append(';');        
        paramBuf.append("package=com.taltalix.urldb");
        paramBuf.append(';');
        paramBuf.append("logfile=");
        paramBuf.append(Lookup.lookupName("errdir"));
        paramBuf.append("urldbchecker.log");

        iiilogger.init(paramBuf.toString());
        return iiilogger.getLogger("com.taltalix.urldb.local.URLDBChecker");        
    }

    private static Connection createConnection(URLDBConfig config, Logger logger)
    {
        // Load EOs
        LocalEOResource eos = null;
        try
        {
            eos = LocalEOResource.create();
        }
        catch(IOException ex)
        {
            logger.severe("Could not load EOs: " + ex);
        }
        if(eos == null)return null;

        // Parse connection parameters
        String sMySQLConnectionEO = eos.getString("mysql_connection", "");
        logger.config("Loaded mysql_connection EO");
        // The EO is read as host:user:password:port, and fields past the fourth are ignored. split
        // drops trailing empty fields, so "h:u:p:" gives only three and is rejected.
        String connectionParams[] = sMySQLConnectionEO.split(":");
        if(connectionParams.length < 4)
        {
            logger.severe("Invalid mysql_connection EO");
            return null;
        }

        // Load MySQL driver
        try
        {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        }
        catch(Throwable t)
        {
            logger.severe("Failed to instantiate MySQL driver: " + t);
            return null;
        }

        // Open MySQL connection
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("jdbc:mysql://");
        urlBuf.append(connectionParams[0]);
        urlBuf.append(':');
        urlBuf.append(connectionParams[3]);
        urlBuf.append('/');
        urlBuf.append("urldb");
        urlBuf.append("?user=");
        urlBuf.append(connectionParams[1]); // User
        urlBuf.append("&password=");
        urlBuf.append(connectionParams[2]); // Password
        urlBuf.append("&useUnicode=true");
        urlBuf.append("&characterEncoding=utf8");

        logger.info("Connecting to MySQL database...");
        Connection conn = null;
        try
        {
            conn = DriverManager.getConnection(urlBuf.toString());
        }
        catch(SQLException ex)
        {
            logger.severe("Failed to connect to MySQL: " + ex);
        }
        
        // Null on a failed connect; main then exits with status 1.
        return conn;
    }    
        
    //------------------------------------------------------------------
    // Shutdown methods
    //------------------------------------------------------------------
    
    private static void sendShutdownMessage(URLDBConfig config)
    {
        // getByName(null) is the loopback address, the same one the listener binds. A failure to
        // connect is only printed, and main still exits with 0.
        int port = config.getShutdownPort();
        
        System.out.println("Sending shutdown message to port " + port + "...");
        
        try
        {
            // Connect to running daemon
            Socket sock = new Socket(InetAddress.getByName(null), port);
            OutputStream out = sock.getOutputStream();
            String s = "shutdown";
            out.write(s.getBytes());
            out.flush();
            sock.close();
        }
        catch(IOException ex)
        {
            System.out.println("Failed to send shutdown: " + ex);
        }
    }
    
    //------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------
    
    public URLDBChecker(URLDatabase database, Logger logger, URLDBConfig config)
    {
        m_database = database;
        m_logger = logger;
        m_config = config;

        int workerCnt = config.getWorkerCount();
        m_workers = new URLDBWorker[workerCnt];
        m_threads = new Thread[workerCnt];
        m_finishedWorkers = new Vector();
        m_pid = Env.getPid();

        // Don't follow redirects; workers record the Location header instead
        HttpURLConnection.setFollowRedirects(false);
    }

    //------------------------------------------------------------------
    // Operational methods
    //------------------------------------------------------------------
    
    private void start()
    {
        m_logger.info("Starting daemon...");
        // The listener is started before the first batch so a shutdown can arrive while batches
        // run. If the port is already taken, restart() first stops the daemon holding it.
        startShutdownListener();
        run();
    }
    
    private void run()
    {
        // Process batches of URLs until none are left
        while(true)
        {
            boolean bShutdown;
            // Read under the m_database lock because shutdown() sets the flag under that lock.
            synchronized(m_database) { bShutdown = m_bShuttingDown; }
            if(bShutdown == true)break;
            
            m_logger.info("Processing next batch of URLs...");
            // processBatch returns false only when no worker is running after the slots are
            // refilled.
            if(processBatch() == false)
            {
                m_logger.info("Finished processing URLs.");
                break;
            }
        }
        
        // shutdown() ends with System.exit, so run() never returns.
        shutdown();
    }
    
    private boolean processBatch()
    {
        // Assign URLs from the database in batches to the workers
        int workerCnt = 0;
        // Only empty slots are refilled; a slot whose worker is still running keeps it. A slot
        // whose assignment throws stays empty and is tried again in the next batch.
        for(int i = 0; i < m_workers.length; ++i)
        {          
            if(m_workers[i] == null)
            {
                List entries;
                try
                {
                    // The list can be empty or null, so only process if non-empty
                    entries = getURLsForWorker(i);
                }
                catch(URLDatabase.Exception ex)
                {
                    m_logger.warning("Error assigning URLs for worker " + i + ": " + ex);
                    continue;
                }

                // Abort this batch on null since this indicates a shutdown
                if(entries == null)break;
                
                // An empty list leaves the slot empty. A batch in which every list is empty
                // therefore ends the daemon through the idle check below.
                if(entries.isEmpty() == false)
                {
                    URLDBWorker worker = new URLDBWorker(this, i, entries);
                    worker.setDelay(m_config.getWorkerDelay());                  
                    
                    m_workers[i] = worker;
                    ++workerCnt;
                }
            }
        }           
        m_logger.fine("Created " + workerCnt + " worker(s)...");

        // Start needed workers
        for(int i = 0; i < m_workers.length; ++i)
        {
            // Workers created before a null list stopped the assignment loop are still started
            // here.
            if(m_workers[i] != null)
            {
                if(m_threads[i] == null)
                {
                    Thread thread = new Thread(m_workers[i]);
                    // Daemon threads, so a request still in progress does not keep the JVM alive.
                    thread.setDaemon(true);
                    m_logger.finer("Starting worker " + i + "...");
                    m_threads[i] = thread;
                    m_threads[i].start();
                }
            }
        }

        // Check to see if there are any active workers
        boolean idle = true;
        for(int i = 0; i < m_workers.length; ++i)
        {
            if(m_workers[i] != null)
            {
                if(m_threads[i] != null)
                {
                    idle = false;
                    break;
                }
            }
        }

        if(idle == true)
        {
            m_logger.info("No URLs available for processing");
            return false;
        }

        // Wait for at least one worker to finish
        List finished = null;
        // Emptiness is tested and wait() entered under the same monitor setFinished uses to add
        // and notify. A worker that finishes between the test and the wait therefore cannot be
        // missed.
        synchronized(m_finishedWorkers)
        {
            if(m_finishedWorkers.isEmpty() == true)
            {
                // Check to see if there are any active workers
                boolean running = false;
                for(int i = 0; i < m_workers.length; ++i)
                {
                    if(m_workers[i] != null)
                    {
                        if(m_threads[i] != null)
                        {
                            running = true;
                            break;
                        }
                    }
                }

                if(running == true)
                {
                    m_logger.info("Waiting for a worker to finish...");
                    try
                    {
                        // wait() can return with the list still empty: on interrupt, on a spurious
                        // wakeup, or on the notify from shutdown(). finished then stays null, the
                        // method returns true and run() rechecks the shutdown flag.
                        m_finishedWorkers.wait();
                    }
                    catch(InterruptedException ex)
                    {
                        // Interrupted
                    }
                    m_logger.fine("... finished waiting");

                    if(m_finishedWorkers.isEmpty() == false)
                    {
                        finished = new ArrayList(m_finishedWorkers.size());
                        finished.addAll(m_finishedWorkers);
                        m_finishedWorkers.clear();
                    }
                }
            }
            else
            {
                m_logger.fine(String.valueOf(m_finishedWorkers.size()) + " worker(s) have finished");
                // Copied and cleared under the lock so the database updates below run without
                // holding it, and workers can keep reporting.
                finished = new ArrayList(m_finishedWorkers.size());
                finished.addAll(m_finishedWorkers);
                m_finishedWorkers.clear();
            }
        }

        // If worker(s) have finished then update the responses in the database
        if(finished != null)
        {
            // Taking the m_finishedWorkers monitor after the worker released it in setFinished
            // makes that worker's responses list visible here.
            int cnt = finished.size();

            for(int i = 0; i < cnt; ++i)
            {
                URLDBWorker worker = (URLDBWorker)finished.get(i);

                List responses = worker.getResponses();
                m_logger.fine("Updating " + responses.size() + " responses from worker " + worker.getID());
                int cnt2 = responses.size();
                for(int j = 0; j < cnt2; ++j)
                {
                    URLDBResponse response = (URLDBResponse)responses.get(j);
                    try
                    {
                        // Stop updating this worker's responses on a -1 result (shutting down)
                        if(updateResponse(response) < 0)break;
                    }
                    catch(URLDatabase.Exception ex)
                    {
                        // A failed update is logged and the next response is still tried.
                        m_logger.warning("Error updating response:" + ex);
                    }
                }

                // Clear the slot for this worker
                int workerID = worker.getID();
                // Cleared even if the updates above stopped early; the slot is refilled in the
                // next batch.
                m_workers[workerID] = null;
                m_threads[workerID] = null;
            }
        }
        
        return true;
    }

    /**
     * Gets a list of URL entries for a worker.
     * 
     * @param workerID  the worker's ID
     * @return the list or <code>null</code> if the daemon is shutting down
     * @throws URLDatabase.Exception if an error occurs
     */
    private List getURLsForWorker(int workerID) throws URLDatabase.Exception
    {
        String workerName = getWorkerName(workerID);
        int maxCnt = m_config.getURLsPerWorker();
        long urlAge = m_config.getURLAge();
        
        List entries = null;
        // Held on m_database so no assignment runs after shutdown() has closed the database.
        synchronized(m_database)
        {
            if(m_bShuttingDown == false)
            {
                entries = m_database.assignURLs(workerName, maxCnt, urlAge);
            }
        }
        
        return entries;
    }
    
    /**
     * Updates a URL response entry in the database.
     * 
     * @param response  the response that was received from the HTTP request for a URL
     * @return >0 if successful, 0 if failed, -1 if aborting operation
     * @throws URLDatabase.Exception if a general error occurs
     */
    private int updateResponse(URLDBResponse response) throws URLDatabase.Exception
    {
        // Starts at -1 so that, once shutdown has begun, the caller gets the abort result without
        // the database being touched.
        int result = -1;
        
        synchronized(m_database)
        {
            if(m_bShuttingDown == false)
            {
                boolean success = m_database.updateResponse(response);
                result = success ? 1 : 0;
            }
        }
        
        return result;
    }
    
    private String getWorkerName(int workerID)
    {
        
        // Yields e.g. "4321-3" for pid 4321 and slot 3, or "<unknown>-3" when the pid is not
        // positive.
        StringBuffer buf = new StringBuffer();
        if(m_pid > 0)buf.append(m_pid);
        else buf.append("<unknown>");
        buf.append('-');
        buf.append(workerID);
        
        return buf.toString();
    }
    
    /**
     * Notifies the daemon that a worker is finished processing.
     * 
     * @param worker  the worker to notify for
     */
    void setFinished(URLDBWorker worker)
    {
        // Called on the worker's thread as its last step. A single notify is enough because only
        // the batch loop waits on this list.
        synchronized(m_finishedWorkers)
        {
            m_finishedWorkers.add(worker);
            m_finishedWorkers.notify();
        }
    }

    //------------------------------------------------------------------
    // Shutdown methods
    //------------------------------------------------------------------
    
    private void startShutdownListener()
    {
        int port = m_config.getShutdownPort();
        
        m_logger.info("Starting shutdown listener...");
        m_logger.config("Listening for shutdown request on port " + port);
        
        try
        {
            // Listen for shutdown request from client
            ServerSocket sock = new ServerSocket(port, 50, InetAddress.getByName(null));
            // Bound to loopback with a backlog of 50. The listener thread is not a daemon thread.
            new Thread(new ShutdownListener(this, sock)).start();
        }
        catch(IOException ex)
        {
            // A BindException means the port is already held, which is taken to be a running
            // daemon. restart() asks it to stop and takes the port over; any other error ends the
            // process.
            if(ex instanceof BindException)restart();
            else
            {
                m_logger.severe("Couldn't set up shutdown listener: " + ex);
                System.exit(1);
            }
        }
    }
    
    private void restart()
    {
        m_logger.info("Restarting daemon...");
        
        sendShutdownMessage(m_config);

        // Make sure the TCP port is free
        ServerSocket sock = null;
        int port = m_config.getShutdownPort();
        // Up to 10 tries five seconds apart, about 50 seconds in all, for the other daemon to
        // release the port.
        for(int i = 0; i < 10; ++i)
        {
            m_logger.info("Waiting five seconds for existing daemon to finish...");
            try
            {
                Thread.sleep(5000);
            }
            catch(InterruptedException ex)
            {
                // Continue
            }
            
            sock = null;
            try
            {
                // Start listening for the shutdown message from the client, again.
                sock = new ServerSocket(port, 50, InetAddress.getByName(null));
            }
            catch(IOException ex)
            {
                // Don't report current exception, the first one caused the restart.
            }

            if(sock != null)
            {
                new Thread(new ShutdownListener(this, sock)).start();
                break;
            }
        }

        if(sock == null)
        {
            m_logger.severe("Couldn't start daemon on port " + port + ", exiting...");
            System.exit(1);
        }
    }
    
    private void handleShutdownRequest()
    {
        m_logger.info("Received shutdown request");
        shutdown();
    }
    
    /**
     * Reached from the listener thread and from run(). The method lock plus the flag make release
     * and close happen at most once. Locks are taken in the order this, m_database,
     * m_finishedWorkers.
     */
    private synchronized void shutdown()
    {
        synchronized(m_database)
        {
            if(m_bShuttingDown == false)
            {
                m_logger.info("Shutting down...");
                m_bShuttingDown = true;
                
                // Release all URLs assigned to this daemon's workers
                m_logger.info("Releasing workers...");
                try
                {
                    // Passes only the pid, not the pid-slot names built by getWorkerName.
                    m_database.releaseWorkers(String.valueOf(m_pid));
                }
                catch(URLDatabase.Exception ex)
                {
                    // Warn on exception
                    m_logger.warning(ex.toString());
                }

                // Close database
                m_logger.info("Closing database...");
                try
                {
                    m_database.close();
                }
                catch(URLDatabase.Exception ex)
                {
                    m_logger.warning(ex.toString());
                }
            }
        }
        
        // Wake up the batch loop if it is waiting for a worker
        synchronized(m_finishedWorkers)
        {
            // Wakes a waiting batch loop. System.exit below ends the process either way, including
            // worker threads in the middle of a request.
            m_finishedWorkers.notify();
        }
        
        System.exit(0);
    }

    //------------------------------------------------------------------
    // Helper classes
    //------------------------------------------------------------------

    private static class ShutdownListener implements Runnable
    {
        /**
         * Waits on the shutdown port in its own thread and hands a valid request to the daemon.
         */
        private URLDBChecker im_daemon;
        private ServerSocket im_serverSock;

        private ShutdownListener(URLDBChecker daemon, ServerSocket serverSock)
        {
            im_daemon = daemon;
            im_serverSock = serverSock;
        }

        /**
         * Accepts connections and reads once from each, up to 1024 bytes. The message must arrive in
         * that one read and equal "shutdown" exactly. Anything else is ignored and the next
         * connection is accepted.
         */
        public void run()
        {            
            try
            {
                while(true)
                {
                    // Listen for shutdown request from client
                    Socket sock = im_serverSock.accept();
                    String msg = "";
                    try
                    {
                        InputStream in = sock.getInputStream();
                        byte bytes[] = new byte[1024];
                        int bytesRead = in.read(bytes, 0, bytes.length);
                        if(bytesRead > 0)msg = new String(bytes, 0, bytesRead);
                    }
                    catch(IOException ex)
                    {
                        // Ignore this connection
                    }
                    finally
                    {
                        sock.close();
                    }

                    if(msg.equals("shutdown") == true)
                    {
                        im_daemon.handleShutdownRequest();
                    }
                }
            }
            catch(IOException ex)
            {
                // Just die
            }
        }
    }
}
