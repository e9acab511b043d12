package com.taltalix.sky.common.query;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.Date;

/**
 * A date filter range. Either end may be open (absent).
 */
public final class DateRange {
   private final Date start;
   private final Date end;

   private DateRange(Date start, Date end) {
      this.start = (start != null) ? new Date(start.getTime()) : null;
      this.end = (end != null) ? new Date(end.getTime()) : null;
   }

   public static Builder builder() {
      return new Builder();
   }

   /**
    * @return the start of the range, absent if the range is open at the start
    */
   public Optional<Date> start() {
      return Optional.fromNullable(start != null ? new Date(start.getTime()) : null);
   }

   /**
    * @return the end of the range, absent if the range is open at the end
    */
   public Optional<Date> end() {
      return Optional.fromNullable(end != null ? new Date(end.getTime()) : null);
   }

   @Override public boolean equals(Object o) {
      if (!(o instanceof DateRange)) return false;
      DateRange that = (DateRange) o;
      return Objects.equal(start, that.start) && Objects.equal(end, that.end);
   }

   @Override public int hashCode() {
      return Objects.hashCode(start, end);
   }

   @Override public String toString() {
      return "DateRange[" + start + " - " + end + "]";
   }

   public static final class Builder {
      private Date start;
      private Date end;

      private Builder() {}

      public Builder startingAt(Date start) {
         this.start = start;
         return this;
      }

      public Builder endingAt(Date end) {
         this.end = end;
         return this;
      }

      public DateRange build() {
         return new DateRange(start, end);
      }
   }
}
