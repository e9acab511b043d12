/*
 * Action with the same effect as the other hide-invoice action: it commits any open table edit,
 * then hides the invoice panel.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

import javax.swing.CellEditor;

class InvoiceWorkspace$21 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$21(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent ave)
	{
	    
	    CellEditor ce = workspace.m_Table.getCellEditor();
        // Stopping is skipped when there is no editor or no edit in progress.
        if (ce != null && workspace.m_Table.isEditing())
            ce.stopCellEditing();
	    
		workspace.hideInvoicePanel();
	}
}
