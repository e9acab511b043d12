/*
 * Builds one month of selectable day buttons from a 6x7 grid of dates. It disables days outside
 * the one-year window that starts at the given start date, and days the library schedule reports
 * as closed. Clicks on a day arrive in actionPerformed, which updates the single selected button
 * in m_SelectedButton and re-fires the event to this panel's own listeners with the panel as
 * source. Owners drive selection through setSelectedDate and clearSelection, and mark days through
 * setEventDate and removeAllEvents.
 */
package com.taltalix.calendar;

import com.taltalix.LibrarySchedule;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class MonthPanel
    extends JPanel
    implements java.awt.event.ActionListener {

    private static final LibrarySchedule m_LibrarySched = LibrarySchedule.getInstance();
    private int m_Month, //0-based index used to lookup the language specific month name (0-11 January-December)
        m_Year; //4-digit as in 2000, 1999, etc.

    /**
     * Listeners that receive this panel's re-fired events; null listeners are never stored.
     */
    private List actionListeners = new ArrayList();
    private DayButton m_SelectedButton;
    /**
     * Holds the DayButtons in grid order, which is day-of-month order, so the day d button sits at
     * index d - 1.
     */
    private List m_DaysList = new ArrayList();
    private boolean m_AllowSelectionOnClosedDate = false;
    private boolean m_bEnabled = true;

    public MonthPanel(String location,
                      int year,
                      int month,
                      Calendar[][] days,
                      Calendar startDate) {

        // The cutoff is midnight exactly one year after the start date. For a start of 10 March
        // 2001, the cutoff is 10 March 2002, so that day is disabled and 9 March 2002 is the last
        // enabled day.
        Color closedColor = optionscache.getInstance().getColor(OptionKey.TAB_WARNING_COLOR);

        // we're generating the calendar for a period of 1 year starting from
        // the date given in the startDate parameter
        Calendar cutOffDate = new GregorianCalendar(startDate.get(Calendar.YEAR) + 1,
                                                    startDate.get(Calendar.MONTH),
                                                    startDate.get(Calendar.DAY_OF_MONTH),
                                                    0,
                                                    0,
                                                    0
            );


        m_Month = month;
        m_Year = year;

        setLayout(new java.awt.GridLayout(6, 7));
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 7; ++col) {
                Calendar thisDay = days[row][col];
                // Null cells are the blank slots before day 1 and after the last day, filled with
                // empty labels to keep the seven-column alignment.
                if (thisDay == null) {
                    //pad in non-selectable label
                    add(new JLabel());
                }
                else {
                    DayButton button = new DayButton(thisDay);
                    add(button);
                    button.addActionListener(this);
                    m_DaysList.add(button);

                    // if date is before the start date or date is after the cutoff date, disable button
                    if (beforeDate(thisDay, startDate) || !beforeDate(thisDay,cutOffDate)){
                        //if the date is before the start date then disable it.
                        //if the date is after the cutoff date, we're not covering this date, disable it
                        button.setDisabledForegroundColor(closedColor);
                        // Days outside the window pass false to setFireActionEventWhenNotEnabled.
                        // Closed days below pass true, which is the only difference between the
                        // two disabled cases.
                        button.setEnabled(false);
                        button.setFireActionEventWhenNotEnabled(false);
                    }
                    else {
                        // if date is in the range to display, enable only if date is open for a query
                        if (!m_LibrarySched.isOpenOnDate(location, thisDay)) {
                            button.setDisabledForegroundColor(closedColor);
                            button.setEnabled(false);
                            button.setFireActionEventWhenNotEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares by calendar date only, ignoring time of day. A date on the same day as b is
     * therefore not before it: 10 March 14:00 is not before 10 March 00:00.
     */
    private boolean beforeDate(Calendar a, Calendar b) {
        int aYear = a.get(Calendar.YEAR);
        int bYear = b.get(Calendar.YEAR);

        if (aYear < bYear) {
            return true;
        }
        else if (aYear > bYear) {
            return false;
        }

        int aMonth = a.get(Calendar.MONTH);
        int bMonth = b.get(Calendar.MONTH);

        if (aMonth < bMonth) {
            return true;
        }
        else if (aMonth > bMonth) {
            return false;
        }

        return (a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The work is posted with invokeLater so it runs after pending layout. It walks up from the
     * button, keeping the MonthPanel ancestor closest to the first JViewport, and does nothing if
     * either is missing. It then resets the view to the origin before scrolling the panel's bounds
     * into view.
     */
    private void scrollToButton(final DayButton button) {

        Runnable r = new Runnable() {

            public void run() {
                MonthPanel mp = null;
                JViewport vp = null;
                for (Container c = button; c != null; c = c.getParent()) {
                    if (c instanceof MonthPanel) {
                        mp = (MonthPanel) c;
                    }

                    if (c instanceof JViewport) {
                        vp = (JViewport) c;
                        break;
                    }
                }

                if (mp == null || vp == null) {
                    return;
                }
                vp.setViewPosition(new Point(0, 0));
                vp.scrollRectToVisible(mp.getBounds());
            }

        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Returns true only when it selects a button for cal's date. All buttons in a panel share one
     * month, so a date from another month ends the search with false at the first button. Either
     * way, any earlier selection has already been cleared.
     */
    public boolean setSelectedDate(Calendar cal) {

        clearSelection();
        Iterator i = m_DaysList.iterator();
        while (i.hasNext()) {
            DayButton button = (DayButton) i.next();
            Calendar buttonCal = button.getAssociatedCalendar();
            button.setSelected(false);
            if (cal.get(Calendar.YEAR) != buttonCal.get(Calendar.YEAR) || cal.get(Calendar.MONTH) != buttonCal.get(Calendar.MONTH)) {
                return false;
            }
            if (cal.get(Calendar.DAY_OF_MONTH) == buttonCal.get(Calendar.DAY_OF_MONTH)) {
                // A disabled day, whether out of range or closed, can be selected only when
                // selection on closed dates is allowed.
                if (!button.isEnabled() && !isAllowSelectionOnClosedDate()) {
                    return false;
                }
                m_SelectedButton = button;
                button.setSelected(true);
                scrollToButton(button);
                return true;
            }
        }
        return false;
    }

    private boolean isAllowSelectionOnClosedDate() {
        return this.m_AllowSelectionOnClosedDate;
    }

    public void setAllowSelectionOnClosedDate(boolean allow) {
        m_AllowSelectionOnClosedDate = allow;
    }

    public Calendar getSelectedDate() {
        if (m_SelectedButton == null) {
            return null;
        }
        return m_SelectedButton.getAssociatedCalendar();
    }

    public void clearSelection() {
        if (m_SelectedButton != null) {
            m_SelectedButton.setSelected(false);
            m_SelectedButton = null;
        }
    }

    /**
     * Stores the flag only. It gates whether clicks are passed on to listeners, while the clicked
     * button still becomes the selection.
     */
    public void setEnabled(boolean bEnabled) {
        m_bEnabled = bEnabled;
    }

    /**
     * The source is assumed to be a DayButton, because this panel registers itself only on its day
     * buttons. The previous selection is deselected only when a different button is clicked.
     */
    public void actionPerformed(ActionEvent e) {
        DayButton button = (DayButton) e.getSource();
        if (m_SelectedButton != button) {
            if (m_SelectedButton != null) {
                m_SelectedButton.setSelected(false);
            }
            m_SelectedButton = button;
        }
        if (m_bEnabled) {
            fireActionEvent(e.getID());
        }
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

    /**
     * Builds a new event with this panel as source and the original id. Listeners are called
     * last-added first.
     */
    private void fireActionEvent(int id) {
        ActionEvent e = new ActionEvent(this, id, "");
        for (int i = actionListeners.size() - 1; i >= 0; i--) {
            ActionListener listener = (ActionListener) actionListeners.get(i);
            listener.actionPerformed(e);
        }
    }

    public int getMonth() {
        return m_Month;
    }

    public int getYear() {
        return m_Year;
    }

    /**
     * Relies on the day-order layout of m_DaysList, so day 15 maps to index 14. The date is
     * assumed to belong to this panel's month.
     */
    public void setEventDate(Calendar date) {
        int d = date.get(Calendar.DAY_OF_MONTH);
        DayButton button = (DayButton) m_DaysList.get(d - 1);
        button.setEventOccured(true);
    }

    public void removeAllEvents() {
        Iterator i = m_DaysList.iterator();
        while (i.hasNext()) {
            DayButton button = (DayButton) i.next();
            button.setEventOccured(false);
        }
    }

}
