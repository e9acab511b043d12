package com.taltalix.acq;

/**
 * Holds shared constants only; the private constructor prevents instances.
 */
public final class AcqConstants
{
    /** a common placeholder for Local Currency */
    public static final String LOCAL_CURRENCY = "Local Currency";

    private AcqConstants()
    {
        // do not instantiate
    }
}
