/*
 * Action that calls hideInvoicePanel on the workspace without stopping a table edit first, unlike
 * the similar actions that commit an open cell edit before hiding.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class InvoiceWorkspace$14 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$14(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent aev)
	{
		workspace.hideInvoicePanel();
	}
}
