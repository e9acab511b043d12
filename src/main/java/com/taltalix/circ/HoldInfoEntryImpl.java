/*
 * Mutable data holder for one hold. It pairs a patron key and a record key with placed and expiry
 * dates, a pickup location and a checked-out flag, which callers fill through the setters and read
 * through the HoldInfoEntry getters.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public class HoldInfoEntryImpl implements HoldInfoEntry {
    private RecordKey patronKey;
    private RecordKey recordKey;
    /**
     * Dates are kept by reference as passed in, so later changes to the caller's Date object show
     * through the getter.
     */
    private Date placedGmt;
    private Date expiresGmt;
    private String pickupLoc;
    /**
     * Starts false until setIsCheckedOut is called, while the other fields start null.
     */
    private boolean isCheckedOut;

    public void setPatronKey(RecordKey key) { patronKey = key; }

    @Override
    public RecordKey getPatronKey() { return patronKey; }

    public void setRecordKey(RecordKey key) { recordKey = key; }

    @Override
    public RecordKey getRecordKey() { return recordKey; }

    public void setPlacedGmt(Date date) { placedGmt = date; }

    @Override
    public Date getPlacedGmt() { return placedGmt; }

    public void setExpiresGmt(Date date) { expiresGmt = date; }

    @Override
    public Date getExpiresGmt() { return expiresGmt; }

    public void setPickupLoc(String loc) { pickupLoc = loc; }

    @Override
    public String getPickupLoc() { return pickupLoc; }

    public void setIsCheckedOut(boolean checkedOut) { isCheckedOut = checkedOut; }

    @Override
    public boolean getIsCheckedOut() { return isCheckedOut; }
}
