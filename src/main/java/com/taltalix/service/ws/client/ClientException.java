package com.taltalix.service.ws.client;

/**
 * Exception for failures in client support.
 * 
 * 
 */
public class ClientException extends RuntimeException
{
	/**
	 * Constructor taking a message.
	 * 
	 * @param message
	 *            detailed message
	 */
	public ClientException(String message)
	{
		super(message);
	}

	/**
	 * Constructor taking a detailed message and a root cause.
	 * 
	 * @param message
	 *            detailed message
	 * @param cause
	 *            root cause
	 */
	public ClientException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
