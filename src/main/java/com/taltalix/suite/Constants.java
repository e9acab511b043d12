package com.taltalix.suite;

/**
 * Various constants for use through the package.
 */
public final class Constants {

    //--------------------------------------------------------------------------------
    //
    //  Public Static
    //
    //--------------------------------------------------------------------------------

    /**
     * The special "Any" suite.
     */
    public static final String ANY_SUITE = "any";


    //--------------------------------------------------------------------------------
    //
    //  Private constructor (ensure the class is not instantiated).
    //
    //--------------------------------------------------------------------------------

    /**
     * Private constructor.
     */
    private Constants() {}

}
