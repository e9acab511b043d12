/*
 * Checked exception carrying either a message or a wrapped underlying cause.
 */
package com.taltalix.darc.darcconfig;

public class ContainerException extends Exception
{
	public ContainerException(final String message)
	{
		super(message);
	}
	
	public ContainerException(final Throwable cause)
	{
		super(cause);
	}
}
