package com.taltalix.erm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This is a standalone class.
 *
 * Functions to parse different date formats into standard format needed for
 * ERM.
 *
 */
public class MatchEntryDate {

    // revision information
    public static final String VERSION = "$Id: MatchEntryDate.java 17396 2008-02-18 19:45:56Z devuser $ $Rev$ $Date$";

    /**
     * Values for the rangeType of normalizeDate; any value other than END_RANGE is treated as a
     * start.
     */
    public static final int START_RANGE = 0;
    public static final int END_RANGE = 1;

    private static MatchEntryDate m_MatchEntryDate;

    private MatchEntryDate() {}

    public static MatchEntryDate getInstance() {
        if (m_MatchEntryDate == null) {
            m_MatchEntryDate = new MatchEntryDate();
        }
        return m_MatchEntryDate;
    }

    /*
     * The calling program must decide whether a start date or end date
     * is to be matched
     *
     * Recognized dates are normalized to the format yyyymmdd;
     * unrecognized dates are returned as is (trimmed).
     */
    public String normalizeDate(String date, int rangeType) {
        // A null date returns null. Other input is trimmed first, so the trimmed form comes back
        // when no pattern matches.
        if (date == null) {
            return null;
        }

        // eliminate leading/trailing white space
        date = date.trim();

        // The "." between parts matches any single character, so "1999/02/01" and "1999-02-01"
        // both fit. The year must start with 1 or 2, the month is 01-12 and the day is 01-31
        // whatever the month.
        String patternStr1 = "^[1-2][0-9][0-9][0-9].(0[1-9]|1[0-2]).(0[1-9]|1[0-9]|2[0-9]|3[0-1])"; // YYYY-MM-DD
        String patternStr2 = "^[1-2][0-9][0-9][0-9].(0[1-9]|1[0-2])"; // YYYY-MM
        String patternStr3 = "^[1-2][0-9][0-9][0-9](0[1-9]|1[0-2])"; // YYYYMM
        String patternStr4 = "^[1-2][0-9][0-9][0-9]";     // YYYY

        // allow for MM-DD-YYYY
        String patternStr5 = "^(0[1-9]|1[0-2]).(0[1-9]|1[0-9]|2[0-9]|3[0-1]).[1-2][0-9][0-9][0-9]"; // MM-DD-YYYY

        Pattern pattern1 = Pattern.compile(patternStr1);
        Pattern pattern2 = Pattern.compile(patternStr2);
        Pattern pattern3 = Pattern.compile(patternStr3);
        Pattern pattern4 = Pattern.compile(patternStr4);
        Pattern pattern5 = Pattern.compile(patternStr5);

        Matcher matcher1 = pattern1.matcher(date);
        Matcher matcher2 = pattern2.matcher(date);
        Matcher matcher3 = pattern3.matcher(date);
        Matcher matcher4 = pattern4.matcher(date);
        Matcher matcher5 = pattern5.matcher(date);

        // matches() needs the whole string to fit, so trailing text makes a date unrecognized. The
        // first pattern that fits decides the format.
        if (matcher1.matches()) {
            date = normalizeYearDashMonthDashDay(date);
        } else if (matcher2.matches()) {
            date = normalizeYearDashMonth(date, rangeType);
        } else if (matcher3.matches()) {
            date = normalizeYearMonth(date, rangeType);
        } else if (matcher4.matches()) {
            date = normalizeYear(date, rangeType);
        } else if (matcher4.matches()) {
            date = normalizeYear(date, rangeType);
        } else if (matcher5.matches()) {
            date = normalizeMonthDashDayDashYear(date);
        }
        return date;

    }

    /**
     * "2002-11-21" gives "20021121"; only the digit positions are copied and the separators are
     * dropped.
     */
    private String normalizeYearDashMonthDashDay(String date) {
        /* normalize yyyy-mm-dd */

        StringBuffer normalizedDate = new StringBuffer();

        // year   xxxx---------
        String year = date.substring(0, 4);
        normalizedDate.append(year);

        // month  xxxx-xx------
        String month = date.substring(5, 7);
        normalizedDate.append(month);

        // day   xxxx-xx-xx----
        String day = date.substring(8, 10);
        normalizedDate.append(day);

        return normalizedDate.toString();
    }

