/*
 * An action that calls the client's deleteHosts, using the name and description passed to the base
 * action.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class FTPClient$30 extends iiiaction
{
	FTPClient$30(FTPClient ftpClient, String name, String description)
	{
		super(name, description);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.deleteHosts();
	}

	private final FTPClient client;

}
