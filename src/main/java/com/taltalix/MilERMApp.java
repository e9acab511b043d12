/*
 * Subclasses iiiapplet, returning a new MilERMPanel as its main panel and "ERM" as its option
 * subkey.
 */
package com.taltalix;

public class MilERMApp extends iiiapplet
{       

	protected milmainpanel createMainPanel()
	{
		return new MilERMPanel();
	}
	
	public String getOptionSubkey() 
	{
		return "ERM";
	}

}
