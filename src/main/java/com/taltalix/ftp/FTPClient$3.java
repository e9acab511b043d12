/*
 * An action that closes the connection and clears m_model when a model exists and is connected. It
 * then disposes m_diag in every case, including when there is no connection.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class FTPClient$3 extends iiiaction
{
	FTPClient$3(FTPClient ftpClient, String arg0, String arg1, String arg2, String arg3, IconProxy icon)
	{
		super(arg0, arg1, arg2, arg3, icon);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (client.m_model != null && client.m_model.isConnected())
		{
			client.m_model.closeConnection();
			client.m_model = null;
		}
		client.m_diag.dispose();
	}

	private final FTPClient client;

}
