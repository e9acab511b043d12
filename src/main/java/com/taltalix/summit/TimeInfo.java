/*
 * Holds a snapshot of system and Java clock readings and time zones. The four-argument constructor
 * requires all four values. The time zone id is set only through its setter, and each setter
 * returns this so calls can be chained.
 */
package com.taltalix.summit;

import com.google.common.collect.Lists;

import java.util.Date;

import org.apache.commons.lang.Validate;

public class TimeInfo {
  private Date    systemTimestamp;
  private Date    javaTimestamp;
  private String  systemTimezone;
  private String  javaTimezone;
  private String  javaTimezoneId;

  /**
   * Leaves every field null; fill them in with the chained setters.
   */
  public TimeInfo() {
    super();
  }
  public TimeInfo(Date sysTs, Date javaTs, String sysTz, String javaTz) {
    // Validate.noNullElements throws IllegalArgumentException if any of the four values is null,
    // before any field is assigned.
    Validate.noNullElements(Lists.newArrayList(new Object[] { sysTs, javaTs, sysTz, javaTz }));
    systemTimestamp = sysTs;
    javaTimestamp = javaTs;
    systemTimezone = sysTz;
    javaTimezone = javaTz;
  }
  public Date getSystemTime() {
    return systemTimestamp;
  }

  public TimeInfo setSystemTime(Date d) {
    systemTimestamp = d;
    return this;
  }

  public Date getJavaTime() {
    return javaTimestamp;
  }

  public TimeInfo setJavaTime(Date d) {
    javaTimestamp = d;
    return this;
  }

  public String getSystemTimeZone() {
    return systemTimezone;
  }

  public TimeInfo setSystemTimeZone(String s) {
    systemTimezone = s;
    return this;
  }

  public String getJavaTimeZone() {
    return javaTimezone;
  }

  public TimeInfo setJavaTimeZone(String s) {
    javaTimezone = s;
    return this;
  }

  public String getJavaTimeZoneId() {
    return javaTimezoneId;
  }

  public TimeInfo setJavaTimeZoneId(String s) {
    javaTimezoneId = s;
    return this;
  }
}
