package com.taltalix.commandline;

/**
 * Thrown when the SQL configuration cannot be found, read, or used.
 * The message is meant to be shown to the user as it is.
 */
public class SqlConfigException extends Exception {
	
	/**
	 * Constructs an exception from a message string.
	 * @param msg the error message.
	 */
	public SqlConfigException(String msg) {
		super(msg);
	}

}
