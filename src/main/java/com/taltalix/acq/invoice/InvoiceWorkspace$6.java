/*
 * Key listener that turns an Enter press into choosing OK on the copy dialog, by setting the
 * dialog's value to the given button.
 */
package com.taltalix.acq.invoice;

import com.taltalix.milmsgbox;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

class InvoiceWorkspace$6 extends KeyAdapter
{ 
	private final InvoiceWorkspace workspace;
	private final milmsgbox copyDialog;
	private final JButton okButton;

	InvoiceWorkspace$6(InvoiceWorkspace workspace, milmsgbox copyDialog, JButton okButton)
	{
		this.workspace = workspace;
		this.copyDialog = copyDialog;
		this.okButton = okButton;
	}

	public void keyPressed(KeyEvent e)
	{
		// Any other key is left alone.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER)
			copyDialog.setValue(okButton);
	}
}
