package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

/**
 * Pickup information for an item.
 *
 */
public class PickupInfo {

    private final RecordKey itemKey;
    private final String description;

    /**
     * @param itemKey the item's record key
     * @param description the item description
     */
    public PickupInfo(final RecordKey itemKey, final String description) {
        // Both values are stored as given without a null check, so either getter may return null.
        this.itemKey = itemKey;
        this.description = description;
    }

    /**
     * @return itemkey
     */
    public RecordKey itemKey() {
        return itemKey;
    }

    /**
     * @return the item description
     */
    public String description() {
        return description;
    }

} // PickupInfo
