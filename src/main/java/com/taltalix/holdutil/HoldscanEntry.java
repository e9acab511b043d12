/*
 * Represents a row of the state_holdscan table, which HoldutilManager finds, updates, lists and
 * bulk-uploads. The record key, patron key and placed date are the lookup keys of
 * findHoldscanEntry, the same three fields that make up a HoldId.
 */
package com.taltalix.holdutil;

import com.taltalix.record2.RecordKey;

import java.util.Date;

public interface HoldscanEntry {

   public abstract RecordKey getRecordId();

   public abstract void setRecordId(RecordKey recordId);

   public abstract RecordKey getPatronId();

   public abstract void setPatronId(RecordKey patronId);

   public abstract Date getPlacedDate();

   public abstract void setPlacedDate(Date placedDate);

   /**
    * The removal date and the three removed-by fields match those of HoldRemoved.
    */
   public abstract Date getRemovedDate();

   public abstract void setRemovedDate(Date removedDate);

   public abstract String getRemovedByUser();

   public abstract void setRemovedByUser(String removedByUser);

   public abstract String getRemovedByProcess();

   public abstract void setRemovedByProcess(String removedByProcess);

   public abstract String getRemovedByProgram();

   public abstract void setRemovedByProgram(String removedByProgram);

}
