package com.taltalix.holdutil;

import com.google.common.collect.ImmutableSet;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

/**
 * {@code HoldId} wraps the essential three fields that
 * uniquely identify a hold: recordId, patronId, and placed date.
 */
public class HoldId {
   private final RecordId recid;
   private final RecordId precid;
   /**
    * The Date is kept as passed in, not copied, so a caller that later changes it changes this
    * identity as well.
    */
   private final Date placed;

   /**
    * Only these record types may be the held record; a patron record is accepted only as precid.
    */
   private static final Set<RecordType> RECTYPES =
                                        ImmutableSet.of(RecordType.BIB,
                                                        RecordType.ITEM,
                                                        RecordType.VOLUME);

   /**
    * Constructor for objects (throws exceptions).
    *
    * @param builder the builder object
    */
   private HoldId(final Builder builder) {
      this.recid = builder.recid;
      this.precid = builder.precid;
      this.placed = builder.placed;
      // Checks run in order and stop at the first failure, so getRecordType() is never called on a
      // null id.
      boolean valid = (this.recid != null &&
                       this.precid != null &&
                       this.placed != null);
      if (valid) { valid = (this.precid.getRecordType() == RecordType.PATRON); }
      if (valid) { valid = RECTYPES.contains(this.recid.getRecordType()); }
      if (!valid) {
         // The placed date goes into the message as epoch milliseconds, with a null check because
         // a missing date is one of the failures reported here.
         throw new IllegalArgumentException("HoldId(" +
                                            this.recid + ", " +
                                            this.precid + ", " +
                                            (this.placed == null ?
                                               null :
                                               this.placed.getTime()) + ")");
      }
   }

   /**
    * Obtain the recid.
    *
    * @return the recid
    */
   public RecordId recid() {
      return this.recid;
   }

   /**
    * Obtain the precid.
    *
    * @return the precid
    */
   public RecordId precid() {
      return this.precid;
   }

   /**
    * Obtain the placed date.
    *
    * @return the placed date
    */
   public Date placed() {
      return this.placed;
   }

   /**
    * Determine whether this object is the same as another.
    *
    * @param that the object to compare with
    * @return true if both objects are {@code HoldId}
    *         objects and have the same field values
    */
   @Override
   public boolean equals(final Object that) {
      if (that == null || !(that instanceof HoldId)) { return false; }
      HoldId thatId = (HoldId) that;
      // The constructor guarantees all three fields are non-null, so these calls cannot throw.
      if (!this.recid.equals(thatId.recid) ||
          !this.precid.equals(thatId.precid) ||
          !this.placed.equals(thatId.placed)) {
         return false;
      }
      return true;
   }

   /**
    * Compute a hash code consistent with {@link #equals(Object)}.
    *
    * @return hash code based on the three identifying fields
    */
   @Override
   public int hashCode() {
      return Objects.hash(this.recid, this.precid, this.placed);
   }

   /**
    * Create a new HoldId builder.
    *
    * @return new builder object
    */
   public static Builder builder() {
      return new Builder();
   }

   /**
    * Builder for HoldId objects.
    */
   public static class Builder {
      private RecordId recid;
      private RecordId precid;
      private Date placed;

      /**
       * Set the recordId.
       *
       * @param id the recordId
       * @return updated builder object
       */
      public Builder withRecid(final RecordId id) {
         this.recid = id;
         return this;
      }

      /**
       * Set the patronId.
       *
       * @param id the patronId
       * @return updated builder object
       */
      public Builder withPrecid(final RecordId id) {
         this.precid = id;
         return this;
      }

      /**
       * Set the placed date.
       *
       * @param date the placed date
       * @return updated builder object
       */
      public Builder withPlaced(final Date date) {
         this.placed = date;
         return this;
      }

      /**
       * Set the fields from a HoldView object.
       *
       * @param view the hold view object
       * @return updated builder object
       */
      public Builder from(final HoldView view) {
         // Only the three identifying fields are taken; nothing is checked until build().
         this.recid = view.recid();
         this.precid = view.precid();
         this.placed = view.placed();
         return this;
      }

      /**
       * Build a new HoldId object.
       *
       * @return new HoldId object
       */
      public HoldId build() {
         // Throws IllegalArgumentException if recid, precid or placed is missing, if precid is not
         // a PATRON record, or if recid is not a BIB, ITEM or VOLUME record.
         return new HoldId(this);
      }
   }
}
