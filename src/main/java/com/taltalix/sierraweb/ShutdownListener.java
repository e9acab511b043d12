package com.taltalix.sierraweb;

/**
 * Told when the application shuts down (AppContext.addShutdownListener / runShutdownListeners).
 */
public interface ShutdownListener
{
    public void onShutdown();
}
