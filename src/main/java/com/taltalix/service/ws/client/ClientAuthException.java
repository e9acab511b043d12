package com.taltalix.service.ws.client;

/**
 * Exception for authentication issues in client support.
 * 
 * 
 */
public class ClientAuthException extends ClientException
{
	/**
	 * Constructor taking a message.
	 * 
	 * @param message
	 *            detailed message
	 */
	public ClientAuthException(String message)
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
	public ClientAuthException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
