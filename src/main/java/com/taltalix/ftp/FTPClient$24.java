/*
 * An action that hides the rename dialog and then releases its window resources with dispose.
 */
package com.taltalix.ftp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FTPClient$24 extends AbstractAction
{
	FTPClient$24(FTPClient ftpClient)
	{
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		client.m_renameDialog.setVisible(false);
		client.m_renameDialog.dispose();
	}

	private final FTPClient client;

}
