/*
 * Applet that uses a MilNRPanel as its main panel and reports NONRET as its option subkey.
 */
package com.taltalix;

public class MilNRApp extends iiiapplet
{
    protected milmainpanel createMainPanel()
    {
        return( new MilNRPanel() );
    }

    public String getOptionSubkey()
    {
        return "NONRET";
    }
}
