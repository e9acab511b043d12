/*
 * Lazily builds one shared hierpanel, starts it once, then returns it.
 */
package com.taltalix;

public class hierpanelFactory
{
	private static hierpanel panel = null;
	public static hierpanel getInstance()
	{
		if( panel == null )
		{
			panel = new hierpanel();
			panel.startPanel();
		}
		return panel;
	}

}
