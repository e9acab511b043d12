package com.taltalix.holdutil;

import java.util.Date;

/**
 * {@code LimitCriteria} wraps the criteria selected by the user
 * to limit the set of records retrieved from the database.
 */
public class LimitCriteria {
   /** Type to request no limit by range. */
   public static final int ALL = 0;
   /** Type to request a limit by index. */
   public static final int INDEX = 1;
   /** Type to request a limit by date holds were placed on. */
   public static final int DATE = 2;
   /** Type to request a limit by the hold pickup date. */
   public static final int PICKUP_DATE = 3;
   /** Type to request a limit by not-needed-after date. */
   public static final int NNA_DATE = 4;
   /** Type to request a limit by not-needed-before date. */
   public static final int NNB_DATE = 5;
   /** Type to request a limit by patron name, id number (PREC), or barcode. */
   public static final int PATRON_INFO = 6;
   /** Type to request a limit by bib title. */
   public static final int TITLE = 7;
   /** Type to request a limit by item call number. */
   public static final int CALL_NUM = 8;
   /** Type to request a limit by item barcode. */
   public static final int BARCODE = 9;
   /** Type to request a limit by item location. */
   public static final int ITEM_LOCATION = 10;
   /** Type to request a limit by pickup location. */
   public static final int PICKUP_LOCATION = 11;
   /** Type to request a limit by hold status. */
   public static final int HOLD_STATUS = 12;
   /** Type to request a limit by item status. */
   public static final int ITEM_STATUS = 13;
   /** Type to request a limit by hidden note. */
   public static final int HIDDEN_NOTE = 14;
   /** Type to request a reference limit by bib record number. */
   public static final int HIDDEN_RECNUM = 15;
   /** Type to request a reference limit by patron record number. */
   public static final int HIDDEN_PRECNUM = 16;
   /** Upper bound (exclusive) of the limit column values. */
   public static final int MAX_COLUMN = 17;

   /** Value requesting no location limit. */
   public static final String NO_LOCATON_LIMIT = "alllocs";

   /** Suffix to show that only served items should be considered of a given location. */
   public static final String LOCATION_SERVED_LIMIT_SUFFIX = ":served";

   /**
    * startDate and endDate are stored as given; either may be null, and nothing here checks that
    * start comes before end.
    */
   private final Date startDate;
   private final Date endDate;
   /**
    * The four hold-status flags are independent and all default to false; how a combination is
    * applied is left to the code that reads the criteria.
    */
   private final boolean holdStatusOnHold;
   private final boolean holdStatusFrozen;
   private final boolean holdStatusInTransit;
   private final boolean holdStatusOnHoldshelf;
   /**
    * The three special limits are likewise independent flags, each false unless set through the
    * builder.
    */
   private final boolean specialLimitEligibleForPaging;
   private final boolean specialLimitNoActiveItemsOrOrders;
   private final boolean specialLimitOrderButNoItems;
   /**
    * Both location limits are kept as raw strings and are neither parsed nor checked here.
    * NO_LOCATON_LIMIT is the value that asks for no location limit, and a location ending in
    * LOCATION_SERVED_LIMIT_SUFFIX asks that only its served items be considered.
    */
   private final String pickupLocationProtoString;
   private final String itemLocationProtoString;
   /**
    * includeVolumes only matters when a requested item is selected; it then adds holds for a
    * volume of that item.
    */
   private final boolean includeVolumes;
   /**
    * The pickup date range is separate from startDate and endDate, and the same rules apply: null
    * is allowed and the order is unchecked.
    */
   private final Date pickupStartDate;
   private final Date pickupEndDate;

   /**
    * Constructor for objects created by builders.
    *
    * @param builder the builder object
    */
   private LimitCriteria(final Builder builder) {
      // Every value is copied from the builder once. Booleans and string references are copied,
      // but Date objects are shared with the builder and the caller.
      this.startDate = builder.startDate;
      this.endDate = builder.endDate;
      this.holdStatusOnHold = builder.holdStatusOnHold;
      this.holdStatusFrozen = builder.holdStatusFrozen;
      this.holdStatusInTransit = builder.holdStatusInTransit;
      this.holdStatusOnHoldshelf = builder.holdStatusOnHoldshelf;
      this.specialLimitEligibleForPaging = builder.specialLimitEligibleForPaging;
      this.specialLimitNoActiveItemsOrOrders = builder.specialLimitNoActiveItemsOrOrders;
      this.specialLimitOrderButNoItems = builder.specialLimitOrderButNoItems;
      this.pickupLocationProtoString = builder.pickupLocationProtoString;
      this.itemLocationProtoString = builder.itemLocationProtoString;
      this.includeVolumes = builder.includeVolumes;
      this.pickupStartDate = builder.pickupStartDate;
      this.pickupEndDate = builder.pickupEndDate;
   }

