/*
 * Plugs a milpaypanel main panel, option subkey ACQ and manual section acq into iiiapplet.
 */
package com.taltalix;

public class milpayapp extends iiiapplet {

	protected milmainpanel createMainPanel()
	{
		return new milpaypanel();
	}

	public String getOptionSubkey()
	{
		return "ACQ";
	}

	protected String getManualSection()
	{
		return "acq";
	}
}
