/*
 * Creates one globalupdatepanel on first request, starts it once, and returns that same panel to
 * every later caller.
 */
package com.taltalix;

public class GlobalUpdateModePanelFactory
{
	private static globalupdatepanel panel = null;
   
	public static globalupdatepanel getInstance()
        {                                 
          if (panel == null)
	  {
		panel = new globalupdatepanel();
		// Runs only on creation, so later callers get an already started panel.
		panel.startPanel();
	   }                                 
           
           return  panel;
        }                                 
        
}
