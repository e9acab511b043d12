package com.taltalix.holdutil;

import com.taltalix.record2.RecordId;

import java.util.Date;

/**
 * {@code HoldView} wraps the specific fields required to display a
 * single hold in holds report.
 */
public class HoldView implements Freezable {
   /**
    * All fields are final and set only from the builder, so a HoldView does not change after
    * build(). The Date fields, though, are the caller's own objects, stored without copying.
    */
   private final RecordId recid;
   private final RecordId precid;
   private final Date placed;
   /**
    * nnb and nna are the not-needed-before and not-needed-after dates, matching the NNB_DATE and
    * NNA_DATE limits in LimitCriteria.
    */
   private final Date nnb;
   private final Date nna;
   private final String status;
   private final String pickupLoc;
   private final String note;
   private final Date pickupDate;
   private final Date onHoldshelfDate;
   private final String patronName;
   private final String patronEmail;
   private final String patronPhone;
   private final String itemLoc;
   /**
    * Unset int fields stay 0 and unset flags stay false, so a copy, renewals or odLevel of 0
    * cannot be told apart from a value never supplied.
    */
   private final int copy;
   private final String callNum;
   private final String itemStat;
   private final Date duedate;
   private final String barcode;
   private final String volume;
   private final String patronBarcode;
   private final Date checkedOut;
   /**
    * hourly and inTransit are plain flags that default to false when the builder never sets them.
    */
   private final boolean hourly;
   private final int renewals;
   private final int odLevel;
   private final boolean inTransit;
   private final boolean frozen;
   private final Date odDate;
   /**
    * This patron is kept apart from precid, the patron on the hold itself; unlike HoldId, nothing
    * here checks its record type.
    */
   private final RecordId checkoutPrecid;
   private final String checkoutPatronName;
   private final String checkoutPatronBarcode;
   /**
    * position, items and holds are per-row values, separate from the report totals returned by
    * countsForReport.
    */
   private final int position;
   private final int items;
   private final int holds;
   private final String title;
   private final String author;

   /**
    * Constructor for objects created by builders.
    *
    * @param builder the builder object
    */
   private HoldView(final Builder builder) {
      // No field is checked here, so a view may lack recid, precid or placed; HoldId.Builder.from
      // accepts such a view, and its build() then throws IllegalArgumentException.
      this.recid = builder.recid;
      this.precid = builder.precid;
      this.placed = builder.placed;
      this.nnb = builder.nnb;
      this.nna = builder.nna;
      this.status = builder.status;
      this.pickupLoc = builder.pickupLoc;
      this.note = builder.note;
      this.pickupDate = builder.pickupDate;
      this.onHoldshelfDate = builder.onHoldshelfDate;
      this.patronName = builder.patronName;
      this.patronEmail = builder.patronEmail;
      this.patronPhone = builder.patronPhone;
      // The assignment order differs from the field declarations but has no effect, since each
      // line copies one independent field.
      this.patronBarcode = builder.patronBarcode;
      this.itemLoc = builder.itemLoc;
      this.copy = builder.copy;
      this.callNum = builder.callNum;
      this.itemStat = builder.itemStat;
      this.duedate = builder.duedate;
      this.barcode = builder.barcode;
      this.volume = builder.volume;
      this.checkedOut = builder.checkedOut;
      this.hourly = builder.hourly;
      this.renewals = builder.renewals;
      this.odLevel = builder.odLevel;
      this.inTransit = builder.inTransit;
      // This flag backs frozen(), which is how callers that see only Freezable decide whether the
      // hold is frozen.
      this.frozen = builder.frozen;
      this.odDate = builder.odDate;
      this.checkoutPrecid = builder.checkoutPrecid;
      this.checkoutPatronName = builder.checkoutPatronName;
      this.checkoutPatronBarcode = builder.checkoutPatronBarcode;
      this.position = builder.position;
      this.items = builder.items;
      this.holds = builder.holds;
      this.title = builder.title;
      this.author = builder.author;
   }

   /**
    * Obtain the recid.
    *
    * @return the recid
    */
   public RecordId recid() {
      // May be null, since the constructor does not require it.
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
      // Returns the same Date object the builder received, so changes made through it also change
      // this view.
      return this.placed;
   }

   /**
    * Obtain the nnb date.
    *
    * @return the nnb date
    */
   public Date nnb() {
      return this.nnb;
   }

   /**
    * Obtain the nna date.
    *
    * @return the nna date
    */
   public Date nna() {
      return this.nna;
   }

   /**
    * Obtain the status.
    *
    * @return the status
    */
   public String status() {
      return this.status;
   }

