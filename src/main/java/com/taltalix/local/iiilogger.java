/*
 * Configures java.util.logging for the com.taltalix loggers from a one-line option string. init
 * parses that string into a LoggingParam, gives every package listed under package= its own syserr
 * and throwable file handlers plus optional console and log-file handlers and a level, and gives
 * com.taltalix the default handlers unless it was listed. A static flag makes only the first init
 * call take effect, and getLogger always calls init first, so options must be given to
 * init(String) before any logger is fetched. The nested handlers append and flush per record or
 * cut the file back to a newline-aligned tail, and the formatters write the time-stamped syserr
 * lines and the per-line throwable log.
 */
package com.taltalix.local;

import com.taltalix.util.MilDenseTimestamp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/*==================================================================
 * iiilogger sets up the java logging framework for the com.taltalix packages.
 *
 * Depending on the logging options, SEVERE messages go to syserr,
 * throwables go to server_throwable.log, and per package loggers may
 * get a console handler and a (optionally size limited) log file.
 *===================================================================
 */
public class iiilogger
{
    /**
     * Root package name. Its logger gets the default handlers, is returned by getGodLogger and
     * receives fatal(String) messages. Names from package= are compared with it
     * case-insensitively.
     */
    public static final String GOD_PACKAGE_NAME = "com.taltalix";

    private static HashMap      m_Ht_InitTable = new HashMap();
    private static HashMap      m_Ht_OptionTable;
    /**
     * Set by the first init(String) call and never cleared, so later calls return at once whatever
     * option string they carry.
     */
    private static boolean      m_bInited = false;
    /**
     * Never attached to a logger. Only its ErrorManager is used, to report log files that could
     * not be opened.
     */
    private static ConsoleHandler m_ErrorHandler = new ConsoleHandler();
    /**
     * Read by setupLoggerDefaultHandlers. It must be set with setIsServer before the first init or
     * getLogger call, because handlers are installed only once.
     */
    private static boolean      m_bIsServer = true;
    /**
     * Holds the options from the first init call. setupLoggerDefaultHandlers and
     * setupOptionalHandlers read it, so it is assigned before either runs.
     */
    private static LoggingParam m_LoggingParam = null;
    /**
     * Appended by the formatters after each line they produce.
     */
    private static String       lineTerminator = System.getProperty("line.separator");

    private iiilogger(){}

    public static synchronized Logger getLogger(String packageName)
    {
        //init is always called when getLogger(..) is called, so a logger
        //can't be handed out before the setup is done.
        init();
        // Logger.getLogger keeps one logger per name, so repeated calls for a package return the
        // same object with whatever handlers init attached.
        return (Logger.getLogger(packageName));
    }

    /*
    **  When maxLength>0, TruncatingStreamHandler is used for file handler
    */
    private static void setupFileHandler(Logger target, Level level, LoggingParam logParam)
    {
        Handler fileHandler = null;

        // A positive maxlen selects the truncating handler. That handler opens its file in its own
        // constructor and does not report a failed open, so only the append branch can leave
        // fileHandler null after an error.
        if (logParam.getMaxLength() > 0)
        {
            File logFile = new File(logParam.getLogFilePath());
            long maxLen = logParam.getMaxLength();
            long truncLen = logParam.getTruncateLength();
            // A truncate length of 0, or one not below maxLen, is replaced by maxLen/2 in the
            // constructor.
            fileHandler = new TruncatingStreamHandler(logFile, maxLen, truncLen);
        }
        else
        {
            String filePath = logParam.getLogFilePath();
            try
            {
                fileHandler = new IIIAppendLogHandler(filePath);
            }
            catch (IOException ioe)
            {
                handleFileHandlerOpenFail(ioe,filePath);
            }
        }

        if (fileHandler != null)
        {
            // The file handler uses the package's own level and the syserr line format. It has no
            // SysErrFilter, so every record at or above that level is written, not only SEVERE.
            fileHandler.setLevel(level);
            fileHandler.setFormatter(new SysErrLogFormatter());

            target.addHandler(fileHandler);
        }
    }

    private static void setupConsoleHandler(Logger target, Level level)
    {
        //handle debug flag, if debug, add consolehandler

        Handler consoleHandler = new ConsoleHandler();
        // Uses the same level as the package logger, so with debug on, each record that passes the
        // logger is echoed to stderr.
        consoleHandler.setLevel(level);
        consoleHandler.setFormatter(new SimpleConsoleFormatter());

        target.addHandler(consoleHandler);
    }

