package com.taltalix.suite2;

/**
 * Tokens that stand in for ',' and '=' so values can hold those characters.
 */
public class SuiteAppConstants {

    // replacement tokens for commas and equal signs
    public static final String COMMA_REPLACEMENT = "_COMMA_";
    public static final String EQUAL_REPLACEMENT = "_EQUAL_";
    
}