   /**
    * Obtain the pickupLoc.
    *
    * @return the pickupLoc
    */
   public String pickupLoc() {
      return this.pickupLoc;
   }

   /**
    * Obtain the note.
    *
    * @return the note
    */
   public String note() {
      return this.note;
   }

   /**
    * Obtain the pickupDate.
    *
    * @return the pickupDate
    */
   public Date pickupDate() {
      return this.pickupDate;
   }

   /**
    * Obtain the onHoldshelfDate.
    *
    * @return the onHoldshelfDate
    */
   public Date onHoldshelfDate() {
      return this.onHoldshelfDate;
   }

   /**
    * Obtain the patronName.
    *
    * @return the patronName
    */
   public String patronName() {
      return this.patronName;
   }

   /**
    * Obtain the patronEmail.
    *
    * @return the patronEmail
    */
   public String patronEmail() {
      return this.patronEmail;
   }

   /**
    * Obtain the patronPhone.
    *
    * @return the patronPhone
    */
   public String patronPhone() {
      return this.patronPhone;
   }

   /**
    * Obtain the patronBarcode.
    *
    * @return the patronBarcode
    */
   public String patronBarcode() {
      return this.patronBarcode;
   }

   /**
    * Obtain the itemLoc.
    *
    * @return the itemLoc
    */
   public String itemLoc() {
      return this.itemLoc;
   }

   /**
    * Obtain the copy number
    *
    * @return the copy number
    */
   public int copy() {
      return this.copy;
   }

   /**
    * Obtain the call number.
    *
    * @return the call number
    */
   public String callNum() {
      return this.callNum;
   }

   /**
    * Obtain the item status.
    *
    * @return the item status
    */
   public String itemStat() {
      return this.itemStat;
   }

   /**
    * Obtain the due date.
    *
    * @return the due date
    */
   public Date duedate() {
      return this.duedate;
   }

   /**
    * Obtain the item barcode.
    *
    * @return the item barcode
    */
   public String barcode() {
      return this.barcode;
   }

   /**
    * Obtain the volume.
    *
    * @return the volume
    */
   public String volume() {
      return this.volume;
   }

   /**
    * Obtain the checkedOut date.
    *
    * @return the checkedOut date
    */
   public Date checkedOut() {
      return this.checkedOut;
   }

   /**
    * Obtain the hourly flag.
    *
    * @return the hourly flag
    */
   public boolean hourly() {
      return this.hourly;
   }

   /**
    * Obtain the renewals count.
    *
    * @return the renewals count
    */
   public int renewals() {
      return this.renewals;
   }

   /**
    * Obtain the od level.
    *
    * @return the od level
    */
   public int odLevel() {
      return this.odLevel;
   }

   /**
    * Obtain the inTransit flag.
    *
    * @return the inTransit flag
    */
   public boolean inTransit() {
      return this.inTransit;
   }

   /**
    * Obtain the frozen flag.
    *
    * @return the frozen flag
    */
   @Override public boolean frozen() {
      return this.frozen;
   }

   /**
    * Obtain the overdue date.
    *
    * @return the overdue date
    */
   public Date odDate() {
      return this.odDate;
   }

   /**
    * Obtain the checkoutPrecid.
    *
    * @return the checkoutPrecid
    */
   public RecordId checkoutPrecid() {
      return this.checkoutPrecid;
   }

   /**
    * Obtain the checkoutPatronName.
    *
    * @return the checkoutPatronName
    */
   public String checkoutPatronName() {
      return this.checkoutPatronName;
   }

   /**
    * Obtain the checkoutPatronBarcode.
    *
    * @return the checkoutPatronBarcode
    */
   public String checkoutPatronBarcode() {
      return this.checkoutPatronBarcode;
   }

   /**
    * Obtain the position count.
    *
    * @return the position count
    */
   public int position() {
      // Returned exactly as supplied; no range, and no ordering against holds(), is enforced.
      return this.position;
   }

   /**
    * Obtain the total items count.
    *
    * @return the total items
    */
   public int items() {
      // Not related to HoldCounts.items(); this is the per-row value given to withItems.
      return this.items;
   }

   /**
    * Obtain the total holds count.
    *
    * @return the total holds
    */
   public int holds() {
      return this.holds;
   }

   /**
    * Obtain the title.
    *
    * @return the title
    */
   public String title() {
      return this.title;
   }

   /**
    * Obtain the author.
    *
    * @return the author
    */
   public String author() {
      return this.author;
   }