    /***
    // logger param string format looks like:
    //    level=warning;logfile=/tmp/xyz.log;maxlen=32000,640;debug;package=com.taltalix.ncip-fine:com.taltalix.circ
    //
    // maxlen is the maximum file size, optionally followed by the size to truncate down to.
    ***/
    public static synchronized void init(String logParam)
    {
        if (m_bInited) return;

        // Set before any parsing or setup, so even a setup that partly fails leaves the class
        // marked as initialised.
        m_bInited = true;

        //parsing init params and setup accordingly
        if (logParam == null)
        {
            // With no options the class level map stays null, so only the com.taltalix logger is set
            // up, with the default handlers.
            m_LoggingParam = new LoggingParam();
        }
        else
        {
            // parseLoggingOptions returns null only for an empty string; defaults are used in that
            // case.
            m_LoggingParam = LoggingParam.parseLoggingOptions(logParam);
            if (m_LoggingParam == null)
            {
                m_LoggingParam = new LoggingParam();
            }
        }

        // Listed packages are configured first. The result says whether com.taltalix was one of
        // them, which decides the default setup below.
        boolean isGodSetup = setupOptionalHandlers(m_LoggingParam);

        // The com.taltalix logger gets the default handlers here unless it was itself listed under
        // package=.
        if (!isGodSetup)
        {
            // Only the default handlers are attached here. No level is set on this logger and it
            // gets no console or log-file handler.
            Logger logger = Logger.getLogger(GOD_PACKAGE_NAME);
            setupLoggerDefaultHandlers(logger);
        }

    }

    //
    // init with the default logging parameters
    //
    public static void init()
    {
        // Before the first init this sets up only com.taltalix: with a server, records go to the
        // syserr and throwable files. After the first init it does nothing.
        init(null);
    }


    public static void fatal(String fatalMsg)
    {
        // Logs on the com.taltalix logger and exits with status 1.
        fatal(iiilogger.getGodLogger(), fatalMsg);
    }

    public static void fatal(String fatalMsg, Throwable thrown)
    {
        fatal(iiilogger.getGodLogger(), fatalMsg, thrown);
    }

    /**
     * Log a fatal message and exit the process with an exit status 1
     *
     * @param   logger    The Logger to print the message on
     * @param   fatalMsg  The Message to Print
     */
    public static void fatal(Logger logger, String fatalMsg)
    {
        // The append handlers flush after every record, so this SEVERE line is on disk before the
        // exit below.
        logger.log(Level.SEVERE, fatalMsg);
        System.exit(1);
    }

    /**
     * Log a fatal message with a Throwable and exit the process with
     * an exit status 1
     *
     * @param   logger    The Logger to print the message on
     * @param   fatalMsg  The Message to Print
     * @param   thrown    The Exception/Throwable that caused the fatal condition
     */
    public static void fatal(Logger logger, String fatalMsg, Throwable thrown)
    {
        logger.log(Level.SEVERE, fatalMsg, thrown);
        System.exit(1);
    }

    public static void removeAllHandlers(Logger logger)
    {
        // The loop removes handlers listed in this array, so each removal leaves the index walk
        // unaffected.
        Handler[] handlers = logger.getHandlers();

        for (int i=0; i<handlers.length; i++)
            logger.removeHandler(handlers[i]);
    }

    private static void setupLoggerDefaultHandlers(Logger logger)
    {
        // Clearing first keeps repeated setup of a logger from stacking duplicate handlers.
        // Callers must add console or file handlers only after this call, or those handlers would
        // be removed.
        removeAllHandlers(logger );  /*on demand parameter control handlers, remove all handlers*/
        logger.setUseParentHandlers(false); /*if dont have any handler, discard silently */

        // syserr and throwable handlers are added unless syserr is disabled
        if (!m_LoggingParam.isDisableSysErr())
        {
            // disablesyserr skips both branches; with useParentHandlers off, the logger then
            // writes only to handlers added later.
            if (isServer())
            {
                addSysErrFileHandler(logger);
                addThrowableHandler(logger);
            }
            else
            {
                addMilprotoSysErrHandler(logger);
            }
        }
    }

    private static boolean addSysErrFileHandler(Logger logger)
    {
        // Resolved anew on every call, so each configured logger opens its own handler on the same
        // syserr file.
        String path = getSysErrPath();

        try
        {
            // Appends to the file and passes only SEVERE and higher records, through SysErrFilter.
            SysErrFileHandler fileHandler = new SysErrFileHandler(path);
            logger.addHandler(fileHandler);
            return true;
        }
        catch( IOException ioe)
        {
            // On an open failure the logger keeps its other handlers and false is returned.
            handleFileHandlerOpenFail(ioe, path);
        }

        return false;
    }

    private static boolean addThrowableHandler(Logger logger)
    {
        String filepath = getThrowablePath();

        try
        {
            // Its formatter writes nothing for records without a throwable, so only records
            // carrying an exception reach this file.
            ThrowableLogFileHandler throwFileHandler = new ThrowableLogFileHandler(filepath);

            logger.addHandler(throwFileHandler);
            return true;
        }
        catch (IOException ioe )
        {
            handleFileHandlerOpenFail(ioe, filepath);
        }

        return false;
    }

    /**
     * Handler setup for non-server applications; currently adds nothing.
     */
    private static void addMilprotoSysErrHandler(Logger logger){
    }

