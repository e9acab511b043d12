package com.taltalix.text;

import com.taltalix.connect.envvariables;
import com.taltalix.milstring;
import com.taltalix.util.IIIDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.text.Segment;

/**
 * Controls the format of dates.  Although Java itself allows quite an
 * elaborate set of options for formatting dates, it is more efficient
 * to cache the date format for our purposes, in particular to facilitate
 * navigation within the graphical display, such as for word motion within
 * a date value.  This also forces use of a standard/uniform date format
 * irrespective of the default locale.
 */
public class DateFormatter extends FormattedGlyphPainter.FormatterAdapter
{
  /**
   * Parses the fixed 14-digit stamp "yyyyMMddHHmmss". The instance is shared by every caller of
   * getMillenniumDate.
   */
  private static final DateFormat m_millenniumFmt = new SimpleDateFormat(
          "yyyyMMddHHmmss");
  
  /**
   * One instance per mode, created on first use. The configuration read by initializeVars is
   * therefore fixed for the life of the class.
   */
  private static DateFormatter m_dateInstance;
  private static DateFormatter m_timeInstance;

  /**
   * These positions come from the configured format string: 0, 1 or 2 when its letter is present,
   * or -1 when it is absent.
   */
  private int m_yearPos;   // valid position of year, 0=start, 1=middle, 2=end
  private int m_monthPos;  // valid position of month, 0=first, 1=middle, 2=last
  private int m_dayPos;    // valid position of day, 0=first, 1=middle, 2=last

  /**
   * These are display offsets within the 10-character separated layout. Subtracting the matching
   * *Pos value gives the offset in the 8 raw digits. For example, a day in the last position is 8
   * - 2 = 6 in "yyyymmdd".
   */
  private int m_yearIndex;   // maximum position index for year value
  private int m_monthIndex;  // maximum position index for month value
  private int m_dayIndex;    // maximum position index for day value

  /**
   * Display offsets of the two separators. For example, year first gives 4 and 7 ("yyyy-mm-dd"),
   * and year last gives 2 and 5 ("mm-dd-yyyy").
   */
  private int m_separators[] = new int[2]; // indices of separator chars
  private char m_separator;                // separator character

  private java.util.TimeZone displayTZ;
  private String sTZ_standard, sTZ_daylight;

  private boolean m_showTime = false;      // showing time?

  /**
   * Only the first character of each marker is stored in the raw text. The second character is
   * shown in the display only when AM and PM share it.
   */
  public static String m_AM = milstring.getInstance().getString("AM");
  public static String m_PM = milstring.getInstance().getString("PM");

    /**
     * Constructor (single)
     */
    private DateFormatter(boolean showTime)
    {
        initializeVars();
        
        m_showTime = showTime;
    }

    public static DateFormatter getDefaultFormat()
    {
        return getDefaultFormat(false);    // default is just date
    }

    public static DateFormatter getDefaultFormat(boolean showTime)
    {
        DateFormatter formatter;
       
        if (showTime)
        {  // we want time included
            if (m_timeInstance == null)
                m_timeInstance = new DateFormatter(true);
            
            formatter = m_timeInstance;
        }
        else 
        { // we just want date
            if (m_dateInstance == null)
                m_dateInstance = new DateFormatter(false);
            
            formatter = m_dateInstance;
        }
        
        return formatter;
    }

