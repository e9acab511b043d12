/*
 * Action that suspends the current invoice, then tears down the workspace and reports a summary to
 * listeners.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;

class InvoiceWorkspace$12 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$12(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent ave)
	{	
        // editingStopped commits the open cell edit through the table itself.
        if (workspace.m_Table.isEditing())
            workspace.m_Table.editingStopped(new ChangeEvent(workspace.m_Table));

		workspace.suspendSession();

		// The summary is read before close() so that it reflects the invoice as it stood while
		// open.
		WorkRecInvoice.InvoiceSummary sum = ((WorkRecInvoice) InvoiceWorkspace.m_Invoice).getInvoiceSummary(true);
		InvoiceWorkspace.m_Invoice.close();
		
		workspace.removeActions();
		workspace.clearOrderPanel();
		workspace.fireSuspendInvoice(sum);
	}
}
