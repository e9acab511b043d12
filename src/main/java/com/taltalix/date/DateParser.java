/*
 * Parses date strings laid out by the configured date format into Calendars, and formats Calendars
 * back through IIIDateFormat. The constructor reads the format and delimiter from envvariables and
 * works out where year, month and day start in 10-character input (four-digit year) and
 * 8-character input (two-digit year). parse tries, in order, blank forms, 8-character dates,
 * MilDenseTimestamp strings, other lengths containing a colon, and finally 10-character dates,
 * defaulting a missing time to 04:00:00.
 */
package com.taltalix.date;

import com.google.common.collect.ImmutableSet;
import com.taltalix.connect.envvariables;
import com.taltalix.util.IIIDateFormat;
import com.taltalix.util.MilDenseTimestamp;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

/** This class parses a string of date or timestamp (in English) according to current system date format setting
* and converts it into a Java <tt>Calendar</tt> object.
*/
public class DateParser {
	/**
	 * Static yet rebuilt by every constructor, so the last instance created sets the value that
	 * every instance returns.
	 */
	private static String m_sBlankDate;
	private static String m_sBlankDateDisp; // for display form
	
    private final IIIDateFormat formatter;
    public final String DATEFMT;
	public final String DELIMITER;
	
	public final int YEAR_POSITION;
	public final int MONTH_POSITION;
	public final int DAY_POSITION;

	public final int YEAR_START;
	public final int MONTH_START;
	public final int DAY_START;
	public final int SEASON_START;

	public final int SHORT_YEAR_START;
	public final int SHORT_MONTH_START;
	public final int SHORT_DAY_START;

	public final int FIRST_SEPARATOR;
	public final int SECOND_SEPARATOR;
	
	// sample use: new DateParser().parse(inDateTimeString) 
	private static final String BLANKDATE_ALT = "  -  -  ";
	private static final String BLANKDATE_DOT_ALT = "  .  .  ";
	private static final int FOUR_AM = 4;

	public static final String SHOW_MONTH = "YM";
	public static final String SHOW_DATE = "YMD";
	public static final String SHOW_DATE_TIME = "YMDhm";
	public static final String SHOW_TIME = "hm";

	public DateParser() {
		this(new envvariables());
	}
	
	public DateParser(envvariables envvar) {
		DATEFMT = envvar.getDateFmt();
		formatter = new IIIDateFormat(DATEFMT);
		DELIMITER = envvar.getDelimeter();
		YEAR_POSITION = DATEFMT.indexOf('y');
		MONTH_POSITION = DATEFMT.indexOf('m');
		DAY_POSITION = DATEFMT.indexOf('d');

		// The index of y in DATEFMT is used as the year's field order. For example, with y at 0
		// and m at 1, a 10-character yyyy-mm-dd has month at 5 and day at 8, and an 8-character
		// yy-mm-dd has them at 3 and 6. A y index outside 0 to 2, including -1, falls back to the
		// mm-dd-yyyy offsets.
		switch (YEAR_POSITION) {
			case 0:
				YEAR_START = 0;
				MONTH_START = MONTH_POSITION == 1 ? 5 : 8;
				DAY_START = DAY_POSITION == 1 ? 5 : 8;
				SHORT_YEAR_START = 0;
				SHORT_MONTH_START = MONTH_POSITION == 1 ? 3 : 6;
				SHORT_DAY_START = DAY_POSITION == 1 ? 3 : 6;
				break;
			case 1:
				YEAR_START = 3;
				MONTH_START = MONTH_POSITION == 0 ? 0 : 8;
				DAY_START = DAY_POSITION == 0 ? 0 : 8;
				SHORT_YEAR_START = 3;
				SHORT_MONTH_START = MONTH_POSITION == 0 ? 0 : 6;
				SHORT_DAY_START = DAY_POSITION == 0 ? 0 : 6;
				break;
			case 2:
				YEAR_START = 6;
				MONTH_START = MONTH_POSITION == 0 ? 0 : 3;
				DAY_START = DAY_POSITION == 0 ? 0 : 3;
				SHORT_YEAR_START = 6;
				SHORT_MONTH_START = MONTH_POSITION == 0 ? 0 : 3;
				SHORT_DAY_START = DAY_POSITION == 0 ? 0 : 3;
				break;
			default:
				YEAR_START = 6;
				MONTH_START = 0;
				DAY_START = 3;
				SHORT_YEAR_START = 6;
				SHORT_MONTH_START = 0;
				SHORT_DAY_START = 3;
				break;
		}
		// For 10-character input, yyyy-mm-dd puts the separators at 4 and 7, mm-yyyy-dd at 2 and
		// 7, and mm-dd-yyyy at 2 and 5.
		FIRST_SEPARATOR = (YEAR_POSITION == 0) ? 4 : 2;
		SECOND_SEPARATOR = (YEAR_POSITION == 2) ? 5 : 7;
		
		m_sBlankDate = "";
		m_sBlankDateDisp = "";
		
		// Joins three two-space fields with DELIMITER, and the input form prefixes the year field
		// with 20. For example, with year first and - as delimiter, the input form is "20  -  -  "
		// and the display form is "  -  -  ".
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				m_sBlankDate += DELIMITER;
				m_sBlankDateDisp += DELIMITER;
			}
			
