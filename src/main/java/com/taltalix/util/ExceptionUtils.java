package com.taltalix.util;

/**
 * Handling of throwables caught as Throwable.
 */
public class ExceptionUtils
{
    private ExceptionUtils()
    {
    }

    /**
     * Rethrows a throwable that must never be swallowed: ThreadDeath, and any VirtualMachineError
     * (out of memory, internal error...) except StackOverflowError. Any other throwable returns, for
     * the caller to handle.
     *
     * @param t the throwable caught
     */
    public static void handleThrowable(Throwable t)
    {
        if (t instanceof ThreadDeath)
        {
            throw (ThreadDeath) t;
        }
        if (t instanceof StackOverflowError)
        {
            return;
        }
        if (t instanceof VirtualMachineError)
        {
            throw (VirtualMachineError) t;
        }
    }
}
