/*
 * Mutable item record that can hang off a volume record. It holds item codes and type, location
 * and status, price and copy number, checkout and checkin statistics, usage counters and dates,
 * message codes, virtual and distance-learning fields, and an ItemSaveNote with saved values. Most
 * optional values use wrapper types, so null is possible.
 */
package com.taltalix.record2;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Item
 */
public interface ItemRecord extends Record {

    void setVolumeRecord(VolumeRecord volumeRecord);

    VolumeRecord getVolumeRecord();

    /**
     * These three getters return int, char and short respectively, so values must fit each width.
     */
    int getIcode1();

    void setIcode1(int icode1);

    char getIcode2();

    void setIcode2(char icode2);

    short getItype();

    void setItype(short itype);

    String getLocation();

    void setLocation(String location);

    short getAgency();

    void setAgency(short agency);

    String getStatus();

    void setStatus(String status);

    /**
     * Boolean wrapper, so null is possible as a third state.
     */
    Boolean getInheritLoc();

    void setInheritLoc(Boolean inheritLoc);

    BigDecimal getPrice();

    void setPrice(BigDecimal price);

    Boolean getIsBibHold();

    void setIsBibHold(Boolean isBibHold);

    Integer getCopyNum();

    void setCopyNum(Integer copyNum);

    Integer getCheckoutStatisticGroupCodeNum();

    void setCheckoutStatisticGroupCodeNum(Integer checkoutStatisticGroupCodeNum);

    /**
     * Last patron who used the item
     */
    RecordId getLastPatronRecordId();

    void setLastPatronRecordId(RecordId lastPatronRecordId);

    /**
     * Last checkin date
     */
    Date getLastCheckinGmt();

    void setLastCheckinGmt(Date lastCheckinGmt);

    /**
     * Inventory date
     */
    Date getInventoryGmt();

    void setInventoryGmt(Date inventoryGmt);

    Date getRecordLastUpdated();

    void setRecordLastUpdated(Date recordLastUpdated);

    /**
     * Last checkin statistic code
     */
    Integer getCheckinStatisticGroupCodeNum();

    void setCheckinStatisticGroupCodeNum(Integer checkinStatisticGroupCodeNum);

    Integer getUse3Count();

    void setUse3Count(Integer use3Count);

    Integer getCheckoutTotal();

    void setCheckoutTotal(Integer checkoutTotal);

    /**
     * Renewal total
     */
    Integer getRenewalTotal();

    void setRenewalTotal(Integer renewalTotal);

    /**
     * Last checkout date
     */
    Date getLastCheckoutGmt();

    void setLastCheckoutGmt(Date lastCheckoutGmt);

    /**
     * Internal use count
     */
    Integer getInternalUseCount();

    void setInternalUseCount(Integer internalUseCount);

    /**
     * Copy use count
     */
    Integer getCopyUseCount();

    void setCopyUseCount(Integer copyUseCount);

    Character getItemMessageCode();

    void setItemMessageCode(Character itemMessageCode);

    Character getOpacMessageCode();

    void setOpacMessageCode(Character opacMessageCode);

    Character getVirtualType();

    void setVirtualType(Character virtualType);

    Integer getYearToDateCheckoutTotal();

    void setYearToDateCheckoutTotal(Integer yearToDateCheckoutTotal);

    Integer getLastYearToDateCheckoutTotal();

    void setLastYearToDateCheckoutTotal(Integer lastYearToDateCheckoutTotal);

    Integer getVirtualItemCentralCodeNum();

    void setVirtualItemCentralCodeNum(Integer virtualItemCentralCodeNum);

    Short getDistanceLearningStatus();

    void setDistanceLearningStatus(Short distanceLearningStatus);

    Character getHoldingsCode();

    void setHoldingsCode(Character holdingsCode);

    /**
     * The note's saved itype and location match getItype and getLocation in type, while its saved
     * checkout total is an int, against the nullable Integer of getCheckoutTotal.
     */
    ItemSaveNote getItemSaveNote();

    void setItemSaveNote(ItemSaveNote itemSaveNote);

    /**
     * Kept apart from getLocation and from the saved location in the ItemSaveNote.
     */
    String getOldLocation();

    void setOldLocation(String oldLocation);

    /**
     * Primitive boolean, never null, unlike getIsBibHold.
     */
    boolean getIsAvailableAtLibrary();

    void setIsAvailableAtLibrary(boolean isAvailableAtLibrary);

    String getStickyStatus();

    void setStickyStatus(String stickyStatus);

    /**
     * Key of this item; there is no setter for it here.
     */
    RecordKey getItemKey();

}
