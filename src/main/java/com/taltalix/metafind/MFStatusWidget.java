package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This Class can be subclassed to implement GUI, Servlet or Web dependent code.
 * In other words, this should provide a common set of parameters for this logger
 * that can be passed to GUI or servlets.
 */
public class MFStatusWidget {
	static Class class$com$iii$metafind$MFStatusWidget;

	private static Logger mLog =
		Logger.getLogger(
			(class$com$iii$metafind$MFStatusWidget == null
				? (class$com$iii$metafind$MFStatusWidget = class$("com.taltalix.metafind.MFStatusWidget"))
				: class$com$iii$metafind$MFStatusWidget)
				.getName());

	/**
	Message used when Research Pro is not running.
	*/
	public static String MetaFind_NOT_RUNNING = "Research Pro is NOT running";

	/**
	* Constant indicating the Research Pro is RUNNING.
	*/
	public final static int RUNNING = 0;
	/**
	* Constant indicating the Research Pro is NOT RUNNING.
	*/
	public final static int NOT_RUNNING = 1;
	/**
	* Info level.
	*/
	public final static int INFO = 0;
	/**
	* Error level.
	*/
	public final static int ERROR = 1;
	/**
	* Fatal level.
	*/
	public final static int FATAL = 2;

	/**
	* Set to NOT RUNNING when a fatal message is logged.
	*/
	private int status = RUNNING;

	/**
	 * Messages accumulate in log order and are not cleared by this class.
	 */
	List messages = new ArrayList();

	/**
	* Set the status to NOT RUNNING or RUNNING.
	*/
	public void setStatus(int status) {
		// Any int is accepted. RUNNING and NOT_RUNNING are the values used here.
		this.status = status;
	}

	/**
	* Return the status of Research Pro.
	*/
	public int getStatus() {
		return status;
	}

	/**
	* Get the list of messages added by log().
	*/
	public List getMessages() {
		// Returns the live list, so callers see later additions and can modify it.
		return messages;
	}
	/**
	* Log a message to the error list.
	*/
	public boolean log(String message, int level) {
		switch (level) {
			case INFO :
				return messages.add("INFO: " + message);
			case ERROR :
				return messages.add("ERROR: " + message);
			// A fatal message stops the status, and only setStatus sets it back to RUNNING.
			case FATAL :
				setStatus(NOT_RUNNING);
				return messages.add("FATAL: " + message);
			// Unknown levels are recorded as INFO.
			default :
				return messages.add("INFO: " + message);
		}

	}

	/***
	*
	* Version of this file in SCM format.
	*
	* @return The SCM (source control management) version.
	***/

	public static String getVersion() {
		return "320.4";
	}

	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

}
