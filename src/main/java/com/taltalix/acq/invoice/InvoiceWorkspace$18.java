/*
 * Action that calls removeSelectedLine on the workspace; which line goes, and what happens with no
 * selection, is decided there.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class InvoiceWorkspace$18 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$18(InvoiceWorkspace workspace, String sKey, String sActionName)
	{
		super(sKey, sActionName);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent aev)
	{
		workspace.removeSelectedLine();
	}
}
