/*
 * An unchecked exception built only from a message and a cause.
 */
package com.taltalix.service;

@SuppressWarnings("serial")
public class TimeoutException extends RuntimeException {
	
	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
