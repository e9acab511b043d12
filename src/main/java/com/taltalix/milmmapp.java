/*
 * Applet variant that supplies a milmmpanel as its main panel and "MAINMENU" as its option subkey.
 */
package com.taltalix;

public class milmmapp extends iiiapplet
{
    protected milmainpanel createMainPanel()
    {
        return new milmmpanel();
    }

    public String getOptionSubkey()
    {
        return "MAINMENU";
    }
}
