/*
 * Converts between date strings, Calendars and Dates using a day/month/year layout such as
 * "mm-dd-yyyy". The nested DateFormat parses that layout into each component's position (0 to 2),
 * the separator character and the number of year digits. The public methods either turn that
 * description into a SimpleDateFormat pattern or use it directly to split or build strings. A
 * static block picks the process-wide default layout once, and every method that is given a null
 * or absent format falls back to it. The later helpers wrap SimpleDateFormat with leniency and UTC
 * options.
 */
package com.taltalix.util;

import com.taltalix.connect.envvariables;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/** DateUtil
 * Collection of Date utility functions
 */

public class DateUtil {

    /**
     * Default layout used whenever a caller passes no format; assigned once in the static block
     * below.
     */
    private static final DateFormat DEFAULTFMT; 
    /**
     * Pattern used by parse(boolean, String); its day and month order follows the default layout.
     */
    private static String LOCAL_DATETIME_FORMAT;

    static {
        // Order of precedence: the configured value from envvariables, and if that throws,
        // "mm-dd-yyyy" replaced by the DATEFMT environment variable when it is set.
        DateFormat SystemFormat = null;
        try {
            SystemFormat = new DateFormat(new envvariables().getDateFmt());
        } catch (Exception e_) {
            try {
                SystemFormat = new DateFormat("mm-dd-yyyy");
                String localFmt = System.getenv("DATEFMT");
                if ( localFmt != null ) {
                    SystemFormat = new DateFormat(localFmt);
                }
            } catch ( ParseException ex_ ) {

            }
        }
        DEFAULTFMT = SystemFormat;

        // When the day comes before the month in the default layout (for example "dd/mm/yyyy", day
        // 0 and month 1), the day digits are placed before the month digits in the compact
        // pattern.
        if (DEFAULTFMT.nDatePosition < DEFAULTFMT.nMonthPosition) {
            LOCAL_DATETIME_FORMAT = "yyyyddMMHHmmss";
        } else {
            LOCAL_DATETIME_FORMAT = "yyyyMMddHHmmss";
        }
    }

	public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");
	public static final String ISO_DATETIME_FORMAT = "yyyyMMddHHmmss";
	public static final String ISO_DATE_FORMAT = "yyyyMMdd";

    private DateUtil() {}

    public static StringBuffer getMonthDayYearFMTStringBuffer() {
        return getMonthDayYearFMTStringBufferBase(DEFAULTFMT);
    }

    public static StringBuffer getMonthDayYearFMTStringBuffer(String format) {
        DateFormat newFormat = null;
        try {
            // A null or empty format is treated as "mm-dd-yyyy"; a format DateFormat rejects
            // becomes an IllegalArgumentException rather than a checked ParseException.
            if ( format == null || format.length() == 0 ) {
                format = "mm-dd-yyyy";
            }
            newFormat = new DateFormat(format);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date format: " + format, e);
        }
        return getMonthDayYearFMTStringBufferBase(newFormat);
    }

    /**
     * Turns a parsed layout into a SimpleDateFormat pattern by emitting each component at its
     * position, for example "dd/mm/yyyy" gives date 0, month 1, year 2 and so "dd/MM/yyyy". The
     * year is always emitted as "yyyy", even when the layout had "yy".
     */
    private static StringBuffer getMonthDayYearFMTStringBufferBase(DateFormat datefmt) {
        StringBuffer sFormat = new StringBuffer();

        for(int i=0; i<3; i++) {
            if (datefmt.nDatePosition == i) {
                sFormat.append("dd");
            } else if (datefmt.nYearPosition == i) {
                sFormat.append("yyyy");
            } else if (datefmt.nMonthPosition == i) {
                sFormat.append("MM");
            }
            // The separator goes between the three components only, so nothing follows the last
            // one.
            if (i!=2) sFormat.append(datefmt.cSeparator);
        }

        return sFormat;
    }

    public static String dateToFmtString(Date date) {
        return dateToFmtString(date, getMonthDayYearFMTStringBuffer());
    }