    /**
     * Initialize all controlling variables, the key one
     * being the ordering of the year, month, and day.
     */
    protected void initializeVars()
    {
        envvariables envVars = new envvariables();

        String fmt = envVars.getDateFmt();
        // Only lowercase 'y', 'm' and 'd' are recognised. A format with no 'y' matches no case
        // below, so all three indices stay 0.
        m_yearPos  = fmt.indexOf('y');
        m_monthPos = fmt.indexOf('m');
        m_dayPos   = fmt.indexOf('d');

        switch (m_yearPos)
        {
            case 0:
                m_yearIndex = 0;
                m_monthIndex = (m_monthPos == 1) ? 5 : 8;
                m_dayIndex = (m_dayPos == 1) ? 5 : 8;
                break;
                
            case 1:
                m_yearIndex = 3;
                m_monthIndex = (m_monthPos == 0) ? 0 : 8;
                m_dayIndex = (m_dayPos == 0) ? 0 : 8;
                break;
                
            case 2:
                m_yearIndex = 6;
                m_monthIndex = (m_monthPos == 0) ? 0 : 3;
                m_dayIndex = (m_dayPos == 0) ? 0 : 3;
                break;
        }

        m_separators[0] = (m_yearPos == 0) ? 4 : 2;
        m_separators[1] = (m_yearPos == 2) ? 5 : 7;

        String val = envVars.getDelimeter();  // get delimiting character
        if (val != null && val.length() > 0)
            m_separator = val.charAt(0);
        else
            m_separator = '-';

        // Now determine if we should be showing some time zone
        // information along with the date/time value.

        IIIDateFormat.getDefaults();
        // Time zone names are set only when zone display is on. In every other case displayTZ
        // stays null and no zone conversion happens.
        if (IIIDateFormat.getDefaultShowTZ())
        {
            displayTZ = IIIDateFormat.getDefaultClientTZ();
            sTZ_standard = displayTZ.getDisplayName(false, TimeZone.SHORT);
            sTZ_daylight = displayTZ.getDisplayName(true, TimeZone.SHORT);
        }
    }

    /**
     * Returns the year position.
     *    0 = start
     *    1 = middle
     *    2 = end
     */
    public int getYearPosition()
    {
        return m_yearPos;
    }

    // Returns whether we are configured to show or handle time.
    public boolean isShowingTime()
    {
        return m_showTime;
    }

    /**
     * Returns the "real" date object for the data
     * included within the specified segment.
     */
    public Object getData(Segment txt)
    {
        // This returns null both for empty text and for text that fails to parse.
        Calendar cal = null;

        try {
            cal = getCalendar(txt);
        } catch (DateParseException err) { }

        return cal;
    }

    // Exception used internally to signal problems decoding a valid date.
    public static class DateParseException extends Exception
    {
        private DateParseException(String message) {
            super(message);
        }
    }

    /**
     * Returns the actual date Calendar instance represented by the
     * specified formatted text.
     *
     * @param  txt  text segment containing date string
     *              in the format determined by this formatter
     *
     * @param allow_partial  true if date string need not be complete;
     *                       false if date string must be well-formed
     *
     * @return  date Calendar instance
     *
     * @throws  DateParseException  if cannot produce valid result
     */
    public Calendar getCalendar(Segment txt, boolean allow_partial)
            throws  DateParseException
    {
        TimeZone deftz = TimeZone.getDefault();
        // Empty text means "no date" and is checked before the length rule, so it returns null
        // instead of throwing.
        if (txt.count == 0) return null;

        char chars[] = txt.array;
        int  offs    = txt.offset;

        if (txt.count < 8)
          throw new DateParseException("insufficient content");

        // With time, the raw layout is 8 date digits, then hhmm, then one AM/PM character. Lengths
        // 9 to 12 are half-typed times, and length 8 falls through as a plain date.
        if (m_showTime && (txt.count < 13) && (txt.count > 8))
          throw new DateParseException("invalid time");

        // Converts the display offset to a raw offset. For example, year in the middle is 3 - 1 =
        // 2 in "mmyyyydd".
        int yearidx = m_yearIndex - m_yearPos;
        int year;
        // A non-digit year gives -1 in strict mode, or 2000 when partial input is allowed. Either
        // result must still fall within 1900..2038.
        if ( (year = getInt(chars, offs+yearidx, 4, allow_partial ? 2000 : -1))
            < 0 || year < 1900 || year > 2038)
                throw new DateParseException("invalid year: " + year);

        int monidx = m_monthIndex - m_monthPos;
        int month;
        // The month is stored 1-based and converted to Calendar's 0-based month after the check.
        if ( (month = getInt(chars, offs+monidx, 2, allow_partial ? 0 : -1))-1
            < 0 || month-1 > 11)
          throw new DateParseException("invalid month: " + (month - 1));
        else
          month--;

        int dayidx = m_dayIndex - m_dayPos;
        int day;
        if ( (day = getInt(chars, offs+dayidx, 2, allow_partial ? 0 : -1)) < 1
            || day > 31)
          throw new DateParseException("invalid day: " + day);

        // seems to be ok, so let's set up the rest

        if (txt.count >= 13)
        {
            int hour;
            if ( (hour = getInt(chars, offs+8, 2, allow_partial ? 4 : -1))<0
                || hour > 12)
                  throw new DateParseException("invalid hour: " + hour);

            int minute;
            if ( (minute = getInt(chars, offs+10, 2, allow_partial ? 0 : -1))<0
                || minute > 59)
                    throw new DateParseException("invalid minute: " + minute);

            int second = 0;
            // The raw hour is on a 12-hour clock. 12 becomes 0 first, so 12 AM is midnight and 12
            // PM becomes 12.
            if (hour == 12)
                hour = 0;

            if (chars[offs+12] == m_PM.charAt(0))
                hour += 12;

            GregorianCalendar cLocal = new GregorianCalendar(year, month, day, hour, minute, second);
            GregorianCalendar c = cLocal;
            // The entered fields are read as display-zone wall time. The result is then moved into
            // a default-zone calendar that holds the same instant.
            if( displayTZ != null )
            {
                cLocal.setTimeZone( displayTZ );
                c = new GregorianCalendar();
                c.setTime( cLocal.getTime() );
            }
            return c;
        }
        else
        {
            // Date-only values always carry the time 04:00:00, the same hour used as the
            // partial-input default above.
            return new GregorianCalendar(year, month, day, 4, 0, 0);
        }
    }

