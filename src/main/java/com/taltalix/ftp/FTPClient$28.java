/*
 * Handles a typed remote path: it first tries the whole path as a directory, then splits it into a
 * directory and a file name and downloads that file. Empty input does nothing.
 */
package com.taltalix.ftp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FTPClient$28 extends AbstractAction
{
	FTPClient$28(FTPClient ftpClient)
	{
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		String path = client.getRemoteFileTextField().getText();
		if (path.length() == 0)
			return;
		boolean changed = client.changeRemoteDir(new FTP.File(path, true, ""));
		if (changed)
		{
			client.getRemoteFileTextField().setText("");
			return;
		}
		// Example: "pub/a.txt" is not a directory, so "pub" is entered relative to the current
		// remote directory and "a.txt" is downloaded.
		int i = path.lastIndexOf("/");
		if (i != -1)
		{
			String dir = path.substring(0, i);
			String remoteDir = client.m_model.getRemoteDir();
			changed = client.changeRemoteDir(new FTP.File(dir, true, remoteDir));
			if (changed)
			{
				String fileName = path.substring(i + 1);
				client.getRemoteFileTextField().setText(fileName);
			}
			else
				return;
		}
		// With no slash, i is -1, so the whole path is the name.
		String name = path.substring(i + 1);
		if (name.length() == 0)
			return;
		client.transferFiles(FTP.GET, new FTP.File[]
		{ new FTP.File(name) });
	}

	private final FTPClient client;

}
