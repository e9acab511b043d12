/*
 * Window listener that exits through the panel when the user tries to close the window, but only
 * if the panel's exit confirmation returns true.
 */
package com.taltalix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ExitWindowListener forwards WindowClosing events to a milmainpanel.
 */
class ExitWindowListener extends WindowAdapter
{

    private final milmainpanel panel;


    ExitWindowListener(final milmainpanel panel)
    {
        this.panel = panel;
    }


    public void windowClosing(final WindowEvent e)
    {
        if (panel.confirmExit())
            panel.doExit();
    }
}
