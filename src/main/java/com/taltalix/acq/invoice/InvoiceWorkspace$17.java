/*
 * Action that toggles keyboard focus between the invoice table and the bib panel's index list,
 * with m_bFocusOnTable tracking which side has it.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;

import java.awt.event.ActionEvent;

class InvoiceWorkspace$17 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$17(InvoiceWorkspace workspace, String key, String name)
	{
		super(key, name);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent ave)
	{
		if (workspace.m_bFocusOnTable)
		{
			workspace.debug("focus....on..bib....");
			// With no browse view, the flag stays set, so the next press tries the bib side again.
			if (workspace.m_PayBibPanel.getBrowse() != null) {
				workspace.m_PayBibPanel.getBrowse().forceFocusOnIndexList();
			    workspace.m_bFocusOnTable = false;
			}
		}
		else
		{
			workspace.debug("focus...on...table...");
			workspace.m_Table.requestFocus();
			workspace.m_bFocusOnTable = true;
		}
	}
}
