/*
 * An action that asks the client to disconnect, using the name and description passed to the base
 * action.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class FTPClient$26 extends iiiaction
{
	FTPClient$26(FTPClient ftpClient, String name, String description)
	{
		super(name, description);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.disconnect();
	}

	private final FTPClient client;

}