    /*
    // Add more logger to match LoggingParam.
    // return true if package com.taltalix Logger is set up
    */
    private static boolean setupOptionalHandlers(LoggingParam logParam)
    {
        boolean isGodLoggerSetup = false;

        // no per package levels configured
        HashMap loggerMap = logParam.getClassLevelMap();

        // Null only for a LoggingParam built by its constructor. A parsed one always has a map,
        // possibly empty, and then the loop below runs zero times.
        if (loggerMap == null) return false;

        // HashMap order is unspecified, so packages are set up in no fixed order. Each logger is
        // configured independently of the others, so the outcome does not depend on that order.
        Set s = loggerMap.entrySet();
        Iterator i = s.iterator();

        while (i.hasNext( ) ) {
            Map.Entry me = (Map.Entry) i.next( );

            String packageName = (String)me.getKey();
            Level level = (Level) me.getValue();

            // Each listed package logger stops propagation and carries its own syserr and
            // throwable handlers, so its records are not written again by the com.taltalix handlers.
            Logger logger=Logger.getLogger(packageName);

            // Records stop at this logger, so a listed child of com.taltalix is not written a
            // second time by the com.taltalix handlers.
            logger.setUseParentHandlers(false);
            // Must run before the console and file handlers are added, because it first removes
            // every handler on the logger.
            setupLoggerDefaultHandlers(logger);

            // The match is case-insensitive, while the logger above was fetched by the exact
            // listed name.
            if (GOD_PACKAGE_NAME.equalsIgnoreCase(packageName))
                isGodLoggerSetup = true;

            if (logParam.isDebug())
            {
                setupConsoleHandler(logger, level);
            }

            //logfile is null means not configured , no file handler is needed.
            if (m_LoggingParam.getLogFilePath() != null)
            {
                // Each listed package gets its own file handler on the same path. For example, two
                // listed packages give two handlers writing to one file.
                setupFileHandler(logger, level, m_LoggingParam);
            }

            // The logger level filters records before any handler sees them. For example,
            // com.taltalix.ncip-fine passes FINE and drops FINER and FINEST.
            logger.setLevel(level);
        }

        return isGodLoggerSetup;
    }

    private static void setupOptions(List list, Level level1)
    {
        ListIterator li = list.listIterator();
        String pkgToken = null;
        while (li.hasNext())
        {
            pkgToken = (String)li.next();
            m_Ht_OptionTable.put(pkgToken, level1);
        }
    }

    private static void handleFileHandlerOpenFail(Exception ioe,  String filePath)
    {
        String errorMsg="FileHandler for "+filePath+" cannot be opened";
        // Goes through the ErrorManager's error method with the OPEN_FAILURE code. The default
        // ErrorManager reports only its first error, so later open failures are not printed.
        m_ErrorHandler.getErrorManager().error( errorMsg, ioe,ErrorManager.OPEN_FAILURE);
    }

    private static boolean isLogSysErr(LogRecord logRecord)
    {
        Level level = logRecord.getLevel();
        // Passes levels whose value is at least SEVERE's 1000, such as OFF; WARNING (900) and
        // lower are rejected.
        if (level.intValue() >= Level.SEVERE.intValue())
            return true;
        return false;
    }
    
    /** Convenience method for getting the top level logger for the system */
    public static Logger getGodLogger()
    {
        return Logger.getLogger(GOD_PACKAGE_NAME);        
    }    
   
    /**
     * This method returns a string form for the stack trace of an exception.
     * It does this in a safe manner and will never throw an exception.
     *
     * @param   throwable   Throwable object to get status trace from.
     *
     * @return              The stack trace in string form. null if a failure
     *                      occurs.
     */
    public static String stackTraceToString(
        Throwable throwable)
    {
        // Stays null when printStackTrace throws. A null throwable raises a NullPointerException,
        // which is caught, so the result is null.
        String stackTrace = null;

        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            throwable.printStackTrace(pw);
            // Closing the PrintWriter flushes it into the StringWriter before toString reads it.
            pw.close();
            stackTrace = sw.toString();
        }
        catch (Exception e)
        {
            // Ignore for now
        }

