/*
 * An action that starts a transfer by calling the client's transferFiles with the FTP.PUT
 * direction.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class FTPClient$29 extends iiiaction
{
	FTPClient$29(FTPClient ftpClient, String name, String description)
	{
		super(name, description);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.transferFiles(FTP.PUT);
	}

	private final FTPClient client;

}
