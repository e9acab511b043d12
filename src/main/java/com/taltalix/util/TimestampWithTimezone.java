/*
 * Contract for a millisecond time paired with a time zone id, ordered by time.
 */
package com.taltalix.util;

public interface TimestampWithTimezone extends Comparable<TimestampWithTimezone>
{
  final String GMT = "GMT";

  long getTime();

  String getTimeZoneId();

  int compareTo( TimestampWithTimezone other );

  boolean equals( Object obj );

  int hashCode();
}
