package com.taltalix;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns loosely typed dates into YYYYMMDD strings so that a partial date can mark either end of a
 * range. It holds no state, so the one shared instance serves every caller.
 */
public class MatchEntryDate {
    public static final String VERSION = "320@(#) MatchEntryDate.java "+
                                         "320.1@(#) 12/5/05 09:49:22";

    /**
     * Any rangeType other than END_RANGE is treated as START_RANGE.
     */
    public static final int START_RANGE = 0;
    public static final int END_RANGE = 1;

    private static MatchEntryDate m_MatchEntryDate;

    private MatchEntryDate() {
    }
 
    /**
     * Created on the first call and reused after that.
     */
    public static MatchEntryDate getInstance() {
    	if (m_MatchEntryDate == null) {
    		m_MatchEntryDate = new MatchEntryDate();
    	}
    	return m_MatchEntryDate;
    }

    /*
     * normalizeDate: normalize a string date into a complete YYYYMMDD
     * date.  Dates matching no known pattern are returned trimmed.
     * The constants START_RANGE or END_RANGE are used to indicate
     * on which date of the range the date falls.  For example,
     * 2005-10 will be interpreted to mean between 20051001 and 
     * 20051031.
     */
    public String normalizeDate(String date, int rangeType) {
	// Null passes through unchanged. An empty or unmatched string comes back trimmed but not
	// converted.
	if (date == null) {
	    return null;
	}

	// Trimming first stops surrounding blanks from failing the whole-string match.
	date = date.trim();
	// YYYY-MM-DD pattern
	String patternStr1 =
	       "^[1-2][0-9][0-9][0-9].(0[1-9]|1[0-2]).(0[1-9]|1[0-9]|2[0-9]|3[0-1])";

	// YYYY-MM pattern
	String patternStr2 = 
	       "^[1-2][0-9][0-9][0-9].(0[1-9]|1[0-2])";

        // YYYYMM pattern
        String patternStr3 = 
               "^[1-2][0-9][0-9][0-9](0[1-9]|1[0-2])";

        // YYYY pattern
        String patternStr4 = 
               "^[1-2][0-9][0-9][0-9]";

	// MM-DD-YYYY pattern
	String patternStr5 =
	       "^(0[1-9]|1[0-2]).(0[1-9]|1[0-9]|2[0-9]|3[0-1]).[1-2][0-9][0-9][0-9]";

	// Each '.' in the patterns matches any single character, so 2030/11, 1999/02/01 and 12/23/2003
	// are accepted as well as the dashed forms. Years run from 1000 to 2999. Days are checked only
	// against 01-31, so 2005-02-31 passes and becomes 20050231.
	Pattern pattern1 = Pattern.compile(patternStr1);
	Pattern pattern2 = Pattern.compile(patternStr2);
	Pattern pattern3 = Pattern.compile(patternStr3);
	Pattern pattern4 = Pattern.compile(patternStr4);
	Pattern pattern5 = Pattern.compile(patternStr5);

        // matches() needs the entire string to fit. So 2005-10-15 never falls into the YYYY-MM
        // branch, and any trailing text leaves a value unmatched.
        Matcher matcher1 = pattern1.matcher(date);
        Matcher matcher2 = pattern2.matcher(date);
        Matcher matcher3 = pattern3.matcher(date);
        Matcher matcher4 = pattern4.matcher(date);
        Matcher matcher5 = pattern5.matcher(date);

	// The tests run in this order and the first hit wins. This matters where shapes overlap:
	// 1011101110 fits both YYYY.MM.DD and MM.DD.YYYY and is read as the first, giving 10110110.
	if (matcher1.matches()) {	
	    // A full date is a single day, so rangeType does not apply.
	    date = normalizeYearDashMonthDashDay(date);
	}
        else
	if (matcher2.matches()) {	
	    date = normalizeYearDashMonth(date, rangeType);
	}
	else
	if (matcher3.matches()) {	
	    date = normalizeYearMonth(date, rangeType);
	}
        else
        if (matcher4.matches()) {
            date = normalizeYear(date, rangeType);
        }
        else
	if (matcher4.matches()) {	
	    date = normalizeYear(date, rangeType);
	}
        else
        if (matcher5.matches()) {
            date = normalizeMonthDashDayDashYear(date);
        }

	return date;
    }

    /*
     * normalizeYearDashMonthDashDay: normalize a YYYY-MM-DD date into
     * a YYYYMMDD string.
     */
    private String normalizeYearDashMonthDashDay(String date) {
	// Characters 4 and 7 are separators and are dropped: 2002-11-21 becomes 20021121.
	StringBuffer normalizedDate = new StringBuffer();

	// getting the year
	String year = date.substring(0,4);
	normalizedDate.append(year);
		
	// getting the month
	String month = date.substring(5,7);
	normalizedDate.append(month);

	// getting the day
	String day = date.substring(8,10);
	normalizedDate.append(day);
	
	return normalizedDate.toString();
    }

