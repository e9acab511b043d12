package com.taltalix;

import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/** date range control that provides two sub-controls
 * for selecting a range of dates.
 */

public class DateRangePicker extends JPanel {
  private datefield m_dateStart = new datefield();
  private datefield m_dateEnd = new datefield();

  public DateRangePicker() {
    setLayout(new FlowLayout());

    add(computil.getJLabelFor("Fro&m:", m_dateStart));
    add(m_dateStart);
    add(computil.getJLabelFor("&To:", m_dateEnd));
    add(m_dateEnd);
  }

  public void addChangeListener(ChangeListener listener) {
    // One listener goes on both fields, so a change to either date fires it. Removal must pass the
    // same instance.
    m_dateStart.addChangeListener(listener);
    m_dateEnd.addChangeListener(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    m_dateStart.removeChangeListener(listener);
    m_dateEnd.removeChangeListener(listener);
  }



/**
* gets the current selected start date
* @return the date, set to 00:00:00 on the date selected
*/
  public Calendar getStart() {
    // This is null when no date is chosen and is returned unchanged.
    Calendar startDate = m_dateStart.getDate(); //calendar assumes the provided day of month and current time

    // if actual date selected, adjust the time as per method spec
    if (startDate != null) {
      startDate.set(Calendar.HOUR_OF_DAY, 0);
      startDate.set(Calendar.MINUTE, 0);
      startDate.set(Calendar.SECOND, 0);
      startDate.set(Calendar.MILLISECOND, 0);
    }

    return startDate;
  }

/**
* gets the current selected end date
* @return the date, set to 23:59:59 on the date selected
*/
  public Calendar getEnd() {
    Calendar endDate = m_dateEnd.getDate(); //calendar assumes the provided day of month and current time

    // if actual date selected, adjust the time as per method spec
    if (endDate != null) {
      // Setting 23:59:59 makes a range that ends on a day include that whole day. Picking the same
      // day for both fields gives 00:00:00 to 23:59:59. Neither getter checks that the start comes
      // before the end.
      endDate.set(Calendar.HOUR_OF_DAY,23);
      endDate.set(Calendar.MINUTE,59);
      endDate.set(Calendar.SECOND,59);
    }

    return endDate;
  }

  public void setStart(Calendar startDate) {
    m_dateStart.setDate(startDate);
  }

  public void setEnd(Calendar endDate) {
    m_dateEnd.setDate(endDate);
  }
}
