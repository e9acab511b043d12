package com.taltalix;

import com.taltalix.sierraweb.EarlyAppContext;
import com.taltalix.util.concurrent.ExecutorServiceBuilder;
import com.taltalix.util.concurrent.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

/**
 * Contains static functions that log to the system error logs and console.
 */
final public class iiilog {

    /**
     * One worker thread is requested. Messages that arrive while it is busy wait in the
     * LinkedBlockingQueue, which has no capacity bound, so callers are not held up by a slow
     * syserr connection.
     */
    private static final int DEFAULT_THREADS = 1;
    /**
     * This must be declared above the static block below. Static initializers run in text order,
     * and the block reads executor, which would still be null if this line came after it.
     */
    private static ExecutorService executor = createExecutor(DEFAULT_THREADS);
    static{
        //to prevent this thread pool from preventing a JVM exit, schedule it to be shutdown at the end
        AppContext.autoShutdownExecutor(executor);
    }

    /**
     * Every syserr send goes through the single executor built here. Callers only enqueue a
     * SyslogRunnable and return.
     */
    private static ExecutorService createExecutor(int numThreads) {
        return new ExecutorServiceBuilder()
            .threadFactory(ThreadUtils.createThreadFactory(iiilog.class))
            .corePoolSize(numThreads)
            .workQueue(new LinkedBlockingQueue<Runnable>())
            .unconfigurable(true)
            .build();
    }

    /**
     * Debug option to also add general messages to the event log
     */
    private static final boolean logEvent = mildebug.isDebugMode("eventlog");

    /**
     * This default is read only by the overloads that take no logToSyserr flag: sysprint(Object)
     * and sysprint(Object, String).
     */
    private static boolean defaultLogToSyserr = true;
    /**
     * A default is 'true', but can be set to false to reduce the
     * volume of messages to syserr.
     */
    public static void setDefaultLogToSyserr(boolean set_to)
    {
        defaultLogToSyserr = set_to;
    }

    /**
     * Writes <code>s</code> to the event log associated with the <code>eventType</code>.
     * Also prepends the server address, port and program name to <code>s</code> and sends this string
     * to syserr.
     *
     * @param s the message to print
     * @param eventType the event type of the event log to log <code>s</code> to
     * @param logToSyserr whether the message should also be logged to the system error logs
     * @param logToConsole not used
     */
    public static void sysprint(String s, String eventType, boolean logToSyserr, boolean logToConsole) {
        //prepend server:port and process name to output
        AppContext c = AppContext.getAppContext();
        s = c.getServerIP() + ":" + c.getServerPort() + " " + c.getProgramName() + " : " + s;
        // Whether this goes to the event log depends on debug mode for this eventType, not on
        // logEvent. logToConsole is never read.
        if (mildebug.isDebugMode(eventType)) {
            iiieventlog.getInstance().add(s, eventType);
        } if (logToSyserr) {
            //sends message to syserr log
            //to prevent system err message from slowing down program execution, sends to syserr from separate thread
            sendToSyslog(s);
        }
    }
    /**
     * The prefix is chosen in this order: full app context, then early app context, then the
     * literal "<no app context>: ".
     */
    public static void sysprint(String s, boolean logToSyserr) {
        //prepend server:port and process name to output
        if (AppContext.isInitialized()){
            AppContext c = AppContext.getAppContext();
            s = c.getServerIP() + ":" + c.getServerPort() + " " + c.getProgramName() + " : " + s;
        }
        else if( AppContext.getEarlyAppContext() != null )
        {
            EarlyAppContext c = AppContext.getEarlyAppContext();
            s = c.getServerIP() + ":" + c.getServerPort() + " " + c.getProgramName() + " : " + s;
        }
        else{
            s = "<no app context>: " + s;
        }

        // The message always goes to the console, whatever logToSyserr is set to.
        System.out.println(s);
        //if logEvent is enabled, adds to the event log
        if (logEvent) {
            // logEvent is read once, when the class loads, from the "eventlog" debug mode.
            iiieventlog.getInstance().addGeneralEntry(s);
        } if (logToSyserr) {
            //to prevent system err message from slowing down program execution, sends to syserr from separate thread
            sendToSyslog(s);
        }
    }

    //to prevent system err message from slowing down program execution, sends to syserr from separate thread
    private static void sendToSyslog(String s) {
        try {
            // If the executor has already been shut down, the message is dropped without any
            // notice. The console copy has still been printed.
            executor.execute(new SyslogRunnable(s));
        } catch (RejectedExecutionException e) {
            //executor service has been shutdown since server started shutting down. Just do nothing in this case
        }
    }

