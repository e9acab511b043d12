/*
 * Holds one shared string constant used as a key.
 */
package com.taltalix.bool;

public class BoolConstants {

    public static final String ACCOUNTING_UNIT = "accountingunit";

}
