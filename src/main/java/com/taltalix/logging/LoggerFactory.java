package com.taltalix.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Global instance manages named logger instances
 * */

public class LoggerFactory {
	/**
	 * Created lazily under getInstance's lock. The other fields are read and written without
	 * locking.
	 */
	private static LoggerFactory mInstance = null;
	private Logger mAppLogger = null;
	private Logger mErrLogger = null;
	private Logger mPerfLogger = null;

	private String mAppName = "";
	private String mErrName = "";
	private String mPerfName = "";

	private LoggerFactory() {
	}

	/**
	 * Get the application name
	 */
	public String getAppName() {
		return mAppName;
	}

	/**
	 * Set the application name
	 * */
	public void setAppName(String appName) {
		// Null is ignored and keeps the previous name. The name is read only when the logger is
		// created, so call clearAppLogger after changing it.
		if (appName != null)
			mAppName = appName;
	}

	/**
	 * Get the error name
	 */
	public String getErrName() {
		return mErrName;
	}

	/**
	 * Set the error name
	 * */
	public void setErrName(String errName) {
		if (errName != null)
			mErrName = errName;
	}

	/**
	 * Get the performance name
	 */
	public String getPerfName() {
		return mPerfName;
	}

	/**
	 * Set the performance name
	 * */
	public void setPerfName(String perfName) {
		if (perfName != null)
			mPerfName = perfName;
	}

	/**
	 * 
	 * @return global instance
	 */
	public static synchronized LoggerFactory getInstance() {
		if (mInstance == null) {
			System.out.println("Creating LoggerFactory");
			mInstance = new LoggerFactory();
		}
		return mInstance;
	}

	/**
	 * clear all named loggers
	 */
	public void clearAllLoggers() {
		clearAppLogger();
		clearErrLogger();
		clearPerfLogger();
	}

	/**
	 * clear the named application logger
	 */
	public void clearAppLogger() {
		mAppLogger = null;
	}

	/**
	 * clear the named error logger
	 */
	public void clearErrLogger() {
		mErrLogger = null;
	}

	/**
	 * clear the named performance logger
	 */
	public void clearPerfLogger() {
		mPerfLogger = null;
	}

	/**
	 * 
	 * @return named application logger
	 */
	public Logger getAppLogger() {

		// Cached after the first call under whatever name is set then, including the empty
		// default.
		if (mAppLogger == null) {
			mAppLogger = Logger.getLogger(mAppName);
		}
		return mAppLogger;
	}

	/**
	 * 
	 * @return named error logger
	 */
	public Logger getErrorLogger() {
		if (mErrLogger == null) {
			mErrLogger = Logger.getLogger(mErrName);
		}
		return mErrLogger;
	}

	/**
	 * 
	 * @return named performance logger
	 */
	public Logger getPerfLogger() {
		if (mPerfLogger == null) {
			mPerfLogger = Logger.getLogger(mPerfName);

		}
		return mPerfLogger;
	}

	/**
	 * 
	 * @return logger with the given name
	 */
	public Logger getNamedLogger(String sLogName) {
		return Logger.getLogger(sLogName);
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(LoggerFactory.class.getName());
		s.append("\n AppName=" + mAppName);
		// The getters never return null here, so these checks always pass. Calling toString caches
		// all three loggers under the current names.
		if (getAppLogger() != null)
			s.append(" isDebug " + getAppLogger().isDebugEnabled());
		s.append("\n ErrName=" + mErrName);
		if (getErrorLogger() != null)
			s.append(" isDebug " + getErrorLogger().isDebugEnabled());

		s.append("\n PerfName=" + mPerfName);
		if (getPerfLogger() != null)
			s.append(" isDebug " + getPerfLogger().isDebugEnabled());
		return s.toString();
	}

	/**
	 * 
	 * @return true if the application and error logger names are set; false otherwise
	 */
	public boolean isComplete() {
		// The perf name is not required.
		if (mInstance != null && mAppName != null && mAppName.length() > 0 && mErrName != null && mErrName.length() > 0) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * log message to application log, or to standard output until the
	 * logger names are set.
	 * 
	 * @param level
	 *            - see log4j levels.
	 * @param message
	 */
	public void logAppMessage(Level level, String message) {
		// Until the names are set, the level is dropped and the message goes to standard output.
		if (isComplete())
			getAppLogger().log(level, message);
		else {
			System.out.println(message);
		}
	}

	/**
	 * log message to error log, or to standard output until the logger
	 * names are set.
	 * 
	 * @param level
	 *            - see log4j.
	 * @param message
	 */
	public void logErrMessage(Level level, String message) {

		if (isComplete())
			getErrorLogger().log(level, message);
		else
			System.out.println(message);
	}

	/**
	 * return conversion pattern of the app appender's layout*
	 */

	public String getAppLayout() {
		// Reads the appender on the app logger named exactly like the app, whose layout must be a
		// PatternLayout; without such an appender, returns an empty string.
		Appender appender = getInstance().getAppLogger().getAppender(getAppName());

		PatternLayout pl = appender == null ? null : (PatternLayout) appender.getLayout();

		if (pl != null) {
			return pl.getConversionPattern();

		} else {
			return "";
		}

	}

	/**
	 * Format a date; null date means now, null format means ddMMyy.kkmmss
	 * 
	 * return formatted date*
	 */

	public String easyDateFormat(Date theDate, String sFormat) {
		String datenewformat;

		// kk counts hours 1-24, so just after midnight the hour shows as 24, not 00.
		String defaultFormat = new String("ddMMyy.kkmmss");

		SimpleDateFormat formatter;

		if (sFormat == null) {
			formatter = new SimpleDateFormat(defaultFormat);
		} else {
			formatter = new SimpleDateFormat(sFormat);
		}

		if (theDate == null) {
			datenewformat = formatter.format(new Date(System.currentTimeMillis()));
		} else {
			datenewformat = formatter.format(theDate);
		}

		return datenewformat;

	}

	// private methods
	private String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

}
