/*
 * Converts dates between text patterns such as "mm-dd-yyyy", and between text, Calendar and Date.
 * The nested DateFormat turns a pattern into the zero-based positions of day, month and year, a
 * separator character and a year width. A shared default is built once at class load from the
 * DATEFMT environment setting. Formatting walks positions 0 to 2 and writes the matching field,
 * while parsing splits input on the separator and maps each token back by position into a
 * GregorianCalendar; any method taking a null format string uses the default.
 */
package com.taltalix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/** Utility class for editing dates from one format to another.<br>
    Default date format is taken from the environment setting "DATEFMT".
    If there is no "DATEFMT" setting, or the format cannot be parsed, system will default to mm-dd-yyyy
    <pre>
        <b> Date Format is e.g. "mm-dd-yyyy" or "mm/dd/yyyy" or "yyyy-mm-dd" or "yyyy/mm/dd"
        separator can be any single character except letter or digit,
        the format presentation is case sensitive</b>
    </pre>
    Calling applications will deal with NumberFormatExceptions and/or ParseExceptions
*/
public class DateUtil {

    /* constants */
    private static final DateFormat DEFAULTFMT;


    static {
        DateFormat systemFormat = null;
        try {
            systemFormat = new DateFormat(Env.getEnv("DATEFMT"));
        }
        catch(ParseException e) {
            // Any ParseException from the configured pattern, including one for a null or empty
            // value, falls back to this fixed pattern.
            try {
                systemFormat = new DateFormat("mm-dd-yyyy");
            }
            catch(ParseException pe) {
                // ignore - if the "DATEFMT" setting fails, "mm-dd-yyyy" should succeed
            }
        }
        // A static final field must be assigned exactly once, so the result is assigned here after
        // both try blocks rather than inside them.
        DEFAULTFMT = systemFormat;
    }



    /* constructor */
    // made constructor private to prevent instances from being created [all its methods are static]
    private DateUtil() {
    }

    /* public methods */

