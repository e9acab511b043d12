/*
 * Plays the default toolkit beep once when the thread is started, away from the calling thread.
 */
package com.taltalix;

import java.awt.Toolkit;

/**
 * BeepThread plays the system beep on a separate thread.
 */
class BeepThread extends Thread
{

    private final milmainpanel panel;


    BeepThread(final milmainpanel panel)
    {
        this.panel = panel;
    }


    public void run()
    {
        try
        {
            Toolkit.getDefaultToolkit().beep();
        }
        catch (Exception e)
        {
            // Any exception from the beep is printed to standard error with its stack trace and
            // swallowed, so the thread still ends normally.
            System.err.println("System beep exception: " + e);
            e.printStackTrace();
        }
    }
}
