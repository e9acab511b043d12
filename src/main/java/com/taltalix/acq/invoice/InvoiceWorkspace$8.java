/*
 * Panel that forwards requestFocus to the workspace's m_startingCopyField, so focusing the panel
 * puts the cursor in that field.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiipanel;

import java.awt.LayoutManager;

class InvoiceWorkspace$8 extends iiipanel
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$8(InvoiceWorkspace workspace, LayoutManager layout)
	{
		super(layout);
		this.workspace = workspace;
	}

	public void requestFocus()
	{
		workspace.m_startingCopyField.requestFocus();
	}
}
