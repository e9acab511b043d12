package com.taltalix.holdutil;

/**
 * {@code HoldCounts} wraps a number of hold counts together.
 *
 * There are three different total counts included in the wrapper,
 * because two or all three of these numbers will be included for
 * any given set of counts, and it was easier to identify the
 * total count once in a single total field rather than have the
 * consuming code have to add the counts correctly (e.g. some last
 * column may have the counts of the other columns, and some may
 * just have one count).  The on-hold shelf is shown separately
 * because it is relatively exclusive of other counts.
 */
public class HoldCounts {
   /**
    * These fields are set only in the constructor, so a HoldCounts does not change after build().
    */
   private int bibs;
   private int items;
   private int volumes;
   private int total;
   private int onHoldshelf;

   /**
    * Constructor for objects created by builders.
    *
    * @param builder the builder object
    */
   private HoldCounts(final Builder builder) {
      this.bibs = builder.bibs;
      this.items = builder.items;
      this.volumes = builder.volumes;
      // The total is always the sum of bibs, items and volumes and cannot be set directly;
      // onHoldshelf is kept out of it. For example bibs 2, items 5 and volumes 1 with onHoldshelf
      // 3 give total 8.
      this.total = this.bibs + this.items + this.volumes;
      this.onHoldshelf = builder.onHoldshelf;
   }

   /**
    * Obtain the bibs count.
    *
    * @return the bibs count
    */
   public int bibs() {
      return this.bibs;
   }

   /**
    * Obtain the items count.
    *
    * @return the items count
    */
   public int items() {
      return this.items;
   }

   /**
    * Obtain the volumes count.
    *
    * @return the volumes count
    */
   public int volumes() {
      return this.volumes;
   }

   /**
    * Obtain the total count.
    *
    * @return the total count
    */
   public int total() {
      return this.total;
   }

   /**
    * Obtain the on-holdshelf count.
    *
    * @return the on-holdshelf count
    */
   public int onHoldshelf() {
      return this.onHoldshelf;
   }

   /**
    * Create a new HoldCounts builder.
    *
    * @return new builder object
    */
   public static Builder builder() {
      // Each call returns a fresh builder whose counts all start at 0, so any count left unset
      // adds nothing to the total.
      return new Builder();
   }

   /**
    * Builder for HoldCounts objects.
    */
   public static class Builder {
      private int bibs;
      private int items;
      private int volumes;
      private int onHoldshelf;

      /**
       * Set the bibs count.
       *
       * @param count the bibs count
       * @return updated builder object
       */
      public Builder withBibs(final int count) {
         this.bibs = count;
         return this;
      }

      /**
       * Set the items count.
       *
       * @param count the items count
       * @return updated builder object
       */
      public Builder withItems(final int count) {
         this.items = count;
         return this;
      }

      /**
       * Set the volumes count.
       *
       * @param count the volumes count
       * @return updated builder object
       */
      public Builder withVolumes(final int count) {
         this.volumes = count;
         return this;
      }

      /**
       * Set the on-holdshelf count.
       *
       * @param count the on-holdshelf count
       * @return updated builder object
       */
      public Builder withOnHoldshelf(final int count) {
         this.onHoldshelf = count;
         return this;
      }

      /**
       * Build a new HoldCounts object.  The HoldCounts object
       * automatically populates the total field with the sum of
       * the three specific counts.
       *
       * @return new HoldCounts object
       */
      public HoldCounts build() {
         // The ints are copied at this point, so the builder can be changed and built again
         // without altering objects already built.
         return new HoldCounts(this);
      }
   }
}
