/*
 * Configures java.util.logging for the com.taltalix logger tree from one option string, and
 * supplies the handlers and formatters it attaches. init parses the string into a LoggingParam
 * once. Each listed package logger then gets its own level and the default handlers, plus a
 * console handler and a shared log-file handler when the flags ask for them; "com.taltalix" gets
 * the defaults separately unless it was listed. In server mode the default handlers append SEVERE
 * records to a syserr file and stack traces to a throwable log, at paths found through Lookup. All
 * state is static, and getLogger calls init first, so the first call to either one fixes the
 * configuration for the process.
 */
package com.taltalix.server;

import com.taltalix.Env;
import com.taltalix.Lookup;
import com.taltalix.MilDenseTimestamp;
import com.taltalix.iiiopt;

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

public class iiilogger
{
	/**
	 * Compared case-insensitively with each listed package name in setupOptionalHandlers; it is
	 * also the logger that getGodLogger and the message-only fatal overloads use.
	 */
	public static final String GOD_PACKAGE_NAME = "com.taltalix";
	private static HashMap m_Ht_OptionTable;
	private static HashMap m_Ht_InitTable = new HashMap();
	/**
	 * Set on the first init call, so every later call, including the one inside each getLogger,
	 * returns at once.
	 */
	private static boolean m_bInited = false;
	/**
	 * Used only for its ErrorManager, to report handler files that cannot be opened; it is never
	 * attached to a logger.
	 */
	private static ConsoleHandler m_ErrorHandler = new ConsoleHandler();
	/**
	 * Chooses the branch in setupLoggerDefaultHandlers: the syserr and throwable file handlers
	 * when true, addMilprotoSysErrHandler otherwise. It only has effect if set before init runs.
	 */
	private static boolean m_bIsServer = true;
	/**
	 * Null until init runs; afterwards it is read by setupLoggerDefaultHandlers and
	 * setupOptionalHandlers.
	 */
	private static LoggingParam m_LoggingParam = null;
	private static String lineTerminator = System.getProperty("line.separator");

	private iiilogger() {}

	/**
	 * Runs init() with no options first. If no caller has configured logging yet, the no-option
	 * setup becomes permanent, so init(String) must be called before the first getLogger for
	 * options to apply. The same name returns the same Logger object from java.util.logging.
	 */
	public static synchronized Logger getLogger(String name)
	{
		//set up all logging
		iiilogger.init();
		Logger target = Logger.getLogger(name);
		return target;
	}

	/**
	 * Adds one handler writing to param's log file, filtered at level. It uses a size-capped
	 * TruncatingStreamHandler when maxlen parsed to a positive number, otherwise an appending
	 * handler. Each listed logger calls this with the same path, so each one opens its own stream
	 * on that file. If the appending handler cannot open the file, the failure is reported and the
	 * logger gets no file handler.
	 */
	private static void setupFileHandler(Logger target, Level level, LoggingParam param)
	{
		Handler handler = null;
		if (param.getMaxLength() > 0) {
			File file = new File(param.getLogFilePath());
			long maxLen = param.getMaxLength();
			long truncLen = param.getTruncateLength();
			handler = new TruncatingStreamHandler(file, maxLen, truncLen);
		}
		else {
			String filePath = param.getLogFilePath();
			try {
				handler = new IIIAppendLogHandler(filePath);
			}
			catch (IOException e)
			{
				iiilogger.handleFileHandlerOpenFail(e, filePath);
			}
		}
		if (handler !=null) {
			handler.setLevel(level);
			handler.setFormatter(new SysErrLogFormatter());  // even for regular com.taltalix.logging
			target.addHandler(handler);
		}
	}

	/**
	 * Prints records at or above level to standard error through SimpleConsoleFormatter;
	 * setupOptionalHandlers adds it only when the debug flag is set.
	 */
	private static void setupConsoleHandler(Logger target, Level level)
	{
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(level);
		consoleHandler.setFormatter(new SimpleConsoleFormatter());
		target.addHandler(consoleHandler);
	}

