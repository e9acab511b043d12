/*
 * Supplies the current system and Java time readings as a TimeInfo.
 */
package com.taltalix.summit;

public interface TimeManager {
  public TimeInfo getTimeInfo();
}
