package com.taltalix.common.connect;

// ============================================================================================================

/*
 * This interface is the contract for a ServerConnectionFactory, which creates ServerConnection objects.
 */
public interface ServerConnectionFactory
{
	/**
	 * Creates a new ServerConnection instance.
	 */
	public ServerConnection createConnection();
}
