package com.taltalix.acq.invoice;

import com.taltalix.amountfield;
import com.taltalix.milmsgbox;

import java.awt.event.ActionEvent;

/** Dialog that treats an action fired by an amountfield as pressing OK,
 *  instead of passing it on to the default handling.
 */
class InvoiceWorkspace$2 extends milmsgbox
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$2(InvoiceWorkspace workspace, String title, int type)
	{
		super(title, type);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent aev)
	{
		Object source = aev.getSource();
		if (source instanceof amountfield)
		{							
			// An action from an amountfield counts as OK. Its action command is kept as the
			// pressed button, and other sources get default handling.
			m_sButtonPressed = aev.getActionCommand();
			this.setValue("OK");
		}
		else
			super.actionPerformed(aev);
	}
}