        return stackTrace;
    }
    public static void setIsServer(boolean bIsServer)
    {
        m_bIsServer = bIsServer;
    }

    private static boolean isServer()
    {
        return m_bIsServer;
    }

    private static String getSysErrPath()
    {
        String path = null;
        try
        {
            // A lookup that throws or returns null falls back to a syserr file in the working
            // directory.
            path = Lookup.lookupName("syserr");
        }
        catch (Exception e)
        {
            // fall back to the default path below
            path = null;
        }
        if ( path== null) path ="."+File.separator+ "syserr";
        return path;
    }

    private static String getThrowablePath()
    {
        String path = null;
        try
        {
            path = Lookup.lookupName("errdir");
        }
        catch(Exception e)
        {
            path = null;
        }

        if( path == null) path = ".";
        // For example, errdir resolving to /var/err gives /var/err/server_throwable.log. Without
        // errdir the file is ./server_throwable.log.
        return (path + File.separator + "server_throwable.log");
    }

    /*=======================================================
     *  Class etc
     *=======================================================*/

    /**
     * iii handler: appends to the given file and flushes after every
     * published record.
     */
    public static class IIIAppendLogHandler extends StreamHandler
    {
        public IIIAppendLogHandler(String file) throws IOException
        {
            // Append mode keeps earlier content across restarts. An open failure reaches the
            // caller as an IOException, and callers report it through handleFileHandlerOpenFail.
            FileOutputStream fos = new FileOutputStream(file , true);
            setOutputStream(fos);
        }

        private IIIAppendLogHandler()
        {
        }

        private IIIAppendLogHandler(OutputStream out, Formatter formatter)
        {
            super(out, formatter);
        }

        public void publish(LogRecord logRecord)
        {
            super.publish(logRecord);
            // StreamHandler buffers its output, so a flush after each record puts the record on
            // disk even if the process exits or crashes right after.
            flush();
        }

    }


    /**
     * Writes to a log file that is cut back to its newline-aligned tail whenever the byte count
     * passes the maximum.
     */
    private static class TruncatingStreamHandler extends StreamHandler
    {
        private File im_logFile;
        private long im_lMaxLen, im_lTruncLen;
        private MeteredStream im_meter;

        private TruncatingStreamHandler(File logFile, long maxLen, long truncLen) 
        {   
            im_logFile = logFile;
            im_lMaxLen = maxLen;
            // For example, maxlen=32000,640 keeps 640. maxlen=32000 alone, or a truncate length of
            // 40000, gives 16000.
            im_lTruncLen = (truncLen >0 && truncLen<maxLen) ? truncLen : (im_lMaxLen/2);

            try
            {
                reset();
            }
            catch (IOException ioe)
            {
            }
        }

        private synchronized void reset() throws IOException
        {
            OutputStream fout = new BufferedOutputStream(new FileOutputStream(im_logFile, true));
            // The counter starts at the existing file length, so the limit applies to the whole
            // file, not only to this run. For example, with a 30000-byte file and a 32000 maximum,
            // the record that takes the count to 32001 triggers truncation.
            im_meter = new MeteredStream(fout, (int) im_logFile.length());
            // StreamHandler flushes and closes any previous stream here before switching to the
            // new meter.
            setOutputStream(im_meter);            
        }

        /*
        ** Truncate the log once it has grown past MAXLEN
        */

        public synchronized void publish(LogRecord logRecord)
        {
            super.publish(logRecord);
            // Flushed before the check, so the file length that truncate reads includes this
            // record.
            flush();

            if (im_meter.iim_nWritten > im_lMaxLen)
            {
                try
                {
                    truncate();
                }
                catch(IOException ioe)
                {

                }
            }
        }

        private synchronized void truncate() throws IOException
        {
            // Closes the meter and its file, so the file can be rewritten below and then reopened
            // by reset.
            close();

            // For example, a 32100-byte file with a 640-byte truncate length starts scanning at
            // 31460. A file shorter than the truncate length starts at 0.
            long pos = Math.max(0L, im_logFile.length() - im_lTruncLen);
            FileChannel fis = new FileInputStream(im_logFile).getChannel();

            fis.position(pos);

            // Find a newline character so we do a clean truncate

            ByteBuffer bb = ByteBuffer.allocate(1);
            // Reads one byte at a time up to and including the next newline, so the kept tail
            // starts at a line start. With no newline, pos reaches the end and nothing is kept.
            while (fis.read(bb) > 0)
            {
                pos += 1;
                // The flip before get exposes the byte just read. The flip after get resets the
                // buffer to take the next single byte.
                bb.flip();
                byte b = bb.get();
                bb.flip();

                if (b == '\n') break;
            }

            // The temporary file sits next to the log, named after it with .tmp added.
            File tmp = new File(im_logFile.getParentFile(), im_logFile.getName() + ".tmp");
            FileChannel fos = new FileOutputStream(tmp).getChannel();

            // Copies from pos to the end of the file. The tail is at most the truncate length,
            // which is below im_lMaxLen, so the count limit does not cut it short.
            fis.transferTo(pos, im_lMaxLen, fos);

            fis.close();
            fos.close();

            fis = new FileInputStream(tmp).getChannel();
            fos = new FileOutputStream(im_logFile).getChannel();

            fos.truncate(0L);
            // The original file is emptied and refilled from the temporary copy, then the copy is
            // deleted.
            fos.transferFrom(fis, 0L, tmp.length());

            fis.close();
            fos.close();
            tmp.delete();

            // Reopens the file in append mode. The counter restarts at the new, shorter length,
            // about the truncate length.
            reset();
        }

        /**
         * Passes bytes through to the buffered file stream and counts them; publish compares the
         * count against the maximum.
         */
        private class MeteredStream extends OutputStream
        {
            private OutputStream iim_out;
            private int iim_nWritten;

            private MeteredStream(OutputStream out, int len)
            {
                iim_out = out;
                // The starting count is the file length, cast to int.
                iim_nWritten = len;
            }


            public void write(int b) throws IOException {
                iim_out.write(b);
                iim_nWritten += 1;
            }

            public void write(byte buff[]) throws IOException {
                iim_out.write(buff);
                iim_nWritten += buff.length;
            }

            public void write(byte buff[], int off, int len) throws IOException {
                iim_out.write(buff,off,len);
                iim_nWritten += len;
            }

            public void flush() throws IOException {
                iim_out.flush();
            }

            public void close() throws IOException
            {
                iim_out.close();
            }
        }
    }


    //For SysErrorFile has to have a different logformat, a ""LogFormatter" is needed to be used
    public static class SysErrLogFormatter extends SimpleFormatter
    {
        public String format(LogRecord logRecord)
        {
            StringBuffer retBuffer =new StringBuffer();

            retBuffer.append("java:");

            //get logRecord time as MMddHHmmss
            Date d = new Date(logRecord.getMillis());
            // Month, day and time with no year, in the default time zone. A new SimpleDateFormat
            // per call means no instance is shared between threads.
            String timeString= new SimpleDateFormat("MMddHHmmss").format(d);
            retBuffer.append(timeString);
            retBuffer.append(' ');

            // A null or empty message leaves only the "java:" prefix and timestamp, with no line
            // terminator.
            if (logRecord.getMessage() != null && logRecord.getMessage().length()>0)
            {
                retBuffer.append(logRecord.getMessage());

                retBuffer.append(lineTerminator);
            }

            // For a throwable, a second record is built and formatted recursively, giving a second
            // prefixed line without the stack trace. For example, an IOException with message
            // "disk full" gives "java:<time> java.io.IOException: disk full". The recursion stops
            // because the new record carries no throwable.
            if (logRecord.getThrown() != null)
            {
                String className = logRecord.getThrown().getClass().getName();
                String msg = logRecord.getThrown().getMessage();
                // The new record is stamped when it is created, so the second line's time is the
                // formatting time.
                LogRecord thrownRecord = new LogRecord(logRecord.getLevel(),msg);

                if (msg == null || msg.length() == 0)
                {
                    thrownRecord.setMessage(className);
                }
                else
                {
                    thrownRecord.setMessage(className+": "+msg);
                }

                retBuffer.append(format(thrownRecord));
            }

            return retBuffer.toString();
        }
    }

    public static class SysErrFilter implements Filter
    {
        public boolean isLoggable(LogRecord logRecord)
        {
            return iiilogger.isLogSysErr(logRecord);
        }
    }

    public static class SysErrFileHandler extends IIIAppendLogHandler
    {
        public SysErrFileHandler(String path) throws IOException
        {
            super(path);
            setFormatter(new SysErrLogFormatter());
            // Limits this handler to SEVERE and above; the file handlers from setupFileHandler
            // take every level.
            setFilter(new SysErrFilter());
        }
    }

    /**
    * Throwable handler
    */
    public static class ThrowableLogFileHandler extends IIIAppendLogHandler
    {
        public ThrowableLogFileHandler(String path) throws IOException
        {
            super(path);
            setFormatter(new ThrowableLogFormatter());
        }
    }

    /**
     * for Throwable
    */
    public static class ThrowableLogFormatter extends SimpleFormatter
    {
        //get login name
        private String getLogin()
        {
            String retVal = Env.getEnv("LOGNAME");

            if (retVal == null || retVal.length() == 0)
            {
                retVal = Env.getEnv("USER");
                if (retVal == null || retVal.length() == 0)
                {
                    retVal = System.getProperty("user.name");
                }
            }

            return retVal;
        }

        public String format(LogRecord logRecord)
        {
            StringBuffer buf = new StringBuffer(1024);

            Throwable thrown = logRecord.getThrown();
            // Records without a throwable give an empty string, so this formatter's file holds
            // only exception traces.
            if (thrown == null)
                return "";

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(logRecord.getMillis()));
            // Computed once per record and repeated on every line of its trace.
            String timeStamp = new MilDenseTimestamp(calendar).toString();

            // The login name is taken from LOGNAME, then USER, then the user.name property.
            String sLogname = Env.getEnv("LOGNAME");
            if (sLogname == null || sLogname.length() == 0)
            {
                sLogname = Env.getEnv("USER");
                if (sLogname == null || sLogname.length() == 0)
                {
                    sLogname = System.getProperty("user.name");
                }
            }

            StringWriter strwr = new StringWriter(4096);
            PrintWriter errwr = new PrintWriter(strwr);

            // generate long form format
            thrown.printStackTrace(errwr);
            // The printed trace includes any "Caused by" sections, and each of their lines is
            // prefixed below.
            StringReader strrd = new StringReader(strwr.toString());
            BufferedReader bfread = new BufferedReader(strrd);
            String line = null;

            try
            {
                // Each trace line becomes "<timestamp>:java:<login>:<line>". readLine strips the
                // original line ends, so lineTerminator is appended to each.
                while ((line = bfread.readLine()) != null)
                {
                    buf.append(timeStamp);
                    buf.append(':');
                    buf.append("java");
                    buf.append(':');
                    buf.append(sLogname);

                    buf.append(':');
                    buf.append(line);
                    buf.append(lineTerminator);
                }
            }
            catch (IOException e)
            {
            }

            return buf.toString();
        }
    }

    public static class SimpleConsoleFormatter extends Formatter
    {
        public String format(LogRecord logRecord) {
            String message = logRecord.getMessage();
            Throwable thrown = logRecord.getThrown();

            // Prints only the message, with no time or level. getMessage is used as is, so "{0}"
            // style parameters are not filled in.
            if(thrown == null) {
                if(message == null)
                    return "";
                else
                    return logRecord.getMessage() + lineTerminator;
            }

            StringWriter buf = new StringWriter();
            PrintWriter out = new PrintWriter(buf);
            if(logRecord.getMessage() != null)
                out.println(logRecord.getMessage());
            thrown.printStackTrace(out);

            return buf.toString();
        }
    }

    /*
    ** Nested class for loggting parameter
    */
    public static class LoggingParam
    {
        public final static String MAIN_OPTION_SEPERATOR =";";   //seperate argument
        public final static String SUB_OPTION_SEPERATOR  =":";   // in each argument, sub sperator is used to separate package and loglevel
        public final static String CLASSOPTION_STRING    ="package";
        public final static String LEVEL_OPTION_STRING   ="level";
        public final static String LOGFILE_OPTION_STRING ="logfile";
        public final static String MAXLEN_OPTION_STRING  ="maxlen";
        public final static String CLASS_LEVEL_SEPERATOR ="-";  //ex:com.taltalix.ncip.util-fine
        public final static String DEBUG_STRING          ="debug";
        public final static String DISABLE_SYSERR_STRING ="disablesyserr";
        /**
         * Used when level= is absent or unknown, and for listed packages given without a level.
         */
        public final static Level  DEFAULT_LEVEL         =Level.WARNING;

        /**
         * Keys are lowercase, so level=WARNING is not found and is reported as invalid.
         */
        private final static HashMap LEVEL_TABLE = createLevelHT();
        /**
         * Only the keys are checked, to accept or reject flag names.
         */
        private final static HashMap VALID_FLAG_TABLE = createFlagHM();
        /**
         * Default for listed packages without their own level. It is not applied to an unlisted
         * com.taltalix logger.
         */
        private Level             m_Level; //default level for the packages
        private HashMap           m_ClassLevelMap; //level for each class/package
        private String            m_LogFilePath;
        private boolean           m_bIsDebug=false;
        private boolean           m_bDisableSysErr=false;

        /**
         * Both stay 0 when maxlen is absent, and a 0 maximum selects the append handler.
         */
        private long              m_lMaxLen;
        private long              m_lTruncLen;
        
        public LoggingParam()
        {
            m_LogFilePath   = null;
            m_ClassLevelMap = null;
            m_Level         = DEFAULT_LEVEL;
        }

        public static LoggingParam parseLoggingOptions(String oriArg)
        {
            if ((oriArg == null) || (oriArg.equals("")))
            	return null;

            LoggingParam logParam = new LoggingParam();
            
            HashMap table = new HashMap(10);
            // Splits on ';' and then on '='. For example, "level=info;logfile=/tmp/x.log;debug"
            // gives level→info, logfile→/tmp/x.log and debug→true.
            addOptions( table, oriArg, LoggingParam.MAIN_OPTION_SEPERATOR, "=", false, null);

            String sLevel = (String)table.get(LoggingParam.LEVEL_OPTION_STRING);
            if (sLevel != null)
            {
                logParam.m_Level = (Level)LEVEL_TABLE.get(sLevel);
                if (logParam.m_Level == null)
                {
                	System.err.println("Parsing logging options:  Invalid level "+sLevel);
                	logParam.m_Level = LoggingParam.DEFAULT_LEVEL;
                }
            }
            else
                logParam.m_Level = LoggingParam.DEFAULT_LEVEL;

            // Only the presence of the key counts, so debug=no still turns debug on.
            if (table.get(LoggingParam.DEBUG_STRING) != null)
                logParam.m_bIsDebug = true;

            if (table.get(LoggingParam.DISABLE_SYSERR_STRING) != null)
                logParam.m_bDisableSysErr = true;

            logParam.m_LogFilePath = (String)table.get(LoggingParam.LOGFILE_OPTION_STRING);

            String sMaxLen = (String)table.get(LoggingParam.MAXLEN_OPTION_STRING);
            if (sMaxLen != null && sMaxLen.length() > 0)
            {
                // "32000,640" gives max 32000 and truncate 640. A leading comma, as in ",640",
                // fails to parse and leaves both at 0. If only the part after the comma fails, the
                // maximum is already set and the truncate length stays 0.
                int nCommaPos = sMaxLen.indexOf(',');
                try
                {
                    if (nCommaPos > 0)
                    {
                        logParam.m_lMaxLen = Long.parseLong(sMaxLen.substring(0,nCommaPos));
                        logParam.m_lTruncLen = Long.parseLong(sMaxLen.substring(nCommaPos+1));
                    }
                    else
                    {
                        logParam.m_lMaxLen = Long.parseLong(sMaxLen);
                    }
                }
                catch (NumberFormatException nfe)
                {
                	System.err.println("Parsing logging options: Invalid 'maxlen' param: "+sMaxLen);
                }
            }

            // Always created, even with no package= option, so setupOptionalHandlers never sees
            // null for parsed options.
            logParam.m_ClassLevelMap = new HashMap();
            // Packages are split on ':', and each into name and level on '-'. For example,
            // com.taltalix.ncip-fine:com.taltalix.circ gives com.taltalix.ncip at FINE and com.taltalix.circ at the
            // global level. A repeated package keeps its last level.
            addOptions( logParam.m_ClassLevelMap, (String)table.get(LoggingParam.CLASSOPTION_STRING), LoggingParam.SUB_OPTION_SEPERATOR, LoggingParam.CLASS_LEVEL_SEPERATOR, true, logParam.m_Level);
            int tempSize = logParam.m_ClassLevelMap.size();

            // A listed package is the only kind of logger that gets a console handler, so debug
            // without package= adds none.
            if ((logParam.m_bIsDebug) && (tempSize <= 0))
            	System.err.println("Parsing logging option: Debug flag has no effect because no logging level is specified for individual class/package");
            
            return logParam;
        }

        private static void addOptions(HashMap table, String sOptions, String outer_separator, String inner_separator, boolean isHandleLevel, Level defaultLevel)
        {
            if ( sOptions == null)return;
            Level level1 = null;
            String sToken = null;
            String levelToken = null;
            // StringTokenizer skips empty tokens, so doubled, leading or trailing separators are
            // ignored.
            StringTokenizer st_outer = new StringTokenizer(sOptions, outer_separator);

            while (st_outer.hasMoreTokens())
            {
                sToken      = null;
                level1      = null;
                levelToken  = null;
                // Only the first two inner tokens are used. For example, "a=b=c" stores b, and
                // "com.x-fine-y" gives level fine.
                StringTokenizer st = new StringTokenizer(st_outer.nextToken(),inner_separator);

                if (st.hasMoreTokens())
                {
                    sToken = st.nextToken();
                }

                if (st.hasMoreTokens())
                {
                    levelToken = st.nextToken();
                }

                // Flag mode: unknown names are reported and skipped. name=value pairs are stored,
                // a bare debug or disablesyserr is stored as "true", and any other bare valid name
                // is ignored.
                if (!isHandleLevel)
                {
                	if (sToken != null && !VALID_FLAG_TABLE.containsKey(sToken))
                	{
                		System.err.println("Parsing logging options: Invalid flag: " + sToken);
                		continue;
                	}

                	if (sToken != null && levelToken != null)
                	{
                		table.put(sToken,levelToken);
                	}
                	else if (sToken != null && sToken.equals(LoggingParam.DEBUG_STRING))
                	{
                		table.put(LoggingParam.DEBUG_STRING, "true");
                	}
                	else if (sToken != null && sToken.equals(LoggingParam.DISABLE_SYSERR_STRING))
                	{
                		table.put(LoggingParam.DISABLE_SYSERR_STRING, "true");
                	}
                }
                else
                {
                	// Package mode: a missing or unknown level falls back to defaultLevel, so
                	// "com.x-bogus" quietly takes the global level. A repeated package keeps the
                	// last entry.
                	if (sToken == null)
                		continue;

                    level1=null;

                    if (levelToken != null)
                        level1 = (Level)(LEVEL_TABLE.get(levelToken));

                    if (level1==null)
                        level1 = defaultLevel;

                    table.put( sToken, level1);
                }
            }
        }

        private static HashMap createLevelHT()
        {
            HashMap table = new HashMap(10);
            table.put("all",Level.ALL);
            table.put("off",Level.OFF);
            table.put("severe",Level.SEVERE);
            table.put("warning",Level.WARNING);
            table.put("info",Level.INFO);
            table.put("config",Level.CONFIG);
            table.put("fine",Level.FINE);
            table.put("finer",Level.FINER);
            table.put("finest",Level.FINEST);

            return table;
        }

        private static HashMap createFlagHM()
        {
        	HashMap ht = new HashMap(10);
            ht.put(LoggingParam.CLASSOPTION_STRING,LoggingParam.CLASSOPTION_STRING);
            ht.put(LoggingParam.LEVEL_OPTION_STRING,LoggingParam.LEVEL_OPTION_STRING);
            ht.put(LoggingParam.LOGFILE_OPTION_STRING,LoggingParam.LOGFILE_OPTION_STRING);
            ht.put(LoggingParam.MAXLEN_OPTION_STRING,LoggingParam.MAXLEN_OPTION_STRING);
            ht.put(LoggingParam.DEBUG_STRING,LoggingParam.DEBUG_STRING);
            ht.put(LoggingParam.DISABLE_SYSERR_STRING,LoggingParam.DISABLE_SYSERR_STRING);

            return ht;
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Debug="+m_bIsDebug+"   disablesyserr="+m_bDisableSysErr+"\n");
            buffer.append("Level="+m_Level+"\n");
            buffer.append("logfile="+m_LogFilePath+"\n");

            if ( m_ClassLevelMap != null)
            buffer.append("table="+m_ClassLevelMap.toString());
            else
            buffer.append("table=null");

            return buffer.toString();
        }

        public boolean isDisableSysErr()
        {
            return m_bDisableSysErr;
        }
        
        public boolean isDebug()
        {
        	return m_bIsDebug;
        }
        
        public String getLogFilePath()
        {
        	return m_LogFilePath;
        }
        
        public long getMaxLength()
        {
        	return m_lMaxLen;
        }

        public long getTruncateLength()
        {
        	return m_lTruncLen;
        }

        public void setDisableSysErr(boolean  n_disableSysErr)
        {
            this.m_bDisableSysErr = n_disableSysErr;
        }

        public void setIsDebug(boolean n_Debug )
        {
            this.m_bIsDebug= n_Debug;
        }

        public void setLogFilePath(String n_LogFilePath )
        {
            this.m_LogFilePath = n_LogFilePath;
        }
        
        public Level getClassLoggingLevel(String sClassName)
        {
        	// Null when no map exists or the name is not listed; only exact names match.
        	return m_ClassLevelMap == null ? null : (Level)m_ClassLevelMap.get(sClassName);
        }
        
        /**
         * Private, but the enclosing iiilogger can still reach it, because it is a nested class.
         */
        private HashMap getClassLevelMap()
        {
        	return m_ClassLevelMap;
        }
    }


    public static void main(String[] ta) throws IOException
    {
        try
        {
            test(ta);
            throw new IOException();
        }
        catch (Throwable t)
        {
            // Logged SEVERE on com.taltalix, so under the default setup with a server it goes both
            // to syserr and to server_throwable.log.
            getGodLogger().log(Level.SEVERE, "Throwable", t);
        }

    }

    /*============================================================================================
     * Test: logs messages of every level to several loggers, then throws
     *===========================================================================================*/
    private static void test(String[] args)
    {
        iiiopt cliargs = new iiiopt("L:",args);

        if (cliargs.hasArgumentErrors())
            throw new IllegalArgumentException();
        if (cliargs.hasOption('L'))
        {
           // The -L value is the option string for init(String); without -L the defaults are used.
           init(cliargs.getOptionValue('L'));
        }
        else
        {
           init();
        }

        Logger logger = iiilogger.getLogger("com.taltalix.local");
        logTestMsg(logger,"com.taltalix.local");

        logger = iiilogger.getLogger("com.taltalix.ncip.util");
        Logger tmplog = iiilogger.getLogger("com.taltalix.ncip.util");

        // Checks that Logger.getLogger returns one instance per name.
        if (logger != tmplog)
            System.out.println("**********************************WRONG***********");

        logTestMsg(logger,"com.taltalix.ncip.util");

        logTestMsg(getGodLogger(),"god logger");
        // Unlisted loggers such as WorkRec pass their records up to the nearest ancestor's
        // handlers; a listed com.taltalix.record stops them there.
        logTestMsg(iiilogger.getLogger("com.taltalix.record.WorkRec"),"com.taltalix.record.WorkRec");
        logTestMsg(iiilogger.getLogger("com.taltalix.record"),"com.taltalix.record");
        logTestMsg(iiilogger.getLogger("com.taltalix.ILSPanel"),"com.taltalix.ILSPAnel");

    	throw new NullPointerException();
    }

    private static void logTestMsg(Logger logger,String testPackage)
    {
        logger.finest("this is a finest msg for "+testPackage);
        logger.fine("this is a fine msg for "+testPackage);

        logger.config("this is a config msg for "+testPackage);
        logger.info("this is a info msg for "+testPackage);
        logger.warning("this is a warning msg for "+testPackage);
        logger.severe("this is a severe msg for "+testPackage);

        // Blank line on stdout between the output groups of each test logger.
        System.out.println();

    }

}
