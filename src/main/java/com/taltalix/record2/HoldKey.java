/*
 * Read-only counterpart of Hold in which the patron and the parent are given as RecordKey values
 * rather than records. Every member is a getter, and getParentRecordKey is redeclared from
 * RecordKeyAssociation.
 */
package com.taltalix.record2;

import java.util.Date;

public interface HoldKey extends RecordKeyAssociation {

    Long getId();

    RecordKey getPatronRecordKey();

    @Override
    RecordKey getParentRecordKey();

    Integer getPatronsDisplayOrder();

    Integer getParentsDisplayOrder();

    /**
     * Date and time placed
     */
    Date getPlacedGmt();

    boolean isFrozen();

    int getDelayDays();

    String getLocationCode();

    Date getExpiresGmt();

    Character getStatus();

    boolean isIr();

    String getPickupLocationCode();

    boolean isIll();

    String getNote();

    String getIrPickupLocationCode();

    String getIrPrintName();

    String getIrDeliveryStopName();

    boolean isIrConvertedRequest();

    Date getOnHoldshelfGmt();

    Date getExpireHoldshelfGmt();

}
