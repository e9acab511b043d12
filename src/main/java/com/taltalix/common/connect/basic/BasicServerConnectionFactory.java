/*
 * Produces connections to one fixed host and port; each createConnection builds a new
 * BasicServerConnection over the same ServerInfo object.
 */
package com.taltalix.common.connect.basic;

import com.taltalix.common.connect.ServerConnection;
import com.taltalix.common.connect.ServerConnectionFactory;
import com.taltalix.common.connect.ServerInfo;

public class BasicServerConnectionFactory implements ServerConnectionFactory
{
	private ServerInfo m_serverInfo = new ServerInfo();

	public BasicServerConnectionFactory(String host, int port)
	{
		m_serverInfo.setHost(host);
		m_serverInfo.setPort(port);
	}

	public ServerConnection createConnection()
	{
		return BasicServerConnection.create(m_serverInfo);
	}
}
