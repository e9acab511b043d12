/*
 * Describes a hold that has been removed. HoldutilManager.findCancelledHold returns one for a
 * state_holdcan row, or null when nothing is found, and findCancelledHolds returns every such row
 * for a patron. It pairs the hold's own fields (placed, expiry, pickup and hold-shelf data) with
 * removal metadata: when the hold was removed and by which user, process or program. HoldscanEntry
 * carries the same removal fields. Most values have both a getter and a setter, but the id, the
 * patron and parent keys, and the frozen and ir flags are read-only here.
 */
package com.taltalix.holdutil;

import com.taltalix.record2.HoldKey;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface HoldRemoved {

   public abstract Long getId();

   /**
    * The only mutator that takes a whole HoldKey rather than a single field value.
    */
   public abstract void overlay(HoldKey fromHoldKey);

   public abstract RecordKey getPatronKey();

   public abstract RecordKey getParentKey();

   public abstract Date getPlacedGmt();

   public abstract void setPlacedGmt(Date placedGmt);

   public abstract boolean isFrozen();

   public abstract int getDelayDays();

   public abstract void setDelayDays(int delayDays);

   public abstract String getLocationCode();

   public abstract void setLocationCode(String locationCode);

   public abstract Date getExpiresGmt();

   public abstract void setExpiresGmt(Date expiresGmt);

   /**
    * Status is a boxed Character, so it can be null, unlike the primitive boolean flags.
    */
   public abstract Character getStatus();

   public abstract void setStatus(Character status);

   public abstract boolean isIr();

   public abstract String getPickupLocationCode();

   public abstract void setPickupLocationCode(String pickupLocationCode);

   public abstract boolean isIll();

   public abstract void setIll(boolean ill);

   public abstract String getNote();

   public abstract void setNote(String note);

   public abstract String getIrPickupLocationCode();

   public abstract void setIrPickupLocationCode(String irPickupLocationCode);

   public abstract String getIrPrintName();

   public abstract void setIrPrintName(String irPrintName);

   public abstract String getIrDeliveryStopName();

   public abstract void setIrDeliveryStopName(String irDeliveryStopName);

   public abstract boolean isIrConvertedRequest();

   public abstract void setIrConvertedRequest(boolean irConvertedRequest);

   public abstract Date getOnHoldshelfGmt();

   public abstract void setOnHoldshelfGmt(Date onHoldshelfGmt);

   public abstract Date getExpireHoldshelfGmt();

   public abstract void setExpireHoldshelfGmt(Date expireHoldshelfGmt);

   public abstract Character getHoldshelfStatus();

   public abstract void setHoldshelfStatus(Character holdshelfStatus);

   public abstract Date getRemovedGmt();

   public abstract void setRemovedGmt(Date removedGmt);

   public abstract String getRemovedByUser();

   public abstract void setRemovedByUser(String removedByUser);

   public abstract String getRemovedByProcess();

   public abstract void setRemovedByProcess(String removedByProcess);

   public abstract String getRemovedByProgram();

   public abstract void setRemovedByProgram(String removedByProgram);

}
