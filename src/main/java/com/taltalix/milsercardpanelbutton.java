package com.taltalix;

import javax.swing.JButton;

// Passes focus requests on to the owner's text field and shows the bib order.
class milsercardpanelbutton extends JButton
{
	private final milsercardpanel.lastpaidorder owner;

	milsercardpanelbutton(milsercardpanel.lastpaidorder owner)
	{
		this.owner = owner;
	}

	public void requestFocus()
	{
		// Focus goes to the owner's text field instead, and the bib order is shown again on every
		// request.
		owner.m_Text.grabFocus();
		owner.showBibOrder();
	}

}
