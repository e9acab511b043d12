/*
 * Lays out a vertical strip of labelled month panels covering one year from a start date, twelve
 * or thirteen months depending on whether the start is the first of a month. The constructor
 * prefills each month's 6x7 date grid and keeps the panels in both a list and a "year,month" map.
 * Clicks bubble up from each MonthPanel into actionPerformed, which keeps a single selection
 * across the strip and re-fires to this panel's listeners. setSelectedDate clamps the date into
 * the covered range before pushing it to every panel.
 */
package com.taltalix.calendar;

import com.taltalix.milstring;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StripCalendarPanel
    extends JPanel
    implements ActionListener {

    static final milstring m_String = milstring.getInstance();

    public final static int DOUBLE_CLICK_ACTION = 1;
    public final static int SINGLE_CLICK_ACTION = 2;

    private GregorianCalendar calendar;
    private List actionListeners = new ArrayList();

    /**
     * A copy taken before the normalisation below, so it keeps the caller's original time of day.
     */
    private Calendar m_StartDate;
    private Calendar m_SelectedDate;
    private MonthPanel m_LastMonthSelected;
    private List m_MonthPanelList = new ArrayList();
    private HashMap m_MonthPanelMap = new HashMap();

    public StripCalendarPanel(Calendar startDate) {
        this(null, startDate, false);
    }

    public StripCalendarPanel(String location, Calendar startDate, boolean allowSelectionOnClosedDate) {
        m_StartDate = (startDate == null) ? null : (Calendar) startDate.clone();
        // set the startDate normalising the hours, mins, secs
        // required for valid date comparisions almost all over the componet
        startDate.set(Calendar.HOUR, 0);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);

        this.setLayout(new GridBagLayout());

        // Starts at the first of the start month. The day loop below advances this same calendar
        // one day at a time, so after each month it already sits on the first of the next month.
        calendar = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1, 0, 0, 0);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.insets = new Insets(0, 5, 0, 20);

        // For a start of 10 March 2001, 13 panels run from March 2001 to March 2002, and the
        // cutoff day lands in the last one. A start of 1 March 2001 needs only March 2001 to
        // February 2002.
        int limit;
        if (startDate.get(Calendar.DAY_OF_MONTH) == 1)
            // if month starts with the first day, just generate the next 12 months
            limit = 12;
        else
            // if month doesn't start from the first day, ie., month is already open
            // we need to generate the next 12 + likes days not covered in the beginning month
            // so generate 13 months
            limit = 13;

        for (int i = 0; i < limit; ++i) {
            int month = calendar.get(Calendar.MONTH);
            Calendar[][] days = new Calendar[6][7];
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives Sunday column 0. A month
            // beginning on Wednesday starts in column 3. Six rows always suffice: a 31-day month
            // starting in column 6 fills 37 cells, reaching row 5.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int week = 0;
            int year = calendar.get(Calendar.YEAR);
            for (int day = 1; day <= daysInMonth; ++day) {
                days[week][dayOfWeek] = (Calendar) calendar.clone();
                if (++dayOfWeek >= 7) {
                    dayOfWeek = 0;
                    week++;
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // On the last month the label takes gridheight RELATIVE and the panel takes REMAINDER,
            // so the final panel takes the rest of the column.
            if (i == (limit - 1)) {
                c.gridheight = GridBagConstraints.RELATIVE;
            }
            c.fill = GridBagConstraints.HORIZONTAL;
            // The same constraints object and Insets are reused for the panel, so the extra 10
            // pixels of top spacing apply to the label only and must be restored afterwards.
            int saved = c.insets.top;
            c.insets.top += 10;
            // translate the month name before displaying
            this.add(new JLabel(m_String.getString(getMonthName(month)) + " " + year), c);
            c.insets.top = saved;

            if (i == (limit - 1)) {
                c.gridheight = GridBagConstraints.REMAINDER;
            }
            c.fill = GridBagConstraints.BOTH;
            MonthPanel mp = new MonthPanel(location, year, month, days, startDate);
            mp.addActionListener(this);
            mp.setAllowSelectionOnClosedDate(allowSelectionOnClosedDate);
            this.add(mp, c);

            m_MonthPanelList.add(mp);
            m_MonthPanelMap.put(getHashKey(year, month), mp);
        }

    }

    /**
     * Builds a key such as "2001,2" for March 2001, because months are 0-based. setEventDates uses
     * the same key to find a panel.
     */
    private static Object getHashKey(int year, int month) {
        return year + "," + month;
    }

    /**
     * Dates outside the covered range fall back to the start date. With a start of 10 March 2001,
     * 11 March 2002 is clamped. With a start on the 1st, the year-later date itself is also
     * clamped, since only twelve months exist. These comparisons use full instants, including
     * m_StartDate's original time.
     */
    public void setSelectedDate(Calendar selectedDate) {
        //if selected date is less that startdate in constructor, set select date to startdate
        if (selectedDate.before(m_StartDate)) {
            m_SelectedDate = m_StartDate;
        }
        else {
            //if selected date is greater than 1 year from startdate (1 year or more for a start on the 1st), set select date to startdate
            Calendar yearLater = (Calendar) m_StartDate.clone();
            yearLater.add(Calendar.YEAR, 1);
            if (yearLater.before(selectedDate)
                    || (m_StartDate.get(Calendar.DAY_OF_MONTH) == 1 && !selectedDate.before(yearLater))) {
                m_SelectedDate = m_StartDate;
            }
            else {
                //set the given date
                m_SelectedDate = selectedDate;
            }
        }
        // Every panel is told the date; panels for other months return false and end with no
        // selection. The event fires with id -1 even if the date was clamped.
        Iterator i = m_MonthPanelList.iterator();
        while (i.hasNext()) {
            MonthPanel mp = (MonthPanel) i.next();
            mp.setSelectedDate(m_SelectedDate);
        }
        fireActionEvent();
    }

    public Calendar getSelectedDate() {
        return m_SelectedDate;
    }

    private String getMonthName(int month) {
        switch (month) {
        case 0:
            return "January";
        case 1:
            return "February";
        case 2:
            return "March";
        case 3:
            return "April";
        case 4:
            return "May";
        case 5:
            return "June";
        case 6:
            return "July";
        case 7:
            return "August";
        case 8:
            return "September";
        case 9:
            return "October";
        case 10:
            return "November";
        case 11:
            return "December";
        }
        return "Unknown";
    }

    public void setEnabled(boolean bEnabled) {
        Iterator i = m_MonthPanelList.iterator();
        while (i.hasNext()) {
            MonthPanel mp = (MonthPanel) i.next();
            mp.setEnabled(bEnabled);
        }
    }

    /**
     * Clears the previous panel's selection when the click came from a different month, so at most
     * one day is selected across the strip. The click's event id is passed on.
     */
    public void actionPerformed(ActionEvent e) {
        MonthPanel mp = (MonthPanel) e.getSource();
        if (mp != m_LastMonthSelected && m_LastMonthSelected != null) {
            m_LastMonthSelected.clearSelection();
        }
        m_SelectedDate = mp.getSelectedDate();
        m_LastMonthSelected = mp;
        fireActionEvent(e.getID());
    }

    public void addActionListener(java.awt.event.ActionListener listener) {
        if (listener == null) {
            return;
        }
        actionListeners.add(listener);
    }

    public void removeActionListener(java.awt.event.ActionListener listener) {
        if (listener == null) {
            return;
        }
        actionListeners.remove(listener);
    }

    private void fireActionEvent() {
        fireActionEvent(-1);
    }

    private void fireActionEvent(int id) {
        ActionEvent e = new ActionEvent(this, id, "");
        for (int i = actionListeners.size() - 1; i >= 0; i--) {
            ActionListener listener = (ActionListener) actionListeners.get(i);
            listener.actionPerformed(e);
        }
    }

    /**
     * Dates in months the strip does not cover find no panel and are skipped.
     */
    public void setEventDates(List dateList) {
        Iterator dateIterator = dateList.iterator();
        while (dateIterator.hasNext()) {
            Calendar calendar = (Calendar) dateIterator.next();
            MonthPanel monthPanel = (MonthPanel) m_MonthPanelMap.get(getHashKey(calendar.get(Calendar.YEAR),
                                                                                calendar.get(Calendar.MONTH)));
            if (monthPanel != null) {
                monthPanel.setEventDate(calendar);
            }
        }
    }

    /**
     * Clears selection and event marks in every panel, then notifies listeners with id -1.
     */
    public void clearEventDates() {
        Iterator i = m_MonthPanelList.iterator();
        while (i.hasNext()) {
            MonthPanel mp = (MonthPanel) i.next();
            mp.clearSelection();
            mp.removeAllEvents();
        }
        fireActionEvent();
    }

}