   /**
    * Create a new HoldView builder.
    *
    * @return new builder object
    */
   public static Builder builder() {
      // Each call starts from an empty builder, with nulls, zeros and false everywhere.
      return new Builder();
   }

   /**
    * Builder for HoldView objects.
    */
   public static class Builder {
      /**
       * These fields mirror HoldView one for one. A new field needs a field here, a with method
       * and the copy in the HoldView constructor, or its value is silently lost.
       */
      private RecordId recid;
      private RecordId precid;
      private Date placed;
      private Date nnb;
      private Date nna;
      private String status;
      private String pickupLoc;
      private String note;
      private Date pickupDate;
      private Date onHoldshelfDate;
      private String patronName;
      private String patronEmail;
      private String patronPhone;
      private String patronBarcode;
      private String itemLoc;
      private int copy;
      private String callNum;
      private String itemStat;
      private Date duedate;
      private String barcode;
      private String volume;
      private Date checkedOut;
      private boolean hourly;
      private int renewals;
      private int odLevel;
      private boolean inTransit;
      private boolean frozen;
      private Date odDate;
      private RecordId checkoutPrecid;
      private String checkoutPatronName;
      private String checkoutPatronBarcode;
      private int position;
      private int items;
      private int holds;
      private String title;
      private String author;

      /**
       * Set the recid.
       *
       * @param id the recid
       * @return updated builder object
       */
      public Builder withRecid(final RecordId id) {
         // Any record type is accepted here; HoldId later rejects a recid that is not a BIB, ITEM
         // or VOLUME record.
         this.recid = id;
         return this;
      }

      /**
       * Set the precid.
       *
       * @param id the precid
       * @return updated builder object
       */
      public Builder withPrecid(final RecordId id) {
         // Any record type is accepted. Only HoldId requires a PATRON record, so a wrong type
         // shows up when a HoldId is built from this view.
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
         // The Date is stored by reference, so changing it after build() changes the built view
         // and any HoldId made from it.
         this.placed = date;
         return this;
      }

      /**
       * Set the nnb date.
       *
       * @param date the nnb date
       * @return updated builder object
       */
      public Builder withNnb(final Date date) {
         this.nnb = date;
         return this;
      }

      /**
       * Set the nna date.
       *
       * @param date the nna date
       * @return updated builder object
       */
      public Builder withNna(final Date date) {
         this.nna = date;
         return this;
      }

      /**
       * Set the status.
       *
       * @param value the status
       * @return updated builder object
       */
      public Builder withStatus(final String value) {
         this.status = value;
         return this;
      }

      /**
       * Set the pickupLoc.
       *
       * @param value the pickupLoc
       * @return updated builder object
       */
      public Builder withPickupLoc(final String value) {
         this.pickupLoc = value;
         return this;
      }

      /**
       * Set the note.
       *
       * @param value the note
       * @return updated builder object
       */
      public Builder withNote(final String value) {
         this.note = value;
         return this;
      }

      /**
       * Set the pickupDate.
       *
       * @param date the pickupDate
       * @return updated builder object
       */
      public Builder withPickupDate(final Date date) {
         this.pickupDate = date;
         return this;
      }

      /**
       * Set the onHoldshelfDate.
       *
       * @param date the onHoldshelfDate
       * @return updated builder object
       */
      public Builder withOnHoldshelfDate(final Date date) {
         this.onHoldshelfDate = date;
         return this;
      }

      /**
       * Set the patronName.
       *
       * @param value the patronName
       * @return updated builder object
       */
      public Builder withPatronName(final String value) {
         // Patron details are free strings, stored as given; null is allowed.
         this.patronName = value;
         return this;
      }

      /**
       * Set the patronEmail.
       *
       * @param value the patronEmail
       * @return updated builder object
       */
      public Builder withPatronEmail(final String value) {
         this.patronEmail = value;
         return this;
      }

      /**
       * Set the patronPhone.
       *
       * @param value the patronPhone
       * @return updated builder object
       */
      public Builder withPatronPhone(final String value) {
         this.patronPhone = value;
         return this;
      }

      /**
       * Set the patronBarcode.
       *
       * @param value the patronBarcode
       * @return updated builder object
       */
      public Builder withPatronBarcode(final String value) {
         this.patronBarcode = value;
         return this;
      }

      /**
       * Set the itemLoc.
       *
       * @param value the itemLoc
       * @return updated builder object
       */
      public Builder withItemLoc(final String value) {
         this.itemLoc = value;
         return this;
      }

      /**
       * Set the copy number.
       *
       * @param count the copy number
       * @return updated builder object
       */
      public Builder withCopy(final int count) {
         // A copy number of 0 is what an unset builder gives, so pass the real number whenever one
         // exists.
         this.copy = count;
         return this;
      }

