/*
 * Action that behaves like the other show-both action with commit: it stops an active table edit,
 * then shows both panels.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

import javax.swing.CellEditor;

class InvoiceWorkspace$23 extends iiiaction
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$23(InvoiceWorkspace workspace, String sKey, String shortDesc, String longDesc,
			String img, IconProxy res)
	{
		super(sKey, shortDesc, longDesc, img, res);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent aev)
	{
		CellEditor ce = workspace.m_Table.getCellEditor();
        // The null check covers a table with no editor installed; isEditing keeps an idle editor
        // from being stopped.
        if (ce != null && workspace.m_Table.isEditing())
            ce.stopCellEditing();	
        
		workspace.showBothPanels();
	}
}
