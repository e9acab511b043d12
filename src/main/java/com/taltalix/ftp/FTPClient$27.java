/*
 * An action that starts a transfer by calling the client's transferFiles with the FTP.GET
 * direction.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class FTPClient$27 extends iiiaction
{
	FTPClient$27(FTPClient ftpClient, String name, String description)
	{
		super(name, description);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.transferFiles(FTP.GET);
	}

	private final FTPClient client;

}