			m_sBlankDate += (YEAR_POSITION == i ? "20" : "") + "  ";
			m_sBlankDateDisp += "  ";
		}
		if(YEAR_START > 5) {
			SEASON_START = 0;
		}
		else if(YEAR_START == 0) {
			SEASON_START = 5;
		}
		else {
			SEASON_START = 0;
		}
	}
	
	/** Parses a date or timestamp string and converts it into a Java <tt>Calendar</tt> object.
	* @param sDate - a string, in English, containing a date or timestamp.
	*/
	public Calendar parse(String sDate) throws ParseException {
		int nYr, nMo;
		String sYr, sMo, sDy;
		String sHr, sMi, sSe;
		int nHr, nMi, nSe;
		boolean bIsPM = false;
		boolean bIsDense = false;
		boolean bOmitDay = false;
		
		if (sDate == null || sDate.equals(m_sBlankDate) ||
		        sDate.equals(BLANKDATE_ALT) || sDate.equals(BLANKDATE_DOT_ALT))
		    return null;
		MilDenseTimestamp md = null;
		if(sDate.length() == 8) {
			sYr = sDate.substring(SHORT_YEAR_START, SHORT_YEAR_START + 2);
			sMo = sDate.substring(SHORT_MONTH_START, SHORT_MONTH_START + 2);
			sDy = sDate.substring(SHORT_DAY_START, SHORT_DAY_START + 2);
			sHr = String.valueOf(FOUR_AM);
			sMi = "0";
			sSe = "0";
			try {
				// Two-digit years pivot at 70, so 69 becomes 2069 and 70 becomes 1970.
				if(Integer.parseInt(sYr) < 70) {
					sYr = "20" + sYr;
				}
				else {
					sYr = "19" + sYr;
				}
			}
			catch (NumberFormatException e) {
                throw new ParseException("Invalid year", YEAR_START);
            }
		}
		else if((md = new MilDenseTimestamp(sDate)) != null && md.isValid()) {
			String mds = md.toString();
			sYr = mds.substring(0, 4);
			sMo = mds.substring(4, 6);
			sDy = mds.substring(6, 8);
			sHr = mds.substring(8, 10);
			sMi = mds.substring(10, 12);
			sSe = mds.substring(12, 14);
			bIsDense = true;
		}
		else if(sDate.length() != 10) { // if not a pure date
			if(sDate.indexOf(':') > 0) { // try to parse as timestamp
				return formatter.parseCal(sDate);
			}
			else {
				return null;
			}
		}
		else {
			sYr = sDate.substring(YEAR_START, YEAR_START + 4);
			sMo = sDate.substring(MONTH_START, MONTH_START + 2);
			sDy = sDate.substring(DAY_START, DAY_START + 2);
			sHr = String.valueOf(FOUR_AM);
			sMi = "0";
			sSe = "0";
		}

		try {
    		nYr = Integer.parseInt(sYr);
    	} catch (NumberFormatException e) {
    		throw new ParseException("Invalid year", YEAR_START);
    	}
		
		try {
    		nMo = Integer.parseInt(sMo);
    	} catch (NumberFormatException e) {
    		throw new ParseException("Invalid month", MONTH_START);
    	}

		int nDy;
    	try {
    		nDy = Integer.parseInt(sDy);
    	} catch (NumberFormatException e) {
    		throw new ParseException("Invalid day", DAY_START);
    	}

		try {
		    nHr = Integer.parseInt(sHr);
    		nMi = Integer.parseInt(sMi);
    		nSe = Integer.parseInt(sSe);
    	} catch (NumberFormatException e) { // unlike the other, this should never happen
    		throw new ParseException("Invalid time", -1);
    	}

		// A day of 00 is accepted: the calendar is built with day 0 and DAY_OF_MONTH is then
		// cleared.
		if (nDy == 0)
		    bOmitDay = true;
		
		// The following routine is for year 1900 through 2155 only!!!
		if (nMo > 12 || nMo < 1)
    		throw new ParseException("Invalid month", MONTH_START);
		
		if (nYr < 1900 || nYr > 2155)
		    throw new ParseException("Invalid year", YEAR_START);

		// GregorianCalendar months are zero-based, hence nMo - 1. The day is not range-checked, so
		// under the default lenient calendar a day past the month's end rolls into the next month.
		Calendar cal = new GregorianCalendar(nYr, nMo - 1, nDy, nHr, nMi, nSe); // no date or time is defaulted
		
		if (bOmitDay)
		    ((GregorianCalendar)cal).clear(GregorianCalendar.DAY_OF_MONTH);
		
		if (bIsPM)
			((GregorianCalendar)cal).set(GregorianCalendar.HOUR_OF_DAY, nHr + 12);
		if(bIsDense) {
			((GregorianCalendar)cal).set(GregorianCalendar.HOUR_OF_DAY, nHr);			
		}
		
		return cal;
	}
	
	/** Returns a blank date string.
	*/
	public String getBlankDate() { // for input form
		return m_sBlankDate;
	}
	
	/** Returns configured date format string for this application
	* @return a date format string.
	*/
	public String getDateFormat() {
		return DATEFMT;
	}
	
	public int getStartingPositionOfYear() { return YEAR_START; }
	
	public int getStartingPositionOfMonth() { return MONTH_START; }
	
	public int getStartingPositionOfDay() { return DAY_START; }
	
	/** Returns a blank date string for display form.
	*/
	public String getBlankDateDisp() {
		return m_sBlankDateDisp;
	}
	
	/** Retrieves the date field delimiter currently in use.
	*/
	public String getDelimiter() {
		return DELIMITER;
	}
	
	/**
	 * True when the time differs from the 04:00 default, meaning the hour is not 4, the minute is
	 * not 0, or the time is PM; seconds are ignored. For example, 16:00 has HOUR 4 but AM_PM 1, so
	 * its time is shown.
	 */
	public boolean shouldShowTime(Calendar cal) {
	    if (!cal.isSet(GregorianCalendar.HOUR))
	        return false;

	    if (cal.get(GregorianCalendar.HOUR) != FOUR_AM)
	        return true;
	        
	    if (cal.get(GregorianCalendar.MINUTE) != 0)
	        return true;
	        
	    if (cal.get(GregorianCalendar.AM_PM) != 0)
	        return true;

	    return false;
	}
	
	/**
	 * The field mask is stored on the shared formatter and stays set for later calls; a null
	 * calendar returns the formatter's blank date instead.
	 */
	public String format(Calendar cal, int displayFields) {
	    formatter.setDisplayFields(displayFields);
	    if (cal == null)
	        return formatter.getBlankDate();
		return formatter.format(cal.getTime());
	}

	public String formatMonth(Calendar cal) {
	    return format(cal, 3);
	}
	
    public String format(Calendar cal) {
        return format(cal, 7);
    }
    
    public String formatDateTime(Calendar cal) {
        return format(cal, 31);
    }

    public String formatTime(Calendar cal) {
        return format(cal, 24);
    }
    
    public String format(Calendar cal, boolean omitYear) {
        if(omitYear) {
            return format(cal, 6);
        }
        return format(cal);
    }
    
	private static final Set<String> SEASONS = ImmutableSet.of("Spr", "Sum", "Fal", "Win");
	/**
	 * Compares the three letters at SEASON_START with Spr, Sum, Fal and Win; null or too-short
	 * input gives false, so with SEASON_START at 5 a string needs at least 8 characters.
	 */
	public boolean isSeasonString(String s) {
		if(s== null)
			return false;
		if(s.length() < (SEASON_START + 3))
			return false;
		return SEASONS.contains(s.substring(SEASON_START, SEASON_START + 3));
	}
}
