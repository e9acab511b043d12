/*
 * Thread that adds one to the progress bar's value five times, pausing a second after each step,
 * and then disposes the message dialog.
 */
package com.taltalix;

import javax.swing.JProgressBar;

/**
 * ProgressTask advances the progress bar once a second for five seconds,
 * then closes the dialog.
 */
class ProgressTask extends iiithread
{

    private final JProgressBar progress;
    private final milmsgbox dialog;
    private final milmainpanel panel;


    ProgressTask(final milmainpanel panel,
                 final String name,
                 final JProgressBar progress,
                 final milmsgbox dialog)
    {
        super(name);
        this.panel = panel;
        this.progress = progress;
        this.dialog = dialog;
    }


    public void run()
    {
        try
        {
            for (int i = 0; i < 5; ++i)
            {
                progress.setValue(progress.getValue() + 1);
                // An interrupt ends the loop early but still falls through to dispose the dialog,
                // so the dialog closes either way; for example, if it is interrupted during the
                // second pause, the bar has gained two.
                sleep(1000);
            }
        }
        catch (InterruptedException e)
        {
        }
        dialog.disposeDialog();
    }
}
