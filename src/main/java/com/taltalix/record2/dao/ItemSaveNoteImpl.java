/*
 * Immutable snapshot of an item's itype, location and checkout total; a null location is stored as
 * an empty string and any other location is trimmed.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ItemSaveNote;

public class ItemSaveNoteImpl implements ItemSaveNote {

    private short  saveItype;
    private String saveLocation;
    private int    saveCheckoutTotal;

    private ItemSaveNoteImpl() {
    }

    public ItemSaveNoteImpl(short saveItype, String saveLocation, int saveCheckoutTotal) {
        this.saveItype         = saveItype;
        this.saveLocation      = (saveLocation == null) ? "" : saveLocation.trim();
        this.saveCheckoutTotal = saveCheckoutTotal;
    }

    @Override
    public short getSaveItype() {
        return saveItype;
    }

    @Override
    public String getSaveLocation() {
        return saveLocation;
    }

    @Override
    public int getSaveCheckoutTotal() {
        return saveCheckoutTotal;
    }

}