    public Calendar getCalendar(Segment txt)
            throws  DateParseException
    {
        return getCalendar(txt, false);
    }

    /**
     * Returns the text string representation of the specified
     * data to be displayed in a graphical form.
     *
     * @param  data  the date value
     *
     * @return  date string in current format
     */
    public String getString(Object data)
    {
        if (!(data instanceof Calendar))
        {
            if (data != null)
                System.err.println("DateFormatter unknown object: " + data);
            return "";
        }

        Calendar cal = (Calendar) data;
        // This mirrors getCalendar: the value is shifted back to display-zone wall time, but only
        // when time is shown.
        if( displayTZ != null && m_showTime )
        {
            GregorianCalendar cLocal = new GregorianCalendar();
            cLocal.setTimeZone( displayTZ );
            cLocal.setTime( cal.getTime() );
            cal = cLocal;
        }
        // The output is raw digits with no separators, in the configured order. For example, year
        // first and month middle gives "yyyymmdd".
        StringBuffer buf = new StringBuffer(20);
        String year = padString(cal.get(Calendar.YEAR), 4);
        String month = padString(cal.get(Calendar.MONTH) + 1, 2);
        String day = padString(cal.get(Calendar.DAY_OF_MONTH), 2);

        switch (m_yearPos)
        {
            case 0:
            {
                buf.append(year);
                if (m_monthPos == 1) {
                    buf.append(month);
                    buf.append(day);
                } else {
                    buf.append(day);
                    buf.append(month);
                }
                break;
            }
            case 1:
            {
                if (m_monthPos == 0) {
                    buf.append(month);
                    buf.append(year);
                    buf.append(day);
                } else {
                    buf.append(day);
                    buf.append(year);
                    buf.append(month);
                }
                break;
            }
            case 2:
            {
                if (m_monthPos == 0) {
                    buf.append(month);
                    buf.append(day);
                    buf.append(year);
                } else {
                    buf.append(day);
                    buf.append(month);
                    buf.append(year);
                }
                break;
            }
        }

        if (m_showTime)
        {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            boolean pm = false;
            
            // This converts to a 12-hour clock. For example, 0 shows as 12 AM, 12 as 12 PM, and 13
            // as 01 PM.
            if (hour == 0) {
                hour = 12;
            } else if (hour == 12) {
                pm = true;
            } else if (hour > 12) {
                hour -= 12;
                pm = true;
            }
            
            buf.append(padString(hour, 2));
            buf.append(padString(cal.get(Calendar.MINUTE), 2));
            buf.append(pm ? m_PM.charAt(0) : m_AM.charAt(0));
        }

        return buf.toString();
    }

    /**
     * Returns true if this formatter thinks, in general,
     * that when a value is edited, the editor should highlight
     * the entire range.
     */
    public boolean isSelectAll()
    {
        return m_showTime;
    }

