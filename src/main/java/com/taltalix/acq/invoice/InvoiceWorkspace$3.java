package com.taltalix.acq.invoice;

import com.taltalix.milmsgbox;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

/** Dialog that treats an action fired by a text field as pressing OK,
 *  instead of passing it on to the default handling.
 */
class InvoiceWorkspace$3 extends milmsgbox
{
	private final InvoiceWorkspace workspace;

	InvoiceWorkspace$3(InvoiceWorkspace workspace, String title, int type)
	{
		super(title, type);
		this.workspace = workspace;
	}

	public void actionPerformed(ActionEvent aev)
	{
		Object source = aev.getSource();
		// Any JTextField action, such as Enter in a field, counts as OK. Its action command is
		// kept as the pressed button, and other sources get default handling.
		if (source instanceof JTextField)
		{											
			m_sButtonPressed = aev.getActionCommand();
			this.setValue("OK");
		}
		else
			super.actionPerformed(aev);
	}
}