    /**
     * "2010-10" gives "20101001" for a start and "20101031" for an end.
     */
    private String normalizeYearDashMonth(String date, int rangeType) {
        /* normalize yyyy-mm
         * yyyy-mm -> yyyymm01
         * the rangeType determines if we want the first or last date for
         * this range
         */

        StringBuffer normalizedDate = new StringBuffer();

        // year   xxxx---------
        String yearString = date.substring(0, 4);

        // month xxxx-xx------
        String monthString = date.substring(5, 7);

        normalizedDate.append(yearString);
        normalizedDate.append(monthString);

        // are we considering a START RANGE or END RANGE
        // if START RANGE, then day is 01
        // if END RANGE, then day is actual last day for this month
        if (rangeType == END_RANGE) {
            // need to get the actual last day for this month

            // first need to convert yearString and monthString to integers
            int year = Integer.parseInt(yearString);
            int month = Integer.parseInt(monthString);

            // Calendar months are zero-based, so the one-based month here names the following
            // month, and day 0 rolls back to the last day of the wanted month. (2010, 10, 0) falls
            // on the 31st of October.
            GregorianCalendar cal = new GregorianCalendar(year, month, 0);
            int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The last day is always 28 to 31, so appending the int still gives two digits.
            normalizedDate.append(day);

        } else {
            normalizedDate.append("01");
        }

        return normalizedDate.toString();
    }

    /**
     * "200310" gives "20031001" for a start and "20031031" for an end.
     */
    private String normalizeYearMonth(String date, int rangeType) {
        /* normalize yyyymm
         * yyyymm --> yyyymm01
         * the rangeType determines if we want the first or last date for
         * this range
         */

        StringBuffer normalizedDate = new StringBuffer();

        // year   xxxx---------
        String yearString = date.substring(0, 4);

        // month xxxxxx------
        String monthString = date.substring(4, 6);

        normalizedDate.append(yearString);
        normalizedDate.append(monthString);

        // are we considering a START RANGE or END RANGE
        // if START RANGE, then day is 01
        // if END RANGE, then day is actual last day for this month
        if (rangeType == END_RANGE) {
            // need to get the actual last day for this month

            // first need to convert yearString and monthString to integers
            int year = Integer.parseInt(yearString);
            int month = Integer.parseInt(monthString);

            // Same rollover as in normalizeYearDashMonth: (2003, 10, 0) is the last day of
            // October.
            GregorianCalendar cal = new GregorianCalendar(year, month, 0);
            int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            normalizedDate.append(day);

        } else {
            normalizedDate.append("01");
        }

        return normalizedDate.toString();
    }

    /**
     * "2005" gives "20050101" for a start and "20051231" for an end.
     */
    private String normalizeYear(String date, int rangeType) {
        /* normalize yyyy
         * yyyy -> yyyy0101 for START RANGE
         * yyyy -> yyyy1231 for END RANGE
         */

        StringBuffer normalizedDate = new StringBuffer();

        // year   xxxx---------
        String yearString = date.substring(0, 4);
        normalizedDate.append(yearString);

        // are we considering a START RANGE or END RANGE
        // if START RANGE, then month and day are 0101
        // if END RANGE, then month is 12 and day is the last day of December
        if (rangeType == END_RANGE) {
            // need to get the actual last day for December

            // first need to convert yearString to an integer
            int year = Integer.parseInt(yearString);
            // month 12 with day 0 rolls back to the last day of December
            int month = 12;
            // Month index 12 rolls into January of the next year, and day 0 back to the last day
            // of December, which is always 31.
            GregorianCalendar cal = new GregorianCalendar(year, month, 0);

            // set December as month
            normalizedDate.append(month);
            int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

            normalizedDate.append(day);

        } else {
            normalizedDate.append("0101");
        }

        return normalizedDate.toString();
    }

    /**
     * "12-23-2003" gives "20031223"; the separators may be any character.
     */
    private String normalizeMonthDashDayDashYear(String date) {
        /* normalize MM-DD-YYYY ->  YYYYMMDD */

        StringBuffer normalizedDate = new StringBuffer();

        // month   xx--------------
        String month = date.substring(0, 2);

        // day   xx-xx-----------
        String day = date.substring(3, 5);

        // year xx-xx-xxxx--------
        String year = date.substring(6, 10);

        normalizedDate.append(year);
        normalizedDate.append(month);
        normalizedDate.append(day);

        return normalizedDate.toString();
    }

    /**
     * Prints the start and end forms of sample inputs covering each recognized format.
     */
    public static void main(String args[]) {
        MatchEntryDate m = MatchEntryDate.getInstance();

        String date = "2005";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "2010-10";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "2030-11";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "2030/11";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "200310";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();
        
        date = "201111";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "2002-11-21";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "2000-10-31";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "1999-02-01";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "1999/02/01";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "12/23/2003";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();

        date = "12-23-2003";
        System.out.println("start date: " + date + " normalized start date: " + m.normalizeDate(date, START_RANGE));
        System.out.println("end date: " + date + " normalized end date: " + m.normalizeDate(date, END_RANGE));
        System.out.println();
    }
}