    /*
     * normalizeYearDashMonth: normalize a YYYY-MM date into a YYYYMMDD 
     * string.  It will use the first date in the range if rangeType is 
     * START_RANGE; otherwise, it will take the last date in the range.
     */
    private String normalizeYearDashMonth(String date, int rangeType) {
	StringBuffer normalizedDate = new StringBuffer();

	// getting the year
	String yearString = date.substring(0,4);
	// getting the month
	String monthString = date.substring(5,7);

	normalizedDate.append(yearString);
	normalizedDate.append(monthString);
		
	if (rangeType == END_RANGE) {
	    int year = Integer.parseInt(yearString);
	    int month = Integer.parseInt(monthString);

	    // Calendar months are 0-based, so this 1-based month names the following month, and day 0
	    // rolls back to the last day of the input month. For 2005-02, (2005, 2, 0) is 28 Feb 2005,
	    // giving 20050228; 2004-02 gives 29.
	    GregorianCalendar cal = new GregorianCalendar(year, month, 0);
			
	    int day = cal.getActualMaximum(Calendar.DATE);
	    // The maximum is always 28 or more, so the appended day always has two digits.
	    normalizedDate.append(day);
	}
	else {
	    // START_RANGE, or any other value, takes the first of the month: 2010-10 becomes 20101001.
	    normalizedDate.append("01");
	}
	
	return normalizedDate.toString();
    }

    /*
     * normalizeYearMonth: normalize a YYYYMM date into a YYYYMMDD 
     * string.  It will use the first date in the range if rangeType is 
     * START_RANGE; otherwise, it will take the last date in the range.
     */
    private String normalizeYearMonth(String date, int rangeType) {
	StringBuffer normalizedDate = new StringBuffer();

	// getting the year
	String yearString = date.substring(0,4);
	// getting the month
	String monthString = date.substring(4,6);

	normalizedDate.append(yearString);
	normalizedDate.append(monthString);
		
	if (rangeType == END_RANGE) {
	    int year = Integer.parseInt(yearString);
	    int month = Integer.parseInt(monthString);

	    // This uses the same 0-based month step as the dashed form: 200310 gives (2003, 10, 0),
	    // which is 31 Oct 2003, so the result is 20031031.
	    GregorianCalendar cal = new GregorianCalendar(year, month, 0);
	    int day = cal.getActualMaximum(Calendar.DATE);
	    normalizedDate.append(day);
	}
	else {
	    normalizedDate.append("01");
	}
	
	return normalizedDate.toString();
    }

    /*
     * normalizeYear: normalize a YYYY date into a YYYYMMDD string.
     * It will use the first date in the range if rangeType is START_RANGE;
     * otherwise, it will take the last date in the range.
     */
    private String normalizeYear(String date, int rangeType) {
	StringBuffer normalizedDate = new StringBuffer();

	// getting the year
	String yearString = date.substring(0,4);

	normalizedDate.append(yearString);
	
	if (rangeType == END_RANGE) {
	    int year = Integer.parseInt(yearString);
	    int month = 12;

	    // Month 12 in 0-based terms is January of the next year, and day 0 steps back to 31
	    // December. So the end of 2005 is 20051231.
	    GregorianCalendar cal = new GregorianCalendar(year, month, 0);
	    normalizedDate.append(month);
	    int day = cal.getActualMaximum(Calendar.DATE);
	    normalizedDate.append(day);
	}
	else {
	    normalizedDate.append("0101");
	}
	
	return normalizedDate.toString();
    }

    /*
     * normalizeMonthDashDayDashYear: normalize a MM-DD-YYYY date into a 
     * YYYYMMDD string.
     */
    private String normalizeMonthDashDayDashYear(String date) {
	// Reorders MM-DD-YYYY into year, month, day. Characters 2 and 5 are separators: 12/23/2003
	// becomes 20031223.
	StringBuffer normalizedDate = new StringBuffer();

	// getting the month
	String month = date.substring(0,2);

	// getting the day
	String day = date.substring(3,5);
	
	// getting the year
	String year = date.substring(6,10);
	
	normalizedDate.append(year);
	normalizedDate.append(month);
	normalizedDate.append(day);
	
	return normalizedDate.toString();
    }	 

    /*
     * test only
     */
    public static void main(String[] args) {
    	MatchEntryDate m = MatchEntryDate.getInstance();

    	String date = "2005";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();
        date = "2010-10";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));        
        System.out.println();
        date = "2030-11";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();      
        date = "2030/11";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();
        date = "200310";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();
        date = "201111";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();   
        date = "2002-11-21";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();   
        date = "2000-10-31";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();   
        date = "1999-02-01";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println(); 	 
        date = "1999/02/01";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();    
        date = "12/23/2003";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();
        date = "12-23-2003";
        System.out.println("start date: " + date + 
        		   " normalized start date: " + 
        		   m.normalizeDate(date, MatchEntryDate.START_RANGE));
        System.out.println("end date: " + date + 
        		   " normalized end date: " + 
        		   m.normalizeDate(date, MatchEntryDate.END_RANGE));
        System.out.println();
    } 
}
