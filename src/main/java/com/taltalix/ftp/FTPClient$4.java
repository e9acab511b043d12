/*
 * An action that unregisters the client's actions, plus the one named CloseWindow, from the
 * client's action manager and then disposes the top-level dialog.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class FTPClient$4 extends iiiaction
{
	FTPClient$4(FTPClient ftpClient, String arg0, String arg1, String arg2, String arg3, IconProxy icon)
	{
		super(arg0, arg1, arg2, arg3, icon);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		iiiactionmanager manager = iiiactionmanager.getManager(client);
		client.removeActions(manager);
		manager.remove("CloseWindow");
		// The cast requires the top-level dialog to be an iiidialog. Anything else throws
		// ClassCastException before dispose runs.
		iiidialog dialog = (iiidialog) client.getTopLevelDialog();
		dialog.dispose();
	}

	private final FTPClient client;

}