    /** converts a Date Object to a String formatted according to the default date format. */
    public static String dateToFmtString(Date date) {
        // Builds a SimpleDateFormat pattern from the default positions. Month must be "MM" because
        // "mm" means minutes there, and the year is always four digits whatever the default width;
        // month 0, day 1, year 2 with '/' gives "MM/dd/yyyy".
        StringBuffer sFormat = new StringBuffer();
        for(int i = 0; i < 3; i++) {
            if (DEFAULTFMT.nDatePosition == i) {
                sFormat.append("dd");
            }
            else if (DEFAULTFMT.nYearPosition == i) {
                sFormat.append("yyyy");
            }
            else if (DEFAULTFMT.nMonthPosition == i) {
                sFormat.append("MM");
            }
            // The separator goes only between fields, never after the third.
            if (i != 2) {
                sFormat.append(DEFAULTFMT.cSeparator);
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat(sFormat.toString());
        String sDate = sdf.format(date);
        return sDate;
    }

    public static String dateToFmtString(String sDay,String sMonth,String sYear,String sDateFmt) throws NumberFormatException, ParseException {
        // Integer.parseInt throws NumberFormatException on a non-numeric part before any format is
        // parsed.
        return dateToFmtString(Integer.parseInt(sDay),Integer.parseInt(sMonth),Integer.parseInt(sYear),sDateFmt);
    }


    public static String dateToFmtString(int nDay,int nMonth,int nYear,String sDateFmt) throws ParseException {
        DateFormat currentFormat;
        if (sDateFmt==null) {
            currentFormat = DEFAULTFMT;
        }
        else {
            currentFormat = new DateFormat(sDateFmt);
        }
        StringBuffer sDate = new StringBuffer();
        int nVal = 0;
        for(int i = 0; i < 3; i++) {
            if (i > 0) {
                sDate.append(currentFormat.cSeparator);
            }
            if (i == currentFormat.nMonthPosition) {
                nVal = nMonth;
            }
            else if (i == currentFormat.nDatePosition) {
                nVal = nDay;
            }
            else if (i == currentFormat.nYearPosition) {
                nVal = nYear;
            }
            // Pads to two digits by adding a single zero below 10, so day 5 becomes "05". The year
            // is written as passed and is not cut to the format width, so 2024 stays "2024" even
            // under a "yy" pattern.
            if (nVal < 10) {
                sDate.append('0');
            }
            sDate.append(Integer.toString(nVal));
        }
        return sDate.toString();
    }



    public static String calendarToFmtString(Calendar calDay, String sDateFmt) throws ParseException {
        if(calDay==null)
            return null;
        // Calendar.MONTH is zero-based, so it is raised by one; Calendar.DATE is the day of the
        // month.
        return dateToFmtString(calDay.get(Calendar.DATE),calDay.get(Calendar.MONTH)+1,calDay.get(Calendar.YEAR),sDateFmt);
    }


    /**
        @param sDate must be in the default date format
    */
    public static Calendar parseDate(String sDate) throws ParseException {
        return parseDate(sDate,(String) null);
    }



    public static Calendar parseDate(String sDate,String sDateFmt) throws ParseException {
        // A null date yields null rather than an exception, which converDate and
        // calendarToFmtString pass on.
        if (sDate == null) {
            return null;
        }
        DateFormat currentFormat;
        if (sDateFmt==null) {
            currentFormat = DEFAULTFMT;
        }
        else {
            currentFormat = new DateFormat(sDateFmt);
        }
        return parseDate(sDate,currentFormat);
    }

    protected static Calendar parseDate(String sDate,DateFormat format) throws ParseException {
        int nDate = 0;
        int nMonth = 0;
        int nYear = 0;
        int nIndex = 0;
        // StringTokenizer treats consecutive separators as one and drops empty tokens, so
        // "03--2024" yields two tokens and is rejected below.
        StringTokenizer tokens = new StringTokenizer(sDate,""+format.cSeparator);
        if (tokens.countTokens() != 3) {
            throw new ParseException("Invalid Date field",0);
        }

        while (tokens.hasMoreTokens()) {
            String sToken = tokens.nextToken();
            if (sToken == null) {
                throw new ParseException("Invalid Date field",0);
            }

            int nValue;
            try {
                nValue = Integer.parseInt(sToken);
            }
            catch (NumberFormatException e) {
                throw new ParseException("Invalid Date field",0);
            }

            if (format.nYearPosition == nIndex) {
                // The token length must equal the pattern's year width, so "2024" fails against
                // "yy". A two-digit year is placed in the 2000s: "24" becomes 2024.
                if (sToken.length() != format.nYearDigits) {
                    throw new ParseException("Invalid Year field",0);
                }
                nYear = nValue;
                if(sToken.length() == 2) {
                    nYear += 2000;
                }
            }
            else if (format.nMonthPosition == nIndex) {
                // Calendar months are zero-based, so "03" is stored as 2.
                nMonth = nValue - 1;
            }
            else if (format.nDatePosition == nIndex) {
                nDate = nValue;
            }
            else {
                // Reached when the current index matches none of the three stored positions.
                throw new ParseException("Invalid Date String",0);
            }
            nIndex++;
        }
        // GregorianCalendar is lenient by default, so out-of-range values roll over instead of
        // failing: "04-31-2024" becomes May 1, 2024.
        return new GregorianCalendar(nYear, nMonth, nDate);
    }


    public static String converDate(String sDate,String   sCurrentFormat, String sNewFormat) throws ParseException {
        // For example, "03-05-24" read with "mm-dd-yy" and written with "yyyy/mm/dd" gives
        // "2024/03/05".
        Calendar cal = parseDate(sDate,sCurrentFormat);
        return calendarToFmtString(cal,sNewFormat);
    }



    /* protected classes */

    protected static class DateFormat {

        /* statics */
        protected static final short NOTASSIGNED = -1;
        protected static final short FIRST  = 0;
        protected static final short SECOND = 1;
        protected static final short THIRD  = 2;


        /* instance data */
        protected short nDatePosition = NOTASSIGNED, nMonthPosition = NOTASSIGNED, nYearPosition = NOTASSIGNED;
        /**
         * Used both to split input when parsing and to join fields when formatting.
         */
        protected char cSeparator;
        /**
         * Either 2 or 4; parseDate requires the year token to have exactly this many characters.
         */
        protected short nYearDigits;


        /* constructor */
        protected DateFormat(String sFormat) throws ParseException {
            parse(sFormat);
        }


        /* private methods */

        private void parse(String sFormat) throws ParseException {

            if (sFormat == null || sFormat.length() < 1) {
                throw new ParseException("format has no data",0);
            }
            // Lengths 10 and 8 fit full patterns such as "yyyy-mm-dd" or "mm-dd-yy". Every other
            // length goes to the single-letter parser.
            if (sFormat.length() == 10 || sFormat.length() == 8) {
                parseNormal(sFormat);
            }
            else {
                parseIII(sFormat);
            }
        }

        private void parseNormal(String sFormat) throws ParseException {

            short nIndex = 0;
            cSeparator = getSeparator(sFormat);

            // Only the first separator character is used, so "mm/dd-yyyy" splits into "mm" and
            // "dd-yyyy" and fails the count check.
            StringTokenizer tokens = new StringTokenizer(sFormat,""+cSeparator);
            if (tokens.countTokens() != 3) {
                throw new ParseException("Too many elements in the format",0);
            }
            while (tokens.hasMoreTokens()) {
                String sTok = tokens.nextToken();

                if (sTok == null) {
                    throw new ParseException("Formating error",0);
                }

                if (sTok.equals("mm")) {
                    nMonthPosition = nIndex;
                }
                else if (sTok.equals("dd")) {
                    nDatePosition = nIndex;
                }
                else if (sTok.equals("yy")) {
                    nYearPosition = nIndex;
                    nYearDigits = 2;
                }
                else if (sTok.equals("yyyy")) {
                    nYearPosition = nIndex;
                    nYearDigits = 4;
                }
                else {
                    throw new ParseException("Formating error",0);
                }
                nIndex++;
            }

            // A repeated token such as "mm-mm-yy" leaves the day unassigned and is rejected here.
            if (nDatePosition == NOTASSIGNED || nMonthPosition == NOTASSIGNED || nYearPosition == NOTASSIGNED) {
                throw new ParseException("incomplete format specification",0);
            }
        }


        // short formats such as "m-d-y": the position of each letter gives the field order
        private void parseIII(String sFormat) throws ParseException {

            cSeparator = getSeparator(sFormat);

            // indexOf returns character positions in the whole string, and only the first
            // occurrence of each letter counts. These positions are accepted only from 0 to 2, so
            // the three letters must lead the string: "mdy/" gives month 0, day 1 and year 2, with
            // separator '/'.
            nMonthPosition = (short)sFormat.indexOf('m');
            nDatePosition = (short)sFormat.indexOf('d');
            nYearPosition = (short)sFormat.indexOf('y');

            if ((nMonthPosition < 0 || nMonthPosition > 2) ||
                (nDatePosition < 0 || nDatePosition > 2) ||
                (nYearPosition < 0 || nYearPosition > 2)) {
                throw new ParseException("Format Error",0);
            }
            // Single-letter patterns always expect four-digit years when parsing.
            nYearDigits = 4;
        }



        /**
         * Returns the first character that is neither a letter nor a digit. A pattern made only of
         * letters and digits throws.
         */
        private char getSeparator(String sDateFmt) throws ParseException {

            int len = sDateFmt.length();

            for (int i = 0; i < len; i++) {
                if (!Character.isLetterOrDigit(sDateFmt.charAt(i))) {
                    return sDateFmt.charAt(i);
                }
            }
            throw new ParseException("format has no valid separator",0);
        }
    }
}