   /**
    * Obtain the startDate.
    *
    * @return the startDate
    */
   public Date startDate() {
      // Returns the caller's own Date object, so changing it alters these criteria.
      return this.startDate;
   }

   /**
    * Obtain the endDate.
    *
    * @return the endDate
    */
   public Date endDate() {
      return this.endDate;
   }

   /**
    * Determines if the status on-hold limit is requested.
    *
    * @return true if the hold status on-hold limit is requested.
    */
   public boolean holdStatusOnHold() {
      return this.holdStatusOnHold;
   }

   /**
    * Determines if the status frozen limit is requested.
    *
    * @return true if the hold status frozen limit is requested.
    */
   public boolean holdStatusFrozen() {
      return this.holdStatusFrozen;
   }

   /**
    * Determines if the status in-transit limit is requested.
    *
    * @return true if the hold status in-transit limit is requested.
    */
   public boolean holdStatusInTransit() {
      return this.holdStatusInTransit;
   }

   /**
    * Determines if the status on-holdshelf limit is requested.
    *
    * @return true if the hold status on-holdshelf limit is requested.
    */
   public boolean holdStatusOnHoldshelf() {
      return this.holdStatusOnHoldshelf;
   }

   /**
    * Determines if the eligible-for-paging special limit is requested.
    *
    * @return true if the eligible-for-paging special limit is requested.
    */
   public boolean specialLimitEligibleForPaging() {
      return this.specialLimitEligibleForPaging;
   }

   /**
    * Determines if the attached-to-item-with-no-Active-parent-or-order special limit is requested.
    *
    * @return true if the attached-to-item-with-no-Active-parent-or-order special limit is requested.
    */
   public boolean specialLimitNoActiveItemsOrOrders() {
      return this.specialLimitNoActiveItemsOrOrders;
   }

   /**
    * Determines if the order-but-no-attached-items special limit is requested.
    *
    * @return true if the order-but-no-attached-items special limit is requested.
    */
   public boolean specialLimitOrderButNoItems() {
      return this.specialLimitOrderButNoItems;
   }

   /**
    * Obtains the pickup location string limit, formatted
    *
    * @return the pickup location limit.
    */
   public String pickupLocationProtoString() {
      // May be null when never set, which is different from the NO_LOCATON_LIMIT value.
      return this.pickupLocationProtoString;
   }

   /**
    * Obtains the item location string limit, formatted
    * This is limited to one or more comma (',') separated
    * location codes, optionally combined with the pipe ('|')
    * separated service location code (no spaces allowed).  The
    * service location is limited by the ':served" suffix.
    *
    * @return the item location limit.
    */
   public String itemLocationProtoString() {
      // Returned exactly as set, with no check of the format described above.
      return this.itemLocationProtoString;
   }

   /**
    * Determines if holds for a volume of the requested item should be included.
    *
    * @return true if holds for a volume should be
    *         included when the requested item is selected.
    */
   public boolean includeVolumes() {
      return this.includeVolumes;
   }

   /**
    * Obtain the pickupStartDate.
    *
    * @return the pickupStartDate
    */
   public Date pickupStartDate() {
      return this.pickupStartDate;
   }

   /**
    * Obtain the pickupEndDate.
    *
    * @return the pickupEndDate
    */
   public Date pickupEndDate() {
      return this.pickupEndDate;
   }

   /**
    * Create a new LimitCriteria builder.
    *
    * @return new builder object
    */
   public static Builder builder() {
      // Each builder starts with null dates and strings and every flag false.
      return new Builder();
   }

   /**
    * Builder for LimitCriteria objects.
    */
   public static class Builder {
      /**
       * These mirror the LimitCriteria fields one for one. A new criterion needs a field here, a
       * with method and the copy in the LimitCriteria constructor.
       */
      private Date startDate;
      private Date endDate;
      private boolean holdStatusOnHold;
      private boolean holdStatusFrozen;
      private boolean holdStatusInTransit;
      private boolean holdStatusOnHoldshelf;
      private boolean specialLimitEligibleForPaging;
      private boolean specialLimitNoActiveItemsOrOrders;
      private boolean specialLimitOrderButNoItems;
      private String pickupLocationProtoString;
      private String itemLocationProtoString;
      private boolean includeVolumes;
      private Date pickupStartDate;
      private Date pickupEndDate;

