/*
 * An action that clears the console text area and the buffered console messages before
 * reconnecting, so each new session's output starts empty.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

class FTPClient$25 extends iiiaction
{
	FTPClient$25(FTPClient ftpClient, String name, String description)
	{
		super(name, description);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		JTextArea console = client.getConsole();
		console.setText("");
		// Setting the length to zero empties the buffer without replacing it.
		client.m_sbConsoleMessages.setLength(0);
		client.connect();
	}

	private final FTPClient client;

}