      /**
       * Set the call number.
       *
       * @param value the call number
       * @return updated builder object
       */
      public Builder withCallNum(final String value) {
         this.callNum = value;
         return this;
      }

      /**
       * Set the item status.
       *
       * @param value the item status
       * @return updated builder object
       */
      public Builder withItemStat(final String value) {
         this.itemStat = value;
         return this;
      }

      /**
       * Set the due date.
       *
       * @param date the due date
       * @return updated builder object
       */
      public Builder withDuedate(final Date date) {
         this.duedate = date;
         return this;
      }

      /**
       * Set the barcode.
       *
       * @param value the barcode
       * @return updated builder object
       */
      public Builder withBarcode(final String value) {
         this.barcode = value;
         return this;
      }

      /**
       * Set the volume name.
       *
       * @param value the volume
       * @return updated builder object
       */
      public Builder withVolume(final String value) {
         this.volume = value;
         return this;
      }

      /**
       * Set the checkedOut date.
       *
       * @param date the checkedOut date
       * @return updated builder object
       */
      public Builder withCheckedOut(final Date date) {
         // checkedOut, duedate and odDate are independent; nothing here keeps them in date order.
         this.checkedOut = date;
         return this;
      }

      /**
       * Set the hourly flag.
       *
       * @param flag the hourly flag
       * @return updated builder object
       */
      public Builder withHourly(final boolean flag) {
         this.hourly = flag;
         return this;
      }

      /**
       * Set the renewals count.
       *
       * @param count the renewals count
       * @return updated builder object
       */
      public Builder withRenewals(final int count) {
         this.renewals = count;
         return this;
      }

      /**
       * Set the od level.
       *
       * @param count the od level
       * @return updated builder object
       */
      public Builder withOdLevel(final int count) {
         this.odLevel = count;
         return this;
      }

      /**
       * Set the inTransit flag.
       *
       * @param flag the inTransit flag
       * @return updated builder object
       */
      public Builder withInTransit(final boolean flag) {
         this.inTransit = flag;
         return this;
      }

      /**
       * Set the frozen flag.
       *
       * @param flag the frozen flag
       * @return updated builder object
       */
      public Builder withFrozen(final boolean flag) {
         // Only this flag feeds Freezable.frozen(); the frozen hold-status limit in LimitCriteria
         // is a separate request flag.
         this.frozen = flag;
         return this;
      }

      /**
       * Set the overdue date.
       *
       * @param date the overdue date
       * @return updated builder object
       */
      public Builder withOdDate(final Date date) {
         this.odDate = date;
         return this;
      }

      /**
       * Set the checkoutPrecid.
       *
       * @param id the checkoutPrecid
       * @return updated builder object
       */
      public Builder withCheckoutPrecid(final RecordId id) {
         this.checkoutPrecid = id;
         return this;
      }

      /**
       * Set the checkoutPatronName.
       *
       * @param value the checkoutPatronName
       * @return updated builder object
       */
      public Builder withCheckoutPatronName(final String value) {
         this.checkoutPatronName = value;
         return this;
      }

      /**
       * Set the checkoutPatronBarcode.
       *
       * @param value the checkoutPatronBarcode
       * @return updated builder object
       */
      public Builder withCheckoutPatronBarcode(final String value) {
         this.checkoutPatronBarcode = value;
         return this;
      }

      /**
       * Set the position count.
       *
       * @param count the position count
       * @return updated builder object
       */
      public Builder withPosition(final int count) {
         // Stored as given; negative values are not rejected.
         this.position = count;
         return this;
      }

      /**
       * Set the total items count.
       *
       * @param count the total items count
       * @return updated builder object
       */
      public Builder withItems(final int count) {
         this.items = count;
         return this;
      }

      /**
       * Set the total holds count.
       *
       * @param count the total holds count
       * @return updated builder object
       */
      public Builder withHolds(final int count) {
         this.holds = count;
         return this;
      }

      /**
       * Set the title.
       *
       * @param value the title
       * @return updated builder object
       */
      public Builder withTitle(final String value) {
         this.title = value;
         return this;
      }

      /**
       * Set the author.
       *
       * @param value the author
       * @return updated builder object
       */
      public Builder withAuthor(final String value) {
         this.author = value;
         return this;
      }

      /**
       * Build a new HoldView object.
       *
       * @return new HoldView object
       */
      public HoldView build() {
         // The builder can be reused after this. Later with calls do not affect views already
         // built, apart from shared Date objects.
         return new HoldView(this);
      }
   }
}
