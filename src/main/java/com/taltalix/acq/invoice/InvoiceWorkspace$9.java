/*
 * Key listener that moves focus to the workspace's m_numCopiesField when Enter is pressed, so
 * Enter advances to that field; other keys are ignored.
 */
package com.taltalix.acq.invoice;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class InvoiceWorkspace$9 extends KeyAdapter {
					    	
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$9(InvoiceWorkspace workspace)
	{
		this.workspace = workspace;
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			workspace.m_numCopiesField.requestFocus();
		}
	}
}
