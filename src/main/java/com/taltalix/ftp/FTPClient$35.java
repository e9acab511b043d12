/*
 * An action that changes the remote directory to the file the model's getRemoteHomeDir returns,
 * through the client's changeRemoteDir.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class FTPClient$35 extends iiiaction
{
	FTPClient$35(FTPClient ftpClient, String arg0, String arg1, String arg2, String arg3)
	{
		super(arg0, arg1, arg2, arg3);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.changeRemoteDir(client.m_model.getRemoteHomeDir());
	}

	private final FTPClient client;

}
