/*
 * Read-only saved itype, location and checkout total for an item.
 */
package com.taltalix.record2;

public interface ItemSaveNote {

    short getSaveItype();

    String getSaveLocation();

    int getSaveCheckoutTotal();

}
