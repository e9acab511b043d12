/*
 * Read-only view of a report with a Long id, whose nested Entry exposes record, patron, date,
 * pickup and priority values.
 */
package com.taltalix.notices;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface LyngsoeItemPagingReport {

    Long getId();

    public interface Entry {

        RecordKey getRecordId();
        RecordKey getPatronId();
        Date getHoldPlacedDate();
        String getPickupLocation();
        Integer getPriorityLocation();

    }

}
