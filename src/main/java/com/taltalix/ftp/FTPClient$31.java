/*
 * Toggles the bottom pane of the split pane: a component that is shown gets removed, and an empty
 * slot gets m_bottomComponent back. It does nothing when there is no split pane, or when the slot
 * and m_bottomComponent are both empty.
 */
package com.taltalix.ftp;

import com.taltalix.iiiaction;

import java.awt.Component;
import java.awt.event.ActionEvent;

class FTPClient$31 extends iiiaction
{
	FTPClient$31(FTPClient ftpClient, String name, String description)
	{
		super(name, description);
		client = ftpClient;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (client.m_splitPane == null)
			return;
		Component component = client.m_splitPane.getBottomComponent();
		if (component == null)
		{
			if (client.m_bottomComponent != null)
				client.m_splitPane.setBottomComponent(client.m_bottomComponent);
		} else
		{
			client.m_splitPane.remove(component);
		}
	}

	private final FTPClient client;

}
