package com.taltalix;

/**
 * This class stores whether a background thread has been initialized and should be run.
 */
public class BackgroundThreadInfo {
    /**
     * This means that a thread can be spawned later if it is enabled.
     */
    protected boolean m_bBackgroundLoadingEnabled = true;

    /**
     * This means that a thread is currently running that will load the content.
     */
    private boolean m_bBackgroundLoadingIsLoading = false;

    /**
     * Set by stopLoading. Cleared only when a new load begins in setLoadingIfNotLoading.
     */
    private boolean m_bStopped = false;

    /**
     * Returns true if this is currently loading asynchronously.
     * <p>
     *
     * @return true iff it is loading asynchronously.
     */
    public synchronized boolean isLoading(){
        return m_bBackgroundLoadingIsLoading;
    }

    /**
     * Returns true if threads can be started that will complete loading some content.
     * <p>
     *
     * @return true iff it is enabled.
     */
    public synchronized boolean loadingIsEnabled(){
        return m_bBackgroundLoadingEnabled;
    }

    /**
     * Enables or disables threads that will load some content.
     * <p>
     *
     * @param bEnabled
     *            indicates if it should be enabled.
     */
    public synchronized void setLoadingEnabled( boolean bEnabled ){
        m_bBackgroundLoadingEnabled = bEnabled;
    }

    /**
     * If it is not currently loading, this marks it as loading and clears the stopped flag.
     * <p>
     *
     * @return true iff it began loading or false if it was already loading.
     */
    public synchronized boolean setLoadingIfNotLoading(){
        // The check and the set happen under one lock, so only one caller can start a loader at a
        // time.
        if( m_bBackgroundLoadingIsLoading )
            return false;
        m_bBackgroundLoadingIsLoading = true;
        m_bStopped = false;
        return true;
    }

    /**
     * This should be run after the thread that loads the content is finished running or is stopped.
     * <p>
     *
     * @return true iff it is no longer loading some content.
     */
    public synchronized boolean setNotLoading(){
        // Does not clear the stopped flag, so isStopped stays true after a stop until the next
        // load begins. Always returns true.
        m_bBackgroundLoadingIsLoading = false;
        return true;
    }

    /**
     * Loading counts as stopped when it was stopped explicitly or is disabled.
     */
    public synchronized boolean isStopped(){
        // Disabling loading counts as stopped even when stopLoading was never called.
        return m_bStopped || !m_bBackgroundLoadingEnabled;
    }

    /**
     * Only sets the flag. A running loader stops only if it checks isStopped.
     */
    public synchronized void stopLoading(){
        m_bStopped = true;
    }
}
