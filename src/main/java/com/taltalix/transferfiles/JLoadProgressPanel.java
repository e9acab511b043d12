/*
 * Extends the shared progress panel with a cancel button and a cancelled flag. The listener sets
 * the flag, and worker threads poll it through isCanceled.
 */
package com.taltalix.transferfiles;

import com.taltalix.milprogresspanel;
import com.taltalix.progressdlgevent;
import com.taltalix.progressdlglistener;

public class JLoadProgressPanel extends milprogresspanel
{
    public static String VERSION = "$Id: JLoadProgressPanel.java 1608 2007-06-06 20:54:30Z asmith $ $Rev$ $Date$";

    /**
     * Once set, the flag is never cleared, so a panel is used for only one transfer.
     */
    private boolean cancelled = false;
    private long max;

    JLoadProgressPanel(String message, long max)
    {
        super(14);
	
	this.max = max;
	
	// Set up a listener for the cancel operation
	progressdlglistener m_ProgressListener = new progressdlglistener() {
                public void progressdlgAction(progressdlgevent e) {
                    // Only events with ID 1 set the flag; all other events are ignored.
                    if (e.getID() == 1) {
                        cancelled = true;
                    }
                }
        };
        addProgressDlgListener(m_ProgressListener);

	setText( message );
	setMinimum(0);
        // The long maximum is narrowed to int, so only values up to Integer.MAX_VALUE keep their
        // size.
        setMaximum( (int)max);
        setValue(0);
	showCancel(true);
        startPanel();
    }

    void setProgress( int n )
    {
	setValue(n);
    }

    public boolean isCanceled()
    {
    	return cancelled;
    }

}
