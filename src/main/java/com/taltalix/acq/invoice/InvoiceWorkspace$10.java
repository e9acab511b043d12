/*
 * Key listener that makes Enter choose the OK button of a given milmsgbox, in whatever component
 * the listener is attached to.
 */
package com.taltalix.acq.invoice;

import com.taltalix.milmsgbox;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

class InvoiceWorkspace$10 extends KeyAdapter
{
	private final InvoiceWorkspace workspace;
	private final milmsgbox msgBox;
	private final JButton okButton;

	InvoiceWorkspace$10(InvoiceWorkspace workspace, milmsgbox msgBox, JButton okButton)
	{
		this.workspace = workspace;
		this.msgBox = msgBox;
		this.okButton = okButton;
	}

	public void keyPressed(KeyEvent e)
	{
		// Only Enter presses set the dialog's value; every other key does nothing here.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER)
			msgBox.setValue(okButton);
	}
}
