/*
 * Action whose only work is to call doQuit(true) on the workspace; unlike the panel actions, it
 * does not commit an open table edit first.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class InvoiceWorkspace$13 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$13(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent e)
	{
		workspace.doQuit(true);
	}
}
