/*
 * Read-only hold record: patron and record keys, placed and expiry times, pickup location and a
 * checked-out flag.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface HoldInfoEntry {
    RecordKey getPatronKey();
    RecordKey getRecordKey();
    Date getPlacedGmt();
    Date getExpiresGmt();
    String getPickupLoc();
    boolean getIsCheckedOut();
}
