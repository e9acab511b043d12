/*
 * Read-only view of one item summarized for display, giving its key and location along with
 * availability, hold and due-date details and several boolean flags.
 */
package com.taltalix.bib;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface ItemSummary {

    RecordKey getItemRecordKey();

    String getLocationCode();

    String getLocationName();

    String getCallNumber();

    int getAvailableItemsCount();

    String getStatus();

    int getNumOfHolds();

    Date getDueDate();

    boolean isAvail();

    boolean isLocal();

    boolean isOverThreshold();

    boolean isInitialized();

}