	/**
	 * The order matters: parse first, then set up the listed packages, then give "com.taltalix"
	 * its defaults only if it was not listed. Example: "package=com.taltalix.ncip-fine" configures
	 * com.taltalix.ncip at FINE with its own handlers, and com.taltalix still receives the default
	 * handlers.
	 */
	public static synchronized void init(String argument)
	{
		if (m_bInited)
			return;
		m_bInited = true;

		if (argument == null || argument.equals(""))
			m_LoggingParam = new LoggingParam();
		else {
			m_LoggingParam = LoggingParam.parseLoggingOptions(argument);
			}

		boolean isGodSetup = setupOptionalHandlers(m_LoggingParam);
		if (!isGodSetup) {
			Logger god_logger = Logger.getLogger(GOD_PACKAGE_NAME);
			setupLoggerDefaultHandlers(god_logger);
			}
	}

	public static void init() {
		iiilogger.init(null);
	}

	public static void fatal(String msg) {
		iiilogger.fatal(getGodLogger(), msg);
	}
	public static void fatal(String msg, Throwable thrown) {
		iiilogger.fatal(getGodLogger(), msg, thrown);
	}

	/**
	 * Logs at SEVERE through the given logger and then ends the process with exit status 1, so no
	 * code after the call runs. The record goes to whatever handlers the logger and its parents
	 * have at that moment.
	 */
	public static void fatal(Logger logger, String msg) {
		logger.log(Level.SEVERE, msg);
		System.exit(1);
	}
	public static void fatal(Logger logger, String msg, Throwable thrown) {
		logger.log(Level.SEVERE, msg, thrown);
		System.exit(1);
	}
	/**
	 * getHandlers returns an array snapshot, so removing handlers inside the loop does not disturb
	 * the iteration.
	 */
	public static void removeAllHandlers(Logger logger) {
		Handler handlers[] = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++)
			logger.removeHandler(handlers[i]);
	}

	/**
	 * Resets target to exactly the default set: the syserr and throwable files in server mode, the
	 * other branch otherwise, or nothing when disablesyserr was given. It reads m_LoggingParam, so
	 * it must only run after init has assigned it.
	 */
	private static void setupLoggerDefaultHandlers(Logger target) {
		removeAllHandlers(target);
		// Without this, a record from a configured logger would also be printed by the handlers of
		// "com.taltalix" above it.
		target.setUseParentHandlers(false);  // prevents duplicate logging by propagation along hierarchy
		if (!m_LoggingParam.isDisableSysErr()) {
			if (m_bIsServer) {
				addSysErrFileHandler(target);
				addThrowableHandler(target);
			}
			else
				addMilprotoSysErrHandler(target);
		}
	}
	/**
	 * On an open failure it reports through the error manager and returns false; the logger then
	 * has no syserr handler.
	 */
	private static boolean addSysErrFileHandler(Logger target) {
		String syserrPath = iiilogger.getSysErrPath();
		try {
			SysErrFileHandler  syserrFileHandler = new SysErrFileHandler(syserrPath);
			target.addHandler(syserrFileHandler);
			return true;
		}
		catch (IOException ioe) {
			iiilogger.handleFileHandlerOpenFail(ioe, syserrPath);
			return false;
		}
	}
	/**
	 * This handler is sent every record that passes the logger's level, but its formatter turns
	 * records without a throwable into empty text, so only stack traces reach the file.
	 */
	private static boolean addThrowableHandler(Logger target) {
		String throwablePath = iiilogger.getThrowablePath();
		try {
			ThrowableLogFileHandler throwableHandler = new ThrowableLogFileHandler(throwablePath);
			target.addHandler(throwableHandler);
			return true;
		}
		catch (IOException e) {
			iiilogger.handleFileHandlerOpenFail(e, throwablePath);
			return false;
		}
	}

	private static void addMilprotoSysErrHandler(Logger target) {
	}

	/**
	 * For each listed package, this sets up the handlers described in setupFileHandler and
	 * setupConsoleHandler, filtered at the package's level, and then sets that level on the
	 * logger. It returns whether "com.taltalix" was among the listed names. HashMap iteration
	 * order is undefined, so loggers are configured in no fixed order.
	 */
	private static boolean setupOptionalHandlers(LoggingParam param) {
		HashMap map = param.getClassLevelMap();
		if (map == null)
			return false;

		Set entrySet = map.entrySet();
		Iterator iterator = entrySet.iterator();
		boolean isGodLoggerSetup = false;
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String name = (String)entry.getKey();
			Level level = (Level)entry.getValue();
			Logger target = Logger.getLogger(name);
			target.setUseParentHandlers(false);  // prevents duplicate logging by propagation along hierarchy
			setupLoggerDefaultHandlers(target);  // all loggers get default handlers regardless
			// Only when "com.taltalix" itself is listed does init() skip giving the root package logger
			// its default handlers.
			if (GOD_PACKAGE_NAME.equalsIgnoreCase(name))
				isGodLoggerSetup = true;

			// specific loggers can get optional handlers and level as configured
			if (param.isDebug())
				setupConsoleHandler(target, level);
			// When called from init, m_LoggingParam is the same object as param.
			if (m_LoggingParam.getLogFilePath() != null)
				// specific loggers can log to same logfile
				setupFileHandler(target, level, m_LoggingParam);
			// The logger level filters records before any handler sees them. So a package listed
			// at finest passes finest records to its syserr handler too, where SysErrFilter still
			// keeps only SEVERE.
			target.setLevel(level);
		}
		// Loggers that are not listed have no handlers of their own and are printed through
		// "com.taltalix".
		return isGodLoggerSetup;
	}

	private static void setupOptions(List packageList,Level optoinalLevel)
	{
		ListIterator iterator = packageList.listIterator();
		while (iterator.hasNext())
		{
			String element = (String) iterator.next();
			//put this logger name (e.g. com.taltalix.ncip) and its level into m_Ht_OptionTable
			m_Ht_OptionTable.put(element , optoinalLevel);
		}

	}

	/**
	 * Reports with code OPEN_FAILURE through m_ErrorHandler's ErrorManager. The JDK's default
	 * ErrorManager prints only the first error it receives, so later open failures print nothing.
	 */
	private static void handleFileHandlerOpenFail(Exception exp, String fileName)
	{
		String msg = "FileHandler for " + fileName + " cannot be opened";

		m_ErrorHandler.getErrorManager().error(msg, exp, ErrorManager.OPEN_FAILURE);
	}

	/**
	 * True for SEVERE and for any level with a higher int value, which includes Level.OFF.
	 */
	private static boolean isLogSysErr(LogRecord record) {
		if (record.getLevel().intValue() >= Level.SEVERE.intValue())
			return true;
		else
			return false;
	}
	public static Logger getGodLogger() {
		return Logger.getLogger(GOD_PACKAGE_NAME);
	}
	/**
	 * Returns the text printStackTrace would print. It returns null if printing throws, including
	 * for a null throwable, because the resulting NullPointerException is caught.
	 */
	public static String stackTraceToString(Throwable throwable) {

		String stackTrace= null;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.close();
			stackTrace = sw.toString();
		}
		catch(Exception ex)
		{

		}
		return stackTrace;

    }
	/**
	 * Must be called before init, since init attaches the handlers chosen by this flag only once.
	 */
	public static void setIsServer(boolean bIsServer) {
		m_bIsServer = bIsServer;
	}
	private static boolean isServer() {
		return m_bIsServer;
	}
	/**
	 * Uses Lookup's "syserr" name. If the lookup throws or returns null, it falls back to syserr
	 * in the working directory, for example ./syserr on Unix.
	 */
	private static String getSysErrPath() {
		String syserrPath;
		try {
			syserrPath = Lookup.lookupName("syserr");
		}
		catch (Exception e) {
			syserrPath = null;
		}
		if (syserrPath == null)
			syserrPath = "." + File.separator + "syserr";
		return syserrPath;
	}
	/**
	 * The directory comes from Lookup's "errdir", falling back to the working directory. The file
	 * name is server_throwable.log in either case, so the fallback gives ./server_throwable.log.
	 */
	private static String getThrowablePath() {
		String throwablePath;
		try {
			throwablePath = Lookup.lookupName("errdir");
		}
		catch (Exception e) {
			throwablePath = null;
		}
		if (throwablePath == null)
			throwablePath = ".";
		return throwablePath + File.separator + "server_throwable.log";
	}
	/**
	 * Holds the parsed options: the global level, a per-package level map, the log file path, the
	 * size limits, and the debug and disablesyserr flags. init reads it only during the one
	 * configuring call, so the setters have effect only before that.
	 */
	public static class LoggingParam
	{
		public static final String MAIN_OPTION_SEPERATOR = ";";         // To separate between package:level option and other options
		public static final String SUB_OPTION_SEPERATOR = ":";   // To separate option groups e.g. package:level option main groups
		public static final String CLASSOPTION_STRING = "package";  			// option param...SYNTAX is package:com.taltalix.ncip-finest:com.taltalix.ncip.util-fine;
		public static final String LEVEL_OPTION_STRING = "level";
		public static final String LOGFILE_OPTION_STRING = "logfile";
		public static final String MAXLEN_OPTION_STRING = "maxlen";
		public static final String CLASS_LEVEL_SEPERATOR = "-";
		public static final String DEBUG_STRING = "debug";
		public static final String DISABLE_SYSERR_STRING = "disablesyserr";
		public static final Level DEFAULT_LEVEL = Level.WARNING;
		/**
		 * Lookups are case-sensitive, so "FINE" is unknown and falls back to the default or global
		 * level.
		 */
		private static final HashMap LEVEL_TABLE = createLevelHT();
		/**
		 * The names accepted as option keys; any other key is reported on stderr and skipped. Only
		 * containsKey is used, so each key simply maps to itself.
		 */
		private static final HashMap VALID_FLAG_TABLE = createFlagHM();

		private Level m_Level;
		private HashMap m_ClassLevelMap;   //maps a com.taltalix class/package to a Level type
		private String m_LogFilePath;
		private boolean m_bIsDebug = false;
		private boolean m_bDisableSysErr = false;
		/**
		 * Zero unless maxlen parses. Zero selects the appending handler instead of the truncating
		 * one.
		 */
		private long m_lMaxLen;
		/**
		 * Stays zero when maxlen has no part after the comma; TruncatingStreamHandler then uses
		 * half of maxlen.
		 */
		private long m_lTruncLen;

		public LoggingParam()
		{
			//This is a default
			m_LogFilePath = null;
			m_ClassLevelMap = null;
			// Defaults to WARNING, with no log file and no package list, so init() gives only
			// "com.taltalix" its default handlers.
			m_Level = DEFAULT_LEVEL;
		}

		/**
		 * Syntax: name=value groups separated by ';', for example
		 * "level=fine;logfile=out.log;maxlen=100000,40000;package=com.taltalix.ncip-finest:com.taltalix.ncip.util;debug".
		 * A null or empty string returns null, not a default object.
		 */
		public static LoggingParam parseLoggingOptions(String arg)
		{
			if (arg == null || arg.equals(""))
				return null;

			LoggingParam param = new LoggingParam();
			HashMap options = new HashMap(10);

			// Splits the string on ';' and each piece on '=' into a name-to-value map. A bare
			// debug or disablesyserr maps to "true"; other bare names such as "level" store
			// nothing.
			addOptions(options, arg, MAIN_OPTION_SEPERATOR, "=", false, null);

			String levelString = (String)options.get(LEVEL_OPTION_STRING);

			if (levelString != null) {
				// An unknown name such as "verbose" prints a message and leaves the level at
				// WARNING.
				param.m_Level = (Level)LEVEL_TABLE.get(levelString);
				if (param.m_Level == null) {
					System.err.println("Parsing logging options:  Invalid level " + levelString);
					param.m_Level = DEFAULT_LEVEL;
				}
			}
			else
				param.m_Level = DEFAULT_LEVEL;

			if (options.get(DEBUG_STRING) != null)
				param.m_bIsDebug = true;

			if (options.get(DISABLE_SYSERR_STRING) != null)
				param.m_bDisableSysErr = true;

			param.m_LogFilePath = (String)options.get(LOGFILE_OPTION_STRING);
			// "maxlen=100000,40000" sets the maximum to 100000 and the truncate length to 40000;
			// "maxlen=100000" leaves the truncate length at 0. If only the second number fails to
			// parse, the first is already assigned and stays. A leading comma makes indexOf return
			// 0, so the whole string is parsed as one number and fails.
			String sMaxLen = (String)options.get(MAXLEN_OPTION_STRING);
			if (sMaxLen != null && sMaxLen.length() > 0) {
				int i = sMaxLen.indexOf(',');
				try {
					if (i > 0) {
						param.m_lMaxLen = Long.parseLong(sMaxLen.substring(0, i));
						param.m_lTruncLen = Long.parseLong(sMaxLen.substring(i+1));
					}
					else
						param.m_lMaxLen = Long.parseLong(sMaxLen);
				}
				catch (NumberFormatException e) {
					System.err.println("Parsing logging options: Invalid 'maxlen' param: " + sMaxLen);
				}
			}

			param.m_ClassLevelMap = new HashMap();
			// A package listed without a level, or with an unknown one, gets the global level.
			// Example: with "level=info", "package=com.taltalix.ncip" maps com.taltalix.ncip to INFO.
			addOptions(param.m_ClassLevelMap, (String)options.get(CLASSOPTION_STRING), SUB_OPTION_SEPERATOR, CLASS_LEVEL_SEPERATOR, true, param.m_Level);

			// The map is never null after parsing, so with no package option setupOptionalHandlers
			// loops over nothing and returns false.
			int tempSize = param.m_ClassLevelMap.size();
			if (param.m_bIsDebug && tempSize <= 0) {
				System.err.println("Parsing logging option: Debug flag has no effect because no logging level is specified for individual class/package");
			}

			return param;
		}

		/**
		 * Tokenizes argString on the outer separator, then each piece on the inner separator,
		 * keeping only its first two tokens. With isLevel false it stores name-to-value pairs
		 * after checking the name. With isLevel true it stores package-to-Level, using
		 * defaultLevel when the level is missing or unknown. StringTokenizer skips empty tokens,
		 * so ";;" adds nothing, and a later duplicate key replaces the earlier one.
		 */
		private static void addOptions(HashMap table, String argString, String outer_seperator, String inner_seperator, boolean isLevel, Level defaultLevel) {

			if (argString == null)
				return;

			StringTokenizer st = new StringTokenizer(argString, outer_seperator);
			while (st.hasMoreTokens()) {
				String part2 = null;
				String part1 = null;

				//there are partitions... name value pair
				StringTokenizer partTokenizer = new StringTokenizer(st.nextToken(), inner_seperator);
				if (partTokenizer.hasMoreTokens())
					part1 = partTokenizer.nextToken();
				if (partTokenizer.hasMoreTokens())
					part2 = partTokenizer.nextToken();

				if (!isLevel) {
					// A piece with no tokens, such as "=", has part1 null; it passes this check
					// and then stores nothing.
					if (part1 != null && !VALID_FLAG_TABLE.containsKey(part1)) {
						System.err.println("Parsing logging options: Invalid flag: " + part1);
						continue;
					}
					// Form key=name, value=value - just keep the flags inthe map
					if (part1 != null && part2 != null)
						table.put(part1, part2);
					else if (part1 != null && part1.equals(DEBUG_STRING))
						table.put(DEBUG_STRING, "true");
					else if (part1 != null && part1.equals(DISABLE_SYSERR_STRING))
						table.put(DISABLE_SYSERR_STRING, "true");
				}
				else {
					// key = package, value = level
					if (part1 == null)
						continue;
					Level level = null;
					if (part2 != null)
						level = (Level)LEVEL_TABLE.get(part2);
					if (level == null)
						level = defaultLevel;
					table.put(part1, level);
				}
			}
		}

		private static HashMap createLevelHT() {
			HashMap table = new HashMap(10);
			table.put("all", Level.ALL);
			table.put("off", Level.OFF);
			table.put("severe", Level.SEVERE);
			table.put("warning", Level.WARNING);
			table.put("info", Level.INFO);
			table.put("config", Level.CONFIG);
			table.put("fine", Level.FINE);
			table.put("finer", Level.FINER);
			table.put("finest", Level.FINEST);

			return table;
		}
		private static HashMap createFlagHM() {
			HashMap ht = new HashMap(10);
			ht.put(CLASSOPTION_STRING, CLASSOPTION_STRING);
			ht.put(LEVEL_OPTION_STRING, LEVEL_OPTION_STRING);
			ht.put(LOGFILE_OPTION_STRING, LOGFILE_OPTION_STRING);
			ht.put(MAXLEN_OPTION_STRING, MAXLEN_OPTION_STRING);
			ht.put(DEBUG_STRING, DEBUG_STRING);
			ht.put(DISABLE_SYSERR_STRING, DISABLE_SYSERR_STRING);

			return ht;
		}
		/**
		 * Leaves out the max and truncate lengths.
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Debug="+m_bIsDebug+"   disablesyserr="+m_bDisableSysErr+"\n");
			buffer.append("Level="+m_Level+"\n");
			buffer.append("logfile="+m_LogFilePath+"\n");
			if (m_ClassLevelMap != null)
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

		public void setDisableSysErr(boolean m_bDisableSysErr)
		{
			this.m_bDisableSysErr = m_bDisableSysErr;
		}

		public void setIsDebug(boolean m_bIsDebug)
		{
			this.m_bIsDebug = m_bIsDebug;
		}

		public void setLogFilePath(String m_LogFilePath)
		{
			this.m_LogFilePath = m_LogFilePath;
		}

		/**
		 * Matches exact names only, not parent packages. It returns null both when no map exists
		 * and when the name is not listed.
		 */
		public Level getClassLoggingLevel(String className) {
			return m_ClassLevelMap == null ? null: (Level)m_ClassLevelMap.get(className);
		}
		private HashMap getClassLevelMap() {
			return m_ClassLevelMap;
		}
	}
	public static class SysErrFilter implements Filter {
		public boolean isLoggable(LogRecord record) {
			return iiilogger.isLogSysErr(record);
		}
	}
	/**
	 * Appends to the file at pattern, which is used as a plain path, and passes only SEVERE and
	 * above, formatted by SysErrLogFormatter.
	 */
	public static class SysErrFileHandler extends IIIAppendLogHandler {
		public SysErrFileHandler(String pattern) throws IOException {
			super(pattern);
			setFormatter(new SysErrLogFormatter());
			setFilter(new SysErrFilter());
		}
	}
	public static class SysErrLogFormatter extends SimpleFormatter {
		/**
		 * A record at 14:05:09 on 2 March with message "x" becomes "java:0302140509 x" followed by
		 * a line break. The message is the raw text, with no parameter substitution. A thrown
		 * exception adds one more prefixed line holding its class name and message, not its stack
		 * trace.
		 */
		public String format(LogRecord record)
		{
		/*
		pattern: "java:MMddHHmmss Message \n" followed by the thrown exception,
		formatted the same way as "exception class name: exception message"
		*/


			StringBuffer buffer = new StringBuffer();
			buffer.append("java:");

			Date date = new Date(record.getMillis());
			String densetime = new SimpleDateFormat("MMddHHmmss").format(date);
			buffer.append(densetime);
			buffer.append(' ');

			// With a null or empty message, nothing but the prefix and a space is written. The
			// exception line's own "java:" prefix then follows on the same line.
			if(record.getMessage() != null && record.getMessage().length() > 0 )
			{
				buffer.append(record.getMessage());
				buffer.append(iiilogger.lineTerminator);
			}

			if(record.getThrown() != null)
			{
				String name = record.getThrown().getClass().getName();

				String message = record.getThrown().getMessage();

				// format the exception as a record of its own
				LogRecord newRecord = new LogRecord(record.getLevel() , message );

				if(message == null || message.length() == 0)
				{
					newRecord.setMessage( name );
				}
				else
				{
					newRecord.setMessage(name + ": " + message );
				}
				buffer.append(format(newRecord));

			}
			return buffer.toString();

		 }

	}
	/**
	 * Appends to the file at pattern. Its formatter produces text only for records that carry a
	 * throwable.
	 */
	public static class ThrowableLogFileHandler extends IIIAppendLogHandler {
		public ThrowableLogFileHandler(String pattern) throws IOException {
			super(pattern);
			//override base class default formatter
			setFormatter(new ThrowableLogFormatter());
		}
	}

	public static class ThrowableLogFormatter extends SimpleFormatter {
		private String getLogin() {
			String logname = Env.getEnv("LOGNAME");
			if (logname == null || logname.length() == 0) {
				logname = Env.getEnv("USER");
				if (logname == null || logname.length() == 0)
					logname = System.getProperty("user.name");
			}
			return logname;


		}
		/**
		 * Each stack trace line is written as timestamp, "java", login name and the line itself,
		 * joined by colons, for example "<ts>:java:<user>:java.io.IOException". The login name
		 * comes from LOGNAME, then USER, then the user.name property. The record's own message is
		 * not written.
		 */
		public String format(LogRecord record) {
			 StringBuffer buf= new StringBuffer(1024);
			 Throwable throwable= record.getThrown();
			 if(throwable==null)
					 return "";
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(record.getMillis()));
			 String timestamp = new MilDenseTimestamp(calendar).toString();
			 String logname = Env.getEnv("LOGNAME");
			 if (logname == null || logname.length() == 0) {
				 logname = Env.getEnv("USER");
				 if (logname == null || logname.length() == 0)
					 logname = System.getProperty("user.name");
			 }

			 StringWriter writer = new StringWriter(4096);
			 PrintWriter out = new PrintWriter(writer);
			 throwable.printStackTrace(out);
			 // The trace is read back line by line so that every line gets its own prefix.
			 StringReader reader = new StringReader(writer.toString());
			 BufferedReader in = new BufferedReader(reader);

			try {
				 String line;
				 while ((line = in.readLine()) != null) {
					buf.append(timestamp);
					buf.append(':');
					buf.append("java");
					buf.append(':');
					buf.append(logname);
					buf.append(':');
					buf.append(line);
					buf.append(iiilogger.lineTerminator);
				}
			}
			catch (IOException e) {
				// should never get this
				//ignore readfailure -- just returned partial stack trace string
			}
			return buf.toString();
		 }
	 }

	/**
	 * Writes the raw message and a line break, or, when there is a throwable, the message line
	 * followed by the full stack trace. No time or level is shown, and a record with neither
	 * message nor throwable prints nothing.
	 */
	public static class SimpleConsoleFormatter extends Formatter
	{
		public String format(LogRecord logRecord)
		{
			String message = logRecord.getMessage();
			Throwable thrown = logRecord.getThrown();
			if(thrown==null)
			{
				if(message==null)
				{
					return "";
				}
				else
				{
					return (logRecord.getMessage() + lineTerminator);
				}
			}
			else
			{
				StringWriter buf=new StringWriter();
				PrintWriter out =new PrintWriter(buf);
				if(logRecord.getMessage() != null)
				{
					out.println(logRecord.getMessage());
				}
				thrown.printStackTrace(out);
				return buf.toString();
            }
		}
	}
	public static class IIIAppendLogHandler extends StreamHandler
	{
		/**
		 * Opens the file for appending, so earlier content is kept. An IOException from opening
		 * propagates to the caller, which reports it.
		 */
		public IIIAppendLogHandler(String path) throws IOException
		{
			FileOutputStream fos = new FileOutputStream(path, true);
			setOutputStream(fos);
		}
		private IIIAppendLogHandler() {
		}

		private IIIAppendLogHandler(OutputStream out, Formatter formatter) {
			super(out, formatter);
		}
		public void publish(LogRecord record) {
			super.publish(record);
			flush();  // write each record to the file right away
		}
	}
	/**
	 * Appends to a file and, once the counted bytes exceed maxLen, rewrites the file to keep only
	 * its tail. MeteredStream does the counting, starting from the file's length at opening, and
	 * reset reopens the stream and the counter after each truncation.
	 */
	private static class TruncatingStreamHandler extends StreamHandler {
		private File im_logFile;
		private long im_lMaxLen;
		private long im_lTruncLen;
		private MeteredStream im_meter;
		private TruncatingStreamHandler(File file, long maxLen, long truncLen) {
			im_logFile = file;
			im_lMaxLen = maxLen;
			// A maxLen of 100000 with truncLen 0 or 150000 gives 50000; with truncLen 40000, that
			// value is kept.
			im_lTruncLen = (truncLen > 0L && truncLen < maxLen) ? truncLen : maxLen/2;
			try {
				reset();
			}
			catch (IOException e) {}
		}

		private synchronized void reset() throws IOException {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(im_logFile, true));
			// The count starts at the file's current size, so a file already over the limit is
			// truncated after the next record.
			im_meter = new MeteredStream(this, out, (int)im_logFile.length());
			setOutputStream(im_meter);
		}
		public synchronized void publish(LogRecord record) {
			super.publish(record);
			flush();
			// The check runs after flush, so the count includes the record just written; the
			// record that crosses the limit is kept whole.
			if (im_meter.iim_nWritten > im_lMaxLen) {
				try {
					truncate();
				}
				catch (IOException e) {}
			}
		}
		// keeps roughly the last im_lTruncLen bytes of the log, starting at a line boundary
		private synchronized void truncate() throws IOException {
			// Closing flushes and releases the current stream before the file is copied and
			// overwritten.
			close();

			// A 100500-byte file with truncLen 50000 starts scanning at byte 50500.
			long pos = Math.max(0, im_logFile.length() - im_lTruncLen);
			FileChannel in = new FileInputStream(im_logFile).getChannel();
			in.position(pos);

			ByteBuffer byteBuf = ByteBuffer.allocate(1);
			// Moves past the next newline so the kept part starts on a whole line. If no newline
			// follows, pos ends at the file's end and nothing is kept.
			while (in.read(byteBuf) > 0) {
				pos++;
				byteBuf.flip();
				byte b = byteBuf.get();
				byteBuf.flip();
				if (b == (byte)'\n')
					break;
			}

			File tmpFile = new File(im_logFile.getParentFile(), im_logFile.getName()+".tmp");
			FileChannel out = new FileOutputStream(tmpFile).getChannel();
			// Copies from pos to the end into a sibling .tmp file. The tail is at most truncLen
			// bytes, which never exceeds im_lMaxLen, so that bound does not cut the copy.
			in.transferTo(pos, im_lMaxLen, out);
			in.close();
			out.close();

			in = new FileInputStream(tmpFile).getChannel();
			out = new FileOutputStream(im_logFile).getChannel();

			// The tail is copied back over the original so the log keeps its name. The temp file
			// is then deleted, and reset reopens for appending with the count set to the new,
			// shorter length.
			out.truncate(0);
			out.transferFrom(in, 0, tmpFile.length());

			in.close();
			out.close();
			tmpFile.delete();
			reset();
		}

		/**
		 * Passes every write through to the buffered file stream and adds the byte count to an int
		 * total that started from the file's size.
		 */
		private static class MeteredStream extends OutputStream {
			private OutputStream iim_out;
			private int iim_nWritten;
			private final TruncatingStreamHandler handler;
			private MeteredStream(TruncatingStreamHandler handler, OutputStream out, int written) {
				this.handler = handler;
				iim_out = out;
				iim_nWritten = written;
			}
			public void write(int b) throws IOException {
				iim_out.write(b);
				iim_nWritten++;
			}
			public void write(byte[] ba) throws IOException {
				iim_out.write(ba);
				iim_nWritten += ba.length;
			}
			public void write(byte ba[], int offs, int len) throws IOException {
				iim_out.write(ba, offs, len);
				iim_nWritten += len;
			}
			public void flush() throws IOException {
				iim_out.flush();
			}
			public void close() throws IOException {
				iim_out.close();
			}
		}
	}
	/**
	 * Runs test with the command-line arguments and logs whatever it throws at SEVERE through
	 * "com.taltalix". test ends by throwing NullPointerException, so that trace is what is logged,
	 * going to the throwable log in server mode.
	 */
	public static void main(String[] args) throws IOException
	{
		try
		{
			test(args);
			throw new IOException();
		}
		catch (Throwable thrown)
		{
			iiilogger.getGodLogger().log(Level.SEVERE, "Throwable", thrown);
		}
	}

	private static void test(String[] args)
	{
		// Accepts -L with a value, passed unchanged to init as the option string, for example -L
		// "level=fine;package=com.taltalix.ncip-finest;debug".
		iiiopt opt = new iiiopt("L:", args);
		if (opt.hasArgumentErrors())
			throw new IllegalArgumentException();
		if (opt.hasOption('L'))
			iiilogger.init(opt.getOptionValue('L'));
		else
			iiilogger.init();

		Logger testLogger = getLogger("com.taltalix.server");
		logTestMsg(testLogger, "com.taltalix.server");

		testLogger= getLogger("com.taltalix.ncip.util");
		Logger idTestLogger = getLogger("com.taltalix.ncip.util");
		// Checks that asking twice for one name returns the same logger object.
		if (testLogger!=idTestLogger )
			System.out.println("**********************************WRONG***********");

		logTestMsg(testLogger, "com.taltalix.ncip.util");
		logTestMsg(getGodLogger(), "god logger");
		logTestMsg(getLogger("com.taltalix.record.WorkRec"),"com.taltalix.record.WorkRec");
		logTestMsg(getLogger("com.taltalix.record"),"com.taltalix.record");
		logTestMsg(getLogger("com.taltalix.ILSPanel"),"com.taltalix.ILSPAnel");

		throw new NullPointerException();
	}

	/**
	 * Emits one message at each level from FINEST to SEVERE, so the output shows which levels the
	 * logger's setup lets through.
	 */
	private static void logTestMsg(Logger testLogger, String name)
	{
		testLogger.finest("this is a finest msg for "+name);
		testLogger.fine("this is a fine msg for "+name);
		testLogger.config("this is a config msg for "+name);
		testLogger.info("this is a info msg for "+name);
		testLogger.warning("this is a warning msg for "+name);
		testLogger.severe("this is a severe msg for "+name);
		System.out.println();

	}

}
