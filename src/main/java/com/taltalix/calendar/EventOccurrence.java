/*
 * Holds one timed occurrence as a start timestamp plus a duration in minutes, with a conflict
 * string that stays null until set. Ordering, equality and hashing all use start and duration
 * together, so sorted or hashed collections treat occurrences with the same start and length as
 * one entry.
 */
package com.taltalix.calendar;

import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;

public class EventOccurrence
    implements Comparable {

    private MilDenseTimestamp m_tstamp;
    private int m_duration;
    private String m_conflict = null;

    public EventOccurrence(MilDenseTimestamp tstamp, int duration) {
        m_tstamp = tstamp;
        m_duration = duration;
    }

    /**
     * Orders by start time and then by duration, so at equal starts the shorter occurrence sorts
     * first.
     */
    public int compareTo(Object o) {
        EventOccurrence occurrence = (EventOccurrence) o;
        int compareResult = getStartTime().compareTo(occurrence.getStartTime());
        if (compareResult == 0) {
            return getDuration() - occurrence.getDuration();
        }
        return compareResult;
    }

    /**
     * Returns 0 when both starts fall on the same year, month and day, so 09:00 and 17:00 on one
     * date compare equal. Otherwise it falls back to the full timestamp order.
     */
    public int compareToByStartingDateOnly(Object o){

        EventOccurrence occurrence = (EventOccurrence) o;
        Calendar cal1 = getStartTime().toCalendar();
        Calendar cal2 = occurrence.getStartTime().toCalendar();

        if ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
            (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
            && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
            ) {
            return 0;
        }
        int compareResult = getStartTime().compareTo(occurrence.getStartTime());

        return compareResult;

    }

    public boolean equals(Object o) {
        if (!(o == null || !(o instanceof EventOccurrence))) {
            EventOccurrence occurrence = (EventOccurrence) o;
            return (occurrence.getStartTime().equals(getStartTime())) && (getDuration() == occurrence.getDuration());
        }
        return false;
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + m_tstamp.hashCode();
        result = 37 * result + m_duration;
        return result;
    }

    public String getConflict() {
        return m_conflict;
    }

    public void setConflict(String conflict) {
        m_conflict = conflict;
    }

    public int getDuration() {
        return m_duration;
    }

    public MilDenseTimestamp getStartTime() {
        return m_tstamp;
    }

    /**
     * Adds the duration in minutes to the start's calendar form. For example, a 09:30 start with
     * duration 90 ends at 11:00, and the end rolls into the next day when needed.
     */
    public MilDenseTimestamp getEndTime() {
        Calendar endTime = getStartTime().toCalendar();
        endTime.add(Calendar.MINUTE, getDuration());
        return new MilDenseTimestamp(endTime);
    }


}
