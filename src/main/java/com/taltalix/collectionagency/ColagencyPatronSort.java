/*
 * Sort keys for report pages; the client sends each ordinal, so order matters.
 */
package com.taltalix.collectionagency;

public enum ColagencyPatronSort
{

    NONE,

    RECNUM,

    BARCODE,

    NAME,

    AMOUNT_OWED,

    TOTAL_ITEM_COST,

    FIRST_FINE_ASSESSED_DATE,

    STATUS

}
