package com.taltalix;

import java.util.EventListener;

/**
 *   Listener for the progress dialog
 */
public interface progressdlglistener extends EventListener {
    /**
     *   Indicates that a progress dialog action has taken place
     */
    public void progressdlgAction(progressdlgevent pe);
}
