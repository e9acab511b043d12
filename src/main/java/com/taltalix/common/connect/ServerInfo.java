/*
 * Carries the host, port, persistence flag and socket timeout for a server connection as plain
 * settable fields with no validation; an unset field keeps its Java default of null, 0 or false.
 */
package com.taltalix.common.connect;

// ============================================================================================================
/**
 * Class that bundles those parameters needed to establish a Web server connection.
 */
public class ServerInfo
{
	private String host;
	private int    port;
	private boolean persistent;
	private int    socketTimeout;

	public String getHost()
	{
		return this.host;
	}
	public int getPort()
	{
		return this.port;
	}
	public boolean isPersistent()
	{
		return this.persistent;
	}
	public int getSocketTimeout()
	{
		return this.socketTimeout;
	}
	public void setHost(String host)
	{
		this.host = host;
	}
	public void setPort(int port)
	{
		this.port = port;
	}
	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}
	public void setSocketTimeout(int timeout)
	{
		this.socketTimeout = timeout;
	}
}
