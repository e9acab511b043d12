/*
 * Mutable view of a hold that a patron places on a parent record. It holds placement and expiry
 * dates, pickup and location codes, a nullable status character, a note and the fields with the Ir
 * prefix. The frozen state and isIr have only getters here.
 */
package com.taltalix.record2;

import java.util.Date;

/**
 * Hold.
 *
 */
public interface Hold {

    Long getId();

    PatronRecord getPatronRecord();

    void setPatronRecord(PatronRecord patronRecord);

    /**
     * The parent is set as a whole Record but read back only as its RecordId.
     */
    RecordId getParentRecordId();

    void setParentRecord(Record parentRecord);

    /**
     * Display orders are Integer, so null is possible, unlike the int delay days.
     */
    Integer getPatronsDisplayOrder();

    void setPatronsDisplayOrder(Integer patronsDisplayOrder);

    Integer getParentsDisplayOrder();

    void setParentsDisplayOrder(Integer parentsDisplayOrder);

    /**
     * Date and time placed
     */
    Date getPlacedGmt();

    void setPlacedGmt(Date placedGmt);

    boolean isFrozen();

    int getDelayDays();

    void setDelayDays(int delayDays);

    String getLocationCode();

    void setLocationCode(String locationCode);

    Date getExpiresGmt();

    void setExpiresGmt(Date expiresGmt);
    
    Character getStatus();

    void setStatus(Character status);

    boolean isIr();

    String getPickupLocationCode();

    void setPickupLocationCode(String pickupLocationCode);

    boolean isIll();

    void setIll(boolean ill);

    String getNote();

    void setNote(String note);

    String getIrPickupLocationCode();

    void setIrPickupLocationCode(String irPickupLocationCode);

    String getIrPrintName();

    void setIrPrintName(String irPrintName);

    String getIrDeliveryStopName();

    void setIrDeliveryStopName(String irDeliveryStopName);

    boolean isIrConvertedRequest();

    void setIrConvertedRequest(boolean irConvertedRequest);

    Date getOnHoldshelfGmt();

    void setOnHoldshelfGmt(Date onHoldshelfGmt);

    Date getExpireHoldshelfGmt();

    void setExpireHoldshelfGmt(Date expireHoldshelfGmt);

}