    /**
     * Returns the integer value of the specified characters
     * starting at offset and continuing for len characters.
     * If any of the chars are NOT numeric, defval is returned.
     */
    private static int getInt(char chars[], int offset, int len, int defval)
    {
        // Digits are read from right to left. Any non-digit in the range returns defval, so strict
        // callers pass -1 to signal failure. For example, "05" with len 2 gives 5.
        int result = 0;
        int pow    = 1;   // power of 10 for current digit position

        // start at last digit and work toward first
        int i = offset + len - 1;
        while (i >= offset)
        {
            char c = chars[i];
            if (!Character.isDigit(c))
                return defval;

            // digit is appropriate, so add to result
            result += pow * (c - '0');
            i--;
            pow *= 10;
        }

        return result;
    }

    /**
     * Returns a string representation of the specified
     * number, left-padding the front with zeros so that
     * the string is at least len characters long.
     *
     * @param  val  number to be converted to string
     * @param  len  minimum length of string to return
     *
     * @return  converted and padded text string
     */
    private static String padString(int val, int len)
    {
        // Padding only ever adds zeros to the front; a value longer than len is never truncated.
        StringBuffer buf = new StringBuffer(String.valueOf(val));

        int n = len - buf.length();
        for (int i = 0; i < n; i++)
            buf.insert(0, '0');

        return buf.toString();
    }

    /**
     * Returns an object capable of formatting and parsing
     * date and time values according to the configured
     * display and date format.
     */
    public java.text.DateFormat getFullDateTimeFormat()
    {
        IIIDateFormat f = new IIIDateFormat(31);
        f.setAlwaysShowTime(true);
        return f;
    }

    public java.text.DateFormat getDateTimeFormat()
    {
        if( m_showTime )
            return getFullDateTimeFormat();
        return new IIIDateFormat(31);
    }

    /**
     * Parses the given time in the Millennium date/time format
     * into a Date object.
     */
    public static Date getMillenniumDate(String sDensetime) throws ParseException
    {
        return m_millenniumFmt.parse(sDensetime);
    }

    public int getFormatSize(Segment ts)
    {
        // If just date, that's a fixed size.
        if( !m_showTime ) return 10;

        if( !IIIDateFormat.getDefaultShowTZ() )
            return 18;

        TimeZone tz = IIIDateFormat.getDefaultClientTZ();
        if( tz == null )
            return 18;

        return 19 + Math.max(sTZ_standard.length(), sTZ_daylight.length());
    }

    public char[] getFormatChars(Segment ts, char marker)
    {
        // Every position starts as a marker, meaning one raw character. The separators, space,
        // colon and zone name are fixed characters placed over it.
        char []c = new char[ getFormatSize(ts) ];
        for (int i = 0; i < c.length; i++)
            c[i] = marker;

        c[ m_separators[0] ] = m_separator;
        c[ m_separators[1] ] = m_separator;

        if( m_showTime )
        {
            c[10] = ' ';
            c[13] = ':';
            // Position 16 holds the stored AM/PM character. Position 17 shows the shared second
            // letter only once the time is complete.
            c[17] = (ts.count >= 13) && (m_PM.charAt(1) == m_AM.charAt(1))?
                                            m_PM.charAt(1) : ' ';

            if( IIIDateFormat.getDefaultShowTZ() && displayTZ != null )
            {
                for( int i=18; i < c.length; i++ )
                    c[i] = ' ';

                Calendar d = null;
                // The parse allows partial input. If it still fails, the zone area is left blank
                // rather than guessing standard or daylight time.
                try { d = getCalendar(ts, true); }
                catch( DateParseException dpe ) { }

                if( d != null )
                {
                    String sTZ = sTZ_standard;
                    if( displayTZ.inDaylightTime(d.getTime()) )
                        sTZ = sTZ_daylight;
                    for( int i=0; i < sTZ.length(); i++ )
                        c[19+i] = sTZ.charAt(i);
                }
            }
        }
        return c;
    }

    public int getMarkerCount(Segment ts)
    {
        // These counts are raw characters: 8 date digits, plus hhmm and the AM/PM character when
        // time is shown.
        return m_showTime ? 13 : 8;
    }
}
