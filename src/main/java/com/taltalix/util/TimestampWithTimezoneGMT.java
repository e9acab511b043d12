/*
 * Timestamp in epoch milliseconds whose zone id is fixed to GMT; the no-argument constructor
 * captures the current time.
 */
package com.taltalix.util;

import java.util.Date;

public class TimestampWithTimezoneGMT
  implements TimestampWithTimezone
{
  private final long time;
  private final String timeZoneId;

  public TimestampWithTimezoneGMT() {
    this(System.currentTimeMillis());
  }

  public TimestampWithTimezoneGMT( final long time ) {
    this.timeZoneId = GMT;
    this.time = time;
  }

  public TimestampWithTimezoneGMT( final Date date ) {
    this( date.getTime() );
  }

  public long getTime() { return time; }

  public String getTimeZoneId() { return timeZoneId; }

  public int compareTo( TimestampWithTimezone o )
  {
    if ( o == this ) return 0;

    final long t = o.getTime();
    if ( time < t ) return -1;
    if ( time > t ) return 1;

    // When the times are equal, "GMT" is compared as a string with the other zone id, so the
    // result is 0 only for another stamp at the same millisecond whose zone id is "GMT".
    return GMT.compareTo( o.getTimeZoneId() );
  }

  public boolean equals( final Object o )
  {
    if ( this == o ) return true;
    // Accepts any TimestampWithTimezone implementation, not only this class, and matches on time
    // plus a zone id of "GMT".
    if ( !(o instanceof TimestampWithTimezone) ) return false;

    final TimestampWithTimezone that = (TimestampWithTimezone) o;
    return time == that.getTime() && GMT.equals( that.getTimeZoneId() );
  }

  public int hashCode()
  {
    // Folds the 64-bit time into an int by XOR-ing its high and low halves, then mixes in the hash
    // of "GMT".
    int result = (int) (time ^ (time >>> 32));
    result = 31 * result + GMT.hashCode();
    return result;
  }
}
