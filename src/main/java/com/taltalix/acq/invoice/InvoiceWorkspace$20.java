/*
 * Action that commits an open table edit, then hides the bib panel, so a half-typed value is not
 * lost when the layout changes.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

import javax.swing.CellEditor;

class InvoiceWorkspace$20 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$20(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent aev)
	{

		CellEditor ce = workspace.m_Table.getCellEditor();
		// A null editor, or no edit in progress, skips the stop step.
		if (ce != null && workspace.m_Table.isEditing())
			ce.stopCellEditing();

		workspace.hideBibPanel();
	}
}
