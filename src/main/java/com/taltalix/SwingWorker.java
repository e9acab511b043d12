package com.taltalix;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread of its own. start() starts the thread, get() waits for it
 * and returns the value construct() gave, and finished() then runs on the event dispatch thread.
 * Modes use one to build their panel (createLoader / getLoader().start() / getLoader().get()).
 */
public abstract class SwingWorker {
    private Object value;
    private Thread thread;

    /**
     * Builds the worker thread; it runs only once start() is called.
     */
    public SwingWorker() {
        final Runnable doFinished = new Runnable() {
            public void run() { finished(); }
        };

        Runnable doConstruct = new Runnable() {
            public void run() {
                try {
                    setValue(construct());
                }
                finally {
                    clearThread();
                }
                SwingUtilities.invokeLater(doFinished);
            }
        };

        thread = new Thread(doConstruct);
    }

    /**
     * The work to do on the worker thread; its result is returned by get().
     */
    public abstract Object construct();

    /**
     * Runs on the event dispatch thread after construct() has returned.
     */
    public void finished() {
    }

    /**
     * The value construct() returned, or null while it is still running.
     */
    protected synchronized Object getValue() {
        return value;
    }

    private synchronized void setValue(Object x) {
        value = x;
    }

    private synchronized Thread getThread() {
        return thread;
    }

    private synchronized void clearThread() {
        thread = null;
    }

    /**
     * Starts the worker thread. A worker that has already run does nothing.
     */
    public void start() {
        Thread t = getThread();
        if (t != null && t.getState() == Thread.State.NEW) {
            t.start();
        }
    }

    /**
     * Sets the priority of the worker thread, if it has not finished.
     */
    public void setPriority(int priority) {
        Thread t = getThread();
        if (t != null) {
            t.setPriority(priority);
        }
    }

    /**
     * Interrupts the worker thread, if it is still running.
     */
    public void interrupt() {
        Thread t = getThread();
        if (t != null) {
            t.interrupt();
        }
        clearThread();
    }

    /**
     * Waits for construct() to end and returns its value (null if start() was never called). If
     * the waiting thread is interrupted, it keeps its interrupt flag and gets null.
     */
    public Object get() {
        while (true) {
            Thread t = getThread();
            if (t == null || t.getState() == Thread.State.NEW) {
                return getValue();
            }
            try {
                t.join();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
