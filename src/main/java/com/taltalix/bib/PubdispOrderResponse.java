package com.taltalix.bib;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

/**
 * getItemKeys is already in pubdisp order, so do not re-sort it. The totals are separate values
 * and need not match the sizes of the returned collections.
 */
public interface PubdispOrderResponse {
    /**
     * Ordered item keys
     */
    Collection<RecordKey> getItemKeys();
    /**
     * If true, then each item should have a linked checkin with
     * pubdisp_display_order data on it.
     */
    boolean getAllItemsLinkedToCheckins();
    /**
     * If true, then at least one of getItemKeys has volume data on it.
     */
    boolean getHasVolumes();
    /**
     * the total number of items in pubdisp order.
     * @return The total number of items in pubdisp order.
     */
    int getTotal();

    /**
     * Returns the locations of all items in getItemKeys()
     * @return the locations of all items in getItemKeys()
     */
    Collection<String> getLocations();

    /**
     * Total number of locations
     * @return Total number of locations
     */
    int getLocationsTotal();
    
    /**
     * @return number of locations for available items
     */
    int getAvailTotal();

}
