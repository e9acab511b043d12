/*
 * An action that changes the local directory to the file the model's getUpDir returns, through the
 * client's changeLocalDir.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class FTPClient$32 extends iiiaction
{
	FTPClient$32(FTPClient ftpClient, String arg0, String arg1, String arg2, String arg3)
	{
		super(arg0, arg1, arg2, arg3);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.changeLocalDir(client.m_model.getUpDir());
	}

	private final FTPClient client;

}
