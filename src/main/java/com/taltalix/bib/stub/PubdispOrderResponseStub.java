/*
 * Collects the results of a pubdisp order in settable fields. There is only the default
 * constructor, so each value stays null, zero or false until its setter is called.
 */
package com.taltalix.bib.stub;

import com.taltalix.bib.PubdispOrderResponse;
import com.taltalix.record2.RecordKey;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stub implementation of the PubdispOrderResponse interface.
 */
public class PubdispOrderResponseStub implements PubdispOrderResponse {

    private Collection<RecordKey> itemKeys;
    private boolean allItemsLinkedToCheckins;
    private boolean hasVolumes;
    /**
     * total, locationsTotal and availTotal are set independently and are not derived from the
     * sizes of itemKeys or locations.
     */
    private int total;
    private Collection<String> locations;
    private int locationsTotal;
    private int availTotal;

    @Override
    public Collection<RecordKey> getItemKeys() {
        return itemKeys;
    }

    public void setItemKeys(Collection<RecordKey> itemKeys) {
        // Copies the argument into a new ArrayList, so later changes to the caller's collection
        // don't show here. A null argument throws NullPointerException from the ArrayList
        // constructor. The getter hands out this internal list directly.
        this.itemKeys = new ArrayList<RecordKey>(itemKeys);
    }

    @Override
    public boolean getAllItemsLinkedToCheckins() {
        return allItemsLinkedToCheckins;
    }

    public void setAllItemsLinkedToCheckins(boolean allItemsLinkedToCheckins) {
        this.allItemsLinkedToCheckins = allItemsLinkedToCheckins;
    }

    @Override
    public boolean getHasVolumes() {
        return hasVolumes;
    }

    public void setHasVolumes(boolean hasVolumes) {
        this.hasVolumes = hasVolumes;
    }

    @Override
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public Collection<String> getLocations() {
        return locations;
    }

    public void setLocations(Collection<String> locations) {
        // Same copying and null behaviour as setItemKeys.
        this.locations = new ArrayList<String>(locations);
    }

    @Override
    public int getLocationsTotal() {
        return locationsTotal;
    }

    public void setLocationsTotal(int locationsTotal) {
        this.locationsTotal = locationsTotal;
    }

    @Override
    public int getAvailTotal() {
        return availTotal;
    }

    public void setAvailTotal(int availTotal) {
        this.availTotal = availTotal;
    }
}
