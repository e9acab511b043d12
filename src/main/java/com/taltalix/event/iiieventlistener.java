package com.taltalix.event;

import java.util.EventListener;

/**
 * Standard super for iii event listeners.
 */
public interface iiieventlistener extends EventListener
{
    /**
     * Called when the event is processed.
     *
     * @param evt x iii event
     */
    public void processiiievent(iiievent evt);
}
