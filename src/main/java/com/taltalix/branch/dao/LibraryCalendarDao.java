/*
 * DAO contract for library calendar rules. Given a location code, it answers whether a day is open
 * and what its opening and closing times are, and it also offers a key lookup and deletion of the
 * whole table.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.LibraryCalendar;
import com.taltalix.dataservice.dao.OrderedEntityDao;

import java.util.Calendar;
import java.util.Date;

public interface LibraryCalendarDao extends OrderedEntityDao<LibraryCalendar, Long> {
  public String findKey(String locationCode);

  public boolean isDayOpen(String locationCode, Calendar c);

  public Date getTimeOpen(String locationCode, Calendar c);

  public Date getTimeClose(String locationCode, Calendar c);

  public void deleteTable();
}
