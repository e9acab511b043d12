package com.taltalix.logging;

import org.apache.log4j.Logger;

/**
 * To use AppLogger <br>
 * 1. Invoke LoggerFactory.getInstance().setAppName(name) <br>
 * <br>
 * 2. To write the message to Log file invoke <br>
 * AppLogger.debug(object) <br>
 * <br>
 * 
 */

public class AppLogger {
	public static void info(Object e) {
		getLogger().info(e);
	}

	public static void info(Object e, Throwable throwable) {
		getLogger().info(e, throwable);
	}

	public static void warn(Object e) {
		getLogger().warn(e);
	}

	public static void warn(Object e, Throwable throwable) {
		getLogger().warn(e, throwable);
	}

	public static void error(Object e) {
		getLogger().error(e);
	}

	public static void error(Object e, Throwable throwable) {
		getLogger().error(e, throwable);
	}

	public static boolean isDebugEnabled() {
		return getLogger().isDebugEnabled();
	}

	public static void debug(Object e) {
		getLogger().debug(e);
	}

	public static void debug(Object e, Throwable throwable) {
		getLogger().debug(e, throwable);
	}

	/**
	 * The factory caches the logger, so a later setAppName only takes effect here after
	 * clearAppLogger.
	 */
	private static Logger getLogger() {
		return LoggerFactory.getInstance().getAppLogger();
	}

	// static utility class, not to be instantiated
	private AppLogger() {
		// Throwing also stops the class from being created through reflection.
		throw new AssertionError();
	}
}
