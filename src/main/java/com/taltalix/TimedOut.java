package com.taltalix;

/**
 * Tells work in progress (an invoice being keyed, a fiscal close) that the session has timed out,
 * so it can be put aside (suspended) instead of asking the user. The session counts as timed out
 * when it was marked so here, or while the keyboard timeout of milmainpanel is in force.
 */
public final class TimedOut
{
    private static volatile boolean s_bSessionHasTimedOut = false;

    private TimedOut()
    {
    }

    public static boolean sessionHasTimedOut()
    {
        return s_bSessionHasTimedOut || milmainpanel.isTimedOut();
    }

    public static void setSessionHasTimedOut(boolean bTimedOut)
    {
        s_bSessionHasTimedOut = bTimedOut;
    }
}
