package com.taltalix.programreg.webapp;

/**
 * Exception that can be thrown when a registration attempt needs to be retried.
 * 
 */
public class RegistrationRetryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The detail message becomes the cause's toString, class name included.
	 */
	public RegistrationRetryException(Throwable cause) {
		super(cause);
	}
	
	
}
