/*
 * Supplies the inherited applet with a new milcatpanel, the "CAT" option subkey and the "cat"
 * manual section.
 */
package com.taltalix;

public class milcatapp extends iiiapplet
{
	protected milmainpanel createMainPanel()
	{
		return new milcatpanel(); 
	}

	public String getOptionSubkey()
	{
		return "CAT";
	}
	
	protected String getManualSection()
	{
		return "cat";
	}
}
