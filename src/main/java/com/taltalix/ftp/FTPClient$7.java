/*
 * A focus listener that selects all text in the component that gained focus, so typing replaces
 * its old value.
 */
package com.taltalix.ftp;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

class FTPClient$7 extends FocusAdapter
{
	FTPClient$7(FTPClient.Login owner)
	{
		login = owner;
	}

	public void focusGained(FocusEvent e)
	{
		JTextComponent text = (JTextComponent) e.getSource();
		text.selectAll();
	}

	private final FTPClient.Login login;

}
