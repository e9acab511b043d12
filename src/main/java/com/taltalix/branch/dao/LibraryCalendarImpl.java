/*
 * One calendar rule: the location code pattern it applies to, a weekday or an absolute date, a
 * closed flag, opening and closing times, and who may edit it. Instances are compared by database
 * id only, so two unsaved rules with null ids are equal only when they are the same object. update
 * copies every field except the id from another LibraryCalendar.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LibraryCalendar;

import java.time.MonthDay;
import java.time.ZoneOffset;
import java.util.Date;

public class LibraryCalendarImpl implements LibraryCalendar {

  private Long id;
  private String locationCodePattern;
  private int displayOrder;
  private boolean isClosed;
  private int dayOfWeek;
  private Date absoluteDate;
  private Date timeOpen;
  private Date timeClose;
  private int editableByRoleCodeNum;
  private String editableByLocationCode;

  /**
   * Package-private; fields start as null, 0 or false.
   */
  LibraryCalendarImpl() {
  }

  public Long getId() {
    return id;
  }

  public String getLocationCodePattern() {
    return locationCodePattern;
  }

  public void setLocationCodePattern(String s) {
    locationCodePattern = s;
  }

  public int getDisplayOrder() {
    return displayOrder;
  }

  public void setDisplayOrder(int d) {
    displayOrder = d;
  }

  public boolean isClosed() {
    return isClosed;
  }

  public void setClosed(boolean b) {
    isClosed = b;
  }

  public int getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(int d) {
    dayOfWeek = d;
  }

  public Date getAbsoluteDate() {
    return absoluteDate;
  }

  public void setAbsoluteDate(Date d) {
    absoluteDate = d;
  }

  /**
   * The absolute date as month and day text ("--12-25", read in UTC), or "" when there is none.
   */
  public String getAbsoluteDateAsString() {
    if (absoluteDate == null)
      return "";
    // Converts in UTC whatever the server zone is, so a local midnight in a zone two hours ahead
    // of UTC falls at 22:00 of the previous day in UTC and shows that earlier month-day; the year
    // is dropped.
    return MonthDay.from(absoluteDate.toInstant().atZone(ZoneOffset.UTC)).toString();
  }

  /**
   * A stored rule covers one day, so it has no range end: "".
   */
  public String getDaysClosedEndDateAsString() {
    return "";
  }

  public Date getTimeOpen() {
    return timeOpen;
  }

  public void setTimeOpen(Date d) {
    timeOpen = d;
  }

  public Date getTimeClose() {
    return timeClose;
  }

  public void setTimeClose(Date d) {
    timeClose = d;
  }

  public int getEditableByRoleCodeNum() {
    return editableByRoleCodeNum;
  }

  public void setEditableByRoleCodeNum(int i) {
    editableByRoleCodeNum = i;
  }

  public String getEditableByLocationCode() {
    return editableByLocationCode;
  }

  public void setEditableByLocationCode(String s) {
    editableByLocationCode = s;
  }

  public void update(LibraryCalendar lc) {
    // The id is left untouched so this object keeps its identity; the Date fields are shared with
    // the source, not copied.
    locationCodePattern = lc.getLocationCodePattern();
    displayOrder = lc.getDisplayOrder();
    isClosed = lc.isClosed();
    dayOfWeek = lc.getDayOfWeek();
    absoluteDate = lc.getAbsoluteDate();
    timeOpen = lc.getTimeOpen();
    timeClose = lc.getTimeClose();
    editableByRoleCodeNum = lc.getEditableByRoleCodeNum();
    editableByLocationCode = lc.getEditableByLocationCode();
  }

  public boolean equals(Object that) {
    if (this == that)
      return true;
    if (that instanceof LibraryCalendar) {
      LibraryCalendar c = (LibraryCalendar) that;
      // A null id on this side gives false even against an object with identical fields; a null id
      // on the other side also gives false, because Long.equals(null) is false.
      return getId() != null && getId().equals(c.getId());
    }
    return false;
  }

  public int hashCode() {
    // An instance with a null id hashes to 0. Ids beyond int
    // range are narrowed, which only affects hash collisions.
    if (getId() == null)
      return 0;
    return getId().intValue();
  }

  public String toString() {
    // Shows only the id, for example "LibraryCalendar: 42", or "LibraryCalendar: null" for a rule
    // that has not been saved.
    return "LibraryCalendar: " + getId();
  }
}