    /**
     * Outputs <code>obj.toString()</code> to syserr logs with process ID and name of server.
     * Also outputs to the console.
     * @param obj object to be printed to syserr
     */
    public static void sysprint(Object obj) {
        sysprint(obj, defaultLogToSyserr);
    }

    /**
     * @param obj the object to print
     * @param logToSyserr true if the message should be logged to syserr as well.
     */
    public static void sysprint(Object obj, boolean logToSyserr){
        // A null obj throws NullPointerException here.
        String objstr = obj.toString();
        sysprint(objstr, logToSyserr);
    }

    public static void sysprint(Object obj, String message) {
        sysprint(obj, message, defaultLogToSyserr);
    }
    /**
     * Prints to syserr a message concerning obj along with supplied <code>message</code>.
     *
     * @param obj the object whose class name is used
     * @param message a short message describing the context, e.g. "Event Occured".
     * @param logToSyserr whether the message should also be logged to the system error logs
     */
    public static void sysprint(Object obj, String message, boolean logToSyserr){
        // Class.toString() adds a "class " prefix, giving for example "class com.taltalix.iiimenu:Event
        // Occured".
        String s = obj.getClass().toString() + ":" + message;
        sysprint(s, logToSyserr);
    }

    /**
     * If the event type is in debug mode, logs a message prefixed with the abbreviated
     * class name of obj to the event log, the console and/or syserr.
     *
     * @param obj the object (or class) whose package and class name is used
     * @param eventType the event type of the event log to log the message to
     * @param message a short description of the event being logged
     */
    public static void sysprint_abbr(Object obj, String eventType, String message, boolean logToConsole, boolean logToSyserr, boolean addToEventLog){
        boolean debug = mildebug.isDebugMode(eventType);
        if (debug) {
            //If supplied Object is not a class, use its class.
            if (!(obj instanceof Class)) obj = obj.getClass();
            // This assumes Package.toString() is "package " followed by the name. getPackage()
            // returns null for a class in the default package.
            String sPackage = ((Class) obj).getPackage().toString().intern();
            String sClass = obj.toString().intern();
            // "package " is two characters longer than "class ", so length minus 1 skips the class
            // prefix, the package name and the dot. For example, "package com.taltalix" has length 15,
            // so substring(14) of "class com.taltalix.iiimenu" is "iiimenu".
            String s = (sClass.substring(sPackage.length() - 1)).intern() + ":" + message;

            if (addToEventLog) {
                iiieventlog.getInstance().add(s, eventType);
            }
            if (logToConsole) {
                System.out.println(s);
            }
            if (logToSyserr) {
                //sends message to syserr log
                //to prevent system err message from slowing down program execution, sends to syserr from separate thread
                sendToSyslog(message);
            }
        }
    }

    public static void sysprint_abbr(Object obj, String eventType, String message, boolean addToEventLog) {
        // This overload prints to the console, never sends to syserr, and lets the caller choose
        // the event log.
        sysprint_abbr(obj, eventType, message, true, false, addToEventLog);
    }

    public static void sysprint_abbr(Object obj, String eventType, String message) {
        // This overload prints to the console only; nothing goes to the event log or syserr.
        sysprint_abbr(obj, eventType, message, false);
    }
    
    /**
     * An implementation of the Runnable interface used to send message to syserr using Milproto package.
     */
    static class SyslogRunnable implements Runnable{

        String m_Message;

        /** An instance of milproto used to access appropriate connection object */
        private milproto m_Milproto;
        /**
         * Constructor for SyslogRunnable objects.  Stores object to be sent as string
         * @param message the message to send to syserr 
         */
        SyslogRunnable(String message){
            // The connection and serverID are fetched on the calling thread when the message is
            // queued, not when it is sent.
            m_Milproto = milproto.getDataConnection();
            String serverID = "<unknown>";
            if (AppContext.isInitialized()) {
                serverID = AppContext.getAppContext().getServerID();
            }
            // Before the app context is initialized, this produces "msg, pid=<unknown>".
            m_Message = message + ", pid=" + serverID;
        }

        /**
         * Sends <code>m_Message</code> as iii syserr error log entry.  Displays error on failure but does not
         * throw exception so that we are not masking original error in calling code.
         */
        public void run(){
            milproto.Request req = new milproto.Request("errlog");
            // Newlines become '&', so a multi-line message is sent as a single value. For example,
            // "a\nb" is sent as "a&b".
            req.put("value", m_Message.replace('\n', '&'));
            try {
                m_Milproto.sendPost(req);
            } catch (Exception e) {
                // The failure is reported only by this fixed console line. Neither the exception
                // nor the message is shown.
                System.out.println("Error sending Syserr log");
            }
        }
    }

}
