package com.taltalix;

/**
 * milprotoFactory is a Factory of milproto.
 */
public interface milprotoFactory
{
	/**
	 * Supplies milproto connections, either the permanent one or a data connection.
	 */
	public milproto getPermanentConnection();

	public milproto getDataConnection();
}
