/*
 * Checked exception that reports itab parsing problems, optionally wrapping the underlying cause.
 */
package com.taltalix.darc.itab;

public class ItabException extends Exception {

	public ItabException() {
		super();
	}

	public ItabException(String message) {
		super(message);
	}

	public ItabException(Throwable cause) {
		super(cause);
	}

	public ItabException(String message, Throwable cause) {
		super(message, cause);
	}

}
