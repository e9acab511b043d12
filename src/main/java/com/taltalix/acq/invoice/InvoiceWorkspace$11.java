/*
 * Action that first commits the table's open edit, then hands off to the workspace, picking one of
 * two paths from its m_bDoFinish flag.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

import javax.swing.CellEditor;

/** Stops any cell editing, then marks the invoice done or finishes it.
 */
class InvoiceWorkspace$11 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$11(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent ave)
	{
		// Committing the edit first keeps a half-typed cell value from being lost.
		CellEditor ce = workspace.m_Table.getCellEditor();
		if (ce != null)
			ce.stopCellEditing();

		// invoiceDone is told whether the view currently shows both panels.
		if (workspace.m_bDoFinish == false)
			workspace.invoiceDone(workspace.m_View.hasBoth());
		else
			workspace.doFinish();
	}
}
