/*
 * Represents a row of the hold-shelf table. HoldutilManager finds one by held record key and
 * patron key, updates it, lists all or expired entries for an in-clause of locations, and uploads
 * batches, returning the entries that failed.
 */
package com.taltalix.holdutil;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface HoldshelfEntry {

   public abstract RecordKey getRecordId();

   public abstract void setRecordId(RecordKey recordId);

   public abstract RecordKey getPatronId();

   public abstract void setPatronId(RecordKey patronId);

   public abstract Character getStatus();

   public abstract void setStatus(Character status);

   public abstract Date getOnHoldshelfDate();

   public abstract void setOnHoldshelfDate(Date onHoldshelfDate);

   public abstract Date getExpireHoldshelfDate();

   public abstract void setExpireHoldshelfDate(Date expireHoldshelfDate);

   public abstract String getPickupLocation();

   public abstract void setPickupLocation(String pickupLocation);

}
