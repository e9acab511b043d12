/*
 * Lazily creates one shared log4j logger named dscontrol that appends to a daily-rolling file in
 * the error directory; if doDisable ran before the first getInstance, no appender is added. The
 * file name is read only on that first call, so setFilename must come before it.
 */
package com.taltalix.dataservice.logging;

import com.taltalix.local.Lookup;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class DsControlLogger {

	public static Logger logger = null;
	private static boolean m_bEnabled = true;
	private static String fileName = "dscontrol.log";

	public static synchronized Logger getInstance() {
		// If logger is not instantiated, then do that by configuring logger
		if (logger == null) {
			logger = Logger.getLogger("dscontrol");
			if (!m_bEnabled)
				return logger;

			try {
				// The '.'E date pattern rolls the file daily and names old files by weekday, e.g.
				// dscontrol.log.Mon.
				DailyRollingFileAppender app = new DailyRollingFileAppender(
						new PatternLayout("%3X{requestId}:%d{ISO8601}:%X{callerId}:%m\n"), getErrlog()
								+ fileName, "'.'E");
				logger.addAppender(app);
			} catch (Exception e) {
				logger.warn("Unable to create Syserr logger", e);
			}
		}

		return logger;
	}

	public static void doDisable() {
		m_bEnabled = false;
	}

	private static String getErrlog() {
		String s = Lookup.lookupName("errdir");
		if (s == null)
			s = "/iiidb/errlog/";
		return s;
	}

	public static String getFilename() {
		return fileName;
	}

	public static void setFilename(String f) {
		fileName = f;
	}
}