      /**
       * Set the startDate.
       *
       * @param date the startDate
       * @return updated builder object
       */
      public Builder withStartDate(final Date date) {
         // Any Date is accepted, including null; it is stored by reference.
         this.startDate = date;
         return this;
      }

      /**
       * Set the endDate.
       *
       * @param date the endDate
       * @return updated builder object
       */
      public Builder withEndDate(final Date date) {
         this.endDate = date;
         return this;
      }

      /**
       * Sets whether the status on-hold limit is requested.
       *
       * @param flag whether the status on-hold limit is requested.
       * @return updated builder object
       */
      public Builder withHoldStatusOnHold(final boolean flag) {
         // Setting one status flag does not clear the others; each call only changes its own flag.
         this.holdStatusOnHold = flag;
         return this;
      }

      /**
       * Sets whether the status frozen limit is requested.
       *
       * @param flag whether the status frozen limit is requested.
       * @return updated builder object
       */
      public Builder withHoldStatusFrozen(final boolean flag) {
         this.holdStatusFrozen = flag;
         return this;
      }

      /**
       * Sets whether the status in-transit limit is requested.
       *
       * @param flag whether the status in-transit limit is requested.
       * @return updated builder object
       */
      public Builder withHoldStatusInTransit(final boolean flag) {
         this.holdStatusInTransit = flag;
         return this;
      }

      /**
       * Sets whether the status on-holdshelf limit is requested.
       *
       * @param flag whether the status on-holdshelf limit is requested.
       * @return updated builder object
       */
      public Builder withHoldStatusOnHoldshelf(final boolean flag) {
         this.holdStatusOnHoldshelf = flag;
         return this;
      }

      /**
       * Sets whether the eligible-for-paging special limit is requested.
       *
       * @param flag whether the eligible-for-paging special limit is requested.
       * @return updated builder object
       */
      public Builder withSpecialLimitEligibleForPaging(final boolean flag) {
         this.specialLimitEligibleForPaging = flag;
         return this;
      }

      /**
       * Sets whether the attached-to-item-with-no-Active-parent-or-order special
       * limit is requested.
       *
       * @param flag whether the attached-to-item-with-no-Active-parent-or-order
       *             special limit is requested.
       * @return updated builder object
       */
      public Builder withSpecialLimitNoActiveItemsOrOrders(final boolean flag) {
         this.specialLimitNoActiveItemsOrOrders = flag;
         return this;
      }

      /**
       * Sets whether the order-but-no-attached-items special limit is requested.
       *
       * @param flag whether the order-but-no-attached-items special limit is requested.
       * @return updated builder object
       */
      public Builder withSpecialLimitOrderButNoItems(final boolean flag) {
         this.specialLimitOrderButNoItems = flag;
         return this;
      }

      /**
       * Set the pickup location string limit.
       *
       * @param value the pickup location limit.
       * @return updated builder object
       */
      public Builder withPickupLocationProtoString(final String value) {
         // The value is not parsed here; any format rule is applied by whatever consumes it.
         this.pickupLocationProtoString = value;
         return this;
      }

      /**
       * Set the item location string limit.
       *
       * @param value the item location limit.
       * @return updated builder object
       */
      public Builder withItemLocationProtoString(final String value) {
         this.itemLocationProtoString = value;
         return this;
      }

      /**
       * Sets whether volume holds are to be included when
       * the requested item is selected.
       *
       * @param flag whether volume holds are to be included.
       * @return updated builder object
       */
      public Builder withIncludeVolumes(final boolean flag) {
         this.includeVolumes = flag;
         return this;
      }

      /**
       * Set the pickupStartDate.
       *
       * @param date the pickupStartDate
       * @return updated builder object
       */
      public Builder withPickupStartDate(final Date date) {
         // Setting only one end of the pickup range leaves the other null.
         this.pickupStartDate = date;
         return this;
      }

      /**
       * Set the pickupEndDate.
       *
       * @param date the pickupEndDate
       * @return updated builder object
       */
      public Builder withPickupEndDate(final Date date) {
         this.pickupEndDate = date;
         return this;
      }

      /**
       * Build a new LimitCriteria object.
       *
       * @return new LimitCriteria object
       */
      public LimitCriteria build() {
         // The builder remains usable. Later changes to it do not reach criteria already built,
         // apart from shared Date objects.
         return new LimitCriteria(this);
      }
   }
}