    public static String dateToFmtString(Date date, String format) {
        if ( format == null || format.length() == 0 ) {
            format = "mm-dd-yyyy";
        }
        DateFormat dateFmt = null;
        try {
            dateFmt = new DateFormat(format);
        } catch (ParseException pe) {
            throw new IllegalArgumentException("Invalid date format: " + format, pe);
        }
        StringBuffer newFormat = getMonthDayYearFMTStringBufferBase(dateFmt);
        return dateToFmtString(date, newFormat);
    }

    /**
     * With no locale this delegates to the normalizing path; with a locale the format string is
     * passed to SimpleDateFormat unchanged.
     */
    public static String dateToLocalizedFmtString(Date date, Locale locale, String format) {
        if (date == null) throw new IllegalArgumentException("Impossible to localize null date");
        if(locale == null) return dateToFmtString(date, format);
        return new SimpleDateFormat(format != null ? format : "mm-dd-yyyy", locale).format(date);
    }

    /**
     * Formats using a pattern already converted to SimpleDateFormat syntax by
     * getMonthDayYearFMTStringBufferBase.
     */
    private static String dateToFmtString(Date date, StringBuffer format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format.toString());
        String sDate = sdf.format(date);
        return sDate;
    }
    public static String dateToFmtStringWithTime(Date date) {
        StringBuffer sFormat = getMonthDayYearFMTStringBuffer();
        // add the time portion
        sFormat.append(" hh:mma");
        // Adds a 12-hour time and an AM/PM marker, so a "dd/mm/yyyy" default gives a result such
        // as "05/03/2024 02:30PM".
        SimpleDateFormat sdf = new SimpleDateFormat(sFormat.toString());
        String sDate = sdf.format(date);

        return sDate;
    }

    public static String dateToFmtString(String sDay, String sMonth, String sYear, String sDateFmt) throws NumberFormatException, ParseException {
        return dateToFmtString(Integer.parseInt(sDay), Integer.parseInt(sMonth), Integer.parseInt(sYear), sDateFmt);
    }

    /**
     * Builds the string directly from the layout positions instead of through SimpleDateFormat; a
     * null format means the default layout. Example: day 5, month 3, year 2024 with "dd/mm/yyyy"
     * gives "05/03/2024".
     */
    public static String dateToFmtString(int nDay, int nMonth, int nYear, String sDateFmt) throws ParseException {
        DateFormat currentFormat;
        if (sDateFmt == null) {
            currentFormat = DEFAULTFMT;
        } else {
            currentFormat = new DateFormat(sDateFmt);
        }

        StringBuffer sDate = new StringBuffer();
        int nVal = 0;
        for(int i=0; i<3; i++) {
            if (i > 0) sDate.append(currentFormat.cSeparator);
            if (i == currentFormat.nMonthPosition) {
                nVal = nMonth;
            } else if (i == currentFormat.nDatePosition) {
                nVal = nDay;
            } else if (i == currentFormat.nYearPosition) {
                nVal = nYear;
            }
            // Values under 10 get one leading zero, so each day and month field has at least two
            // digits.
            if (nVal < 10) sDate.append('0');
            sDate.append(Integer.toString(nVal));
        }

        return sDate.toString();
    }


    public static String calendarToFmtString(Calendar calDay, String sDateFmt) throws ParseException {
        if (calDay == null) return null;
        // Calendar.MONTH counts from 0, so 1 is added to give the 1-based month the string builder
        // expects.
        return dateToFmtString(calDay.get(Calendar.DAY_OF_MONTH),
                (calDay.get(Calendar.MONTH)+1),
                calDay.get(Calendar.YEAR), sDateFmt);
    }


    public static String getDateFormat(String format) throws ParseException {

        if ( format == null || format.length() == 0 ) {
            format = "mm-dd-yyyy";
        }
        StringBuffer newFormat = new StringBuffer();
        DateFormat dateFmt = null;

        // Lowercasing first lets upper-case input such as "MM-DD-YYYY" match the lower-case tokens
        // DateFormat recognizes.
        format = format.toLowerCase();
        dateFmt = new DateFormat(format);
        newFormat = getMonthDayYearFMTStringBufferBase(dateFmt);
        return newFormat.toString();
    }

    public static Calendar parseDate(String sDate) throws ParseException {
        return parseDate(sDate, (String)null);
    }
    /**
     * Parse a date string in the given format
     * @param sDate - a text date
     * @param sDateFmt - the format of sDate; the default format if null
     * @return the parsed date; null if sDate is null
     * @throws ParseException for invalid date
     */
    public static Calendar parseDate(String sDate, String sDateFmt) throws ParseException {
        if (sDate == null) return null;
        DateFormat currentFormat;
        if (sDateFmt == null) {
            currentFormat = DEFAULTFMT;
        } else {
            currentFormat = new DateFormat(sDateFmt);
        }

       return parseDate(sDate, currentFormat);
    }

    /**
     * Splits the text on the layout's separator and assigns each numeric token by position.
     * Example: "03-15-24" with "mm-dd-yy" gives month 3 stored as 2, day 15, and year 24 widened
     * to 2024.
     */
    protected static Calendar parseDate(String sDate, DateFormat format) throws ParseException {
        int nDate=0;
        int nMonth=0;
        int nYear=0;

        int nIndex = 0;

        StringTokenizer tokens = new StringTokenizer(sDate, "" + format.cSeparator);
        // Exactly three tokens are required; StringTokenizer skips empty tokens, so "03--15"
        // counts as two and is rejected.
        if (tokens.countTokens() != 3) {
            throw new ParseException("Invalid Date field", 0);
        }
        while(tokens.hasMoreTokens()) {
            String sToken = tokens.nextToken();
            if (sToken == null) {
                throw new ParseException("Invalid Date field", 0);
            }
            int nValue;
            try {
                nValue = Integer.parseInt(sToken);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid Date field", 0);
            }

            if (format.nYearPosition == nIndex) {
                // The year token must have exactly the layout's digit count, so "2024" is rejected
                // under "yy" and "24" under "yyyy".
                if (sToken.length() != format.nYearDigits) {
                    throw new ParseException("Invalid Year field", 0);
                }
                nYear = nValue;
                if (sToken.length() == 2) {
                    nYear += 2000;
                }
            } else if (format.nMonthPosition == nIndex) {
                // GregorianCalendar takes 0-based months, so January (1) is stored as 0.
                nMonth = nValue - 1; // 0 based
            } else if (format.nDatePosition == nIndex) {
                nDate = nValue;
            } else   {
                throw new ParseException("Invalid Date String", 0);
            }

            nIndex++;
        }
        // Day and month are not range-checked here; GregorianCalendar is lenient by default, so an
        // out-of-range day rolls into the following month.
        return new GregorianCalendar(nYear, nMonth, nDate);
    }


    /**
     * Parses with the current layout and formats with the new one; a null input passes through as
     * null because parseDate and calendarToFmtString both return null for it.
     */
    public static String converDate(String sDate, String sCurrentFormat, String sNewFormat)
        throws ParseException {
        Calendar cal = parseDate(sDate, sCurrentFormat);
        return calendarToFmtString(cal, sNewFormat);
    }



    /**
     * Parsed description of a day/month/year layout: the position of each component, the separator
     * and the number of year digits.
     */
    protected static class DateFormat {

        protected static final short NOTASSIGNED = -1;
        protected static final short FIRST = 0;
        protected static final short SECOND = 1;
        protected static final short THIRD = 2;
        /**
         * Each position is 0 to 2 after a successful parse; NOTASSIGNED marks a component the
         * layout did not mention.
         */
        protected short nDatePosition = NOTASSIGNED;
        protected short nMonthPosition = NOTASSIGNED;
        protected short nYearPosition = NOTASSIGNED;
        protected char cSeparator;
        protected short nYearDigits;

        /**
         * Constructs a DateFormat from the given string
         * @param sFormat     a format such as mm-dd-yyyy or dd/mm/yyyy
         */
        protected DateFormat(String sFormat) throws ParseException {
            parse(sFormat);
        }

        private void parse(String sFormat) throws ParseException {
            if (sFormat == null || sFormat.length() < 1) {
                throw new ParseException("format has no data", 0);
            }
            // Lengths 10 and 8 match the token layouts "mm-dd-yyyy" and "mm-dd-yy"; any other
            // length is read by character index in parseIII.
            if (sFormat.length() == 10 || sFormat.length() == 8) {
                parseNormal(sFormat);
            } else {
                parseIII(sFormat);
            }
        }

        /**
         * Positions come from token order, so "dd/mm/yyyy" gives date 0, month 1 and year 2.
         */
        private void parseNormal(String sFormat) throws ParseException {
            short nIndex = 0;
            cSeparator = getSeparator(sFormat);

            StringTokenizer tokens = new StringTokenizer(sFormat, "" + cSeparator);
            if (tokens.countTokens() != 3) {
                throw new ParseException("Too many elements in the format", 0);
            }

            while(tokens.hasMoreTokens()) {
                String sTok = tokens.nextToken();
                if (sTok == null) {
                    throw new ParseException("Formating error", 0);
                }
                if (sTok.equals("mm")) {
                    nMonthPosition=nIndex;
                } else if (sTok.equals("dd")) {
                    nDatePosition=nIndex;
                } else if (sTok.equals("yy")) {
                    nYearPosition=nIndex;
                    nYearDigits=2;
                } else if (sTok.equals("yyyy")) {
                    nYearPosition=nIndex;
                    nYearDigits=4;
                } else  {
                    throw new ParseException("Formating error", 0);
                }
                nIndex++;
            }
            // A repeated token, as in "mm-mm-yy", overwrites one position and leaves another
            // unassigned, and is rejected here.
            if (nDatePosition == NOTASSIGNED || nMonthPosition == NOTASSIGNED
                    || nYearPosition == NOTASSIGNED) {
                throw new ParseException("incomplete format specification", 0);
            }
        }

        /**
         * Positions are the character indexes of the first 'm', 'd' and 'y', so each letter must
         * appear within the first three characters of the string.
         */
        private void parseIII(String sFormat) throws ParseException {
            cSeparator = getSeparator(sFormat);
            nMonthPosition = (short)sFormat.indexOf('m');
            nDatePosition = (short)sFormat.indexOf('d');
            nYearPosition = (short)sFormat.indexOf('y');
            if (nMonthPosition < FIRST || nMonthPosition > THIRD
                || nDatePosition < FIRST || nDatePosition > THIRD
                || nYearPosition < FIRST || nYearPosition > THIRD) throw new ParseException("Format Error", 0);
            // For III date format, a character 'yyyy' is used for year component
            nYearDigits = 4;
        }

        /**
         * The separator is the first character that is neither a letter nor a digit; a layout
         * without one is rejected.
         */
        private char getSeparator(String sDateFmt) throws ParseException {
            int len = sDateFmt.length();
            for (int i = 0; i < len; i++) {
               if (!Character.isLetterOrDigit(sDateFmt.charAt(i))) {
                    return sDateFmt.charAt(i);
                }
            }
            throw new ParseException("format has no valid separator", 0);
        }

    }

    /**
     * maxDate
     * @param dates - a list of dates
     * @return Date that occurs last
     */
    public static Date maxDate(List<Date> dates) {
        // An empty list gives null. Sorting reorders the caller's list in place, so the caller
        // sees the new order.
        if (dates.isEmpty()) return null;
        Collections.sort(dates);
        return dates.get(dates.size()-1);
    }

    public static SimpleDateFormat getDateFormat(String formatString, boolean lenient) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        format.setLenient(lenient);

        // Strict parsing also fixes the zone to UTC; lenient formats use the JVM default zone.
        if(!lenient) {
            format.setTimeZone(UTC_TIME_ZONE);
        }

        return format;
    }

    public static Date parse(String formatString, String input) throws ParseException {
        return DateUtil.getDateFormat(formatString, true).parse(input);
    }

    public static Date parse(String formatString, boolean lenient, String input) throws ParseException {
        return DateUtil.getDateFormat(formatString, lenient).parse(input);
    }

    /**
     * Uses the compact date-time pattern chosen from the default layout in the static block.
     */
    public static Date parse(boolean lenient, String input) throws ParseException {
        return DateUtil.getDateFormat(DateUtil.LOCAL_DATETIME_FORMAT, lenient).parse(input);
    }

    public static String format(String formatString, Date input) {
        return DateUtil.getDateFormat(formatString, true).format(input);
    }

	public static Date toDate(Date d) {
		// A plain Date is returned as is; any subclass instance is replaced by a plain Date
		// holding the same millisecond value.
		return d == null ? null : (d.getClass() == Date.class ? d : new Date(d.getTime()));
	}
}
