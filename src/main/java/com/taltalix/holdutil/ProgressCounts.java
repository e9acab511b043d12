package com.taltalix.holdutil;

/**
 * {@code ProgressCounts} wraps the number of processed records and
 * the total number of records.
 */
public class ProgressCounts {
   /**
    * processed and total are stored as supplied; nothing keeps processed within total or either
    * value non-negative.
    */
   private int processed;
   private int total;

   /**
    * Constructor for objects created by builders.
    *
    * @param builder the builder object
    */
   private ProgressCounts(final Builder builder) {
      this.processed = builder.processed;
      this.total = builder.total;
   }

   /**
    * Obtain the number of processed records.
    *
    * @return the number of processed records
    */
   public int processed() {
      return this.processed;
   }

   /**
    * Obtain the total number of records.
    *
    * @return the total number of records
    */
   public int total() {
      // Total may be 0, so a caller working out a share must guard the division. For example,
      // processed 250 of total 1000 is 25 percent.
      return this.total;
   }

   /**
    * Create a new ProgressCounts builder.
    *
    * @return new builder object
    */
   public static Builder builder() {
      return new Builder();
   }

   /**
    * Builder for ProgressCounts objects.
    */
   public static class Builder {
      private int processed;
      private int total;

      /**
       * Set the number of processed records.
       *
       * @param count the number of processed records
       * @return updated builder object
       */
      public Builder withProcessed(final int count) {
         this.processed = count;
         return this;
      }

      /**
       * Set the total number of records.
       *
       * @param count the total number of records
       * @return updated builder object
       */
      public Builder withTotal(final int count) {
         this.total = count;
         return this;
      }

      /**
       * Create a ProgressCounts object.
       *
       * @return a new ProgressCounts object
       */
      public ProgressCounts build() {
         // Both counts default to 0 when not set.
         return new ProgressCounts(this);
      }
   }
}
