package com.taltalix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MilDenseTimestamp implements Comparable, Cloneable
{
	private static final String MILDENSE_FORMAT_PATTERN = "yyyyMMddHHmmss";
	private static final String SQL_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String ZEROTIMESTAMP = "00000000000000";

	private String cachedMildenseValue = null;
	private long cachedLongTimestamp = -1;
	private String cachedSQLValue = null;
	private String cachedIIIValue = null;
	private String cachedIIIKey = null;

	// cached internal calendar representation of the timestamp for quick comparison and construction of other formats
	// NOTE: millisecond field is set to zero
	private Calendar calendar = null;

	/**
	 * Constructor.
	 * @param timestamp creates a MilDenseTimestamp object from a millenium dense
	 *        or timestamp String format e.g. (millenium dense --> yyyyMMddHHmmss, timestamp --> yyyy-MM-dd HH:mm:ss)
	 */
	public MilDenseTimestamp( String timestamp)
	{
		if (timestamp == null)
			return;
		SimpleDateFormat defaultFormatter = null;
		boolean bOmitDay = false;
		// Only a 14-character string uses the dense pattern; any other length is parsed as the SQL
		// pattern.
		if(timestamp.length()== MILDENSE_FORMAT_PATTERN.length())
		{
			if(isOmitDay(timestamp))
				bOmitDay = true;
			defaultFormatter = new SimpleDateFormat(MILDENSE_FORMAT_PATTERN);

		}
		else
		{
			defaultFormatter = new SimpleDateFormat(SQL_PATTERN);			
		}
		// Non-lenient parsing rejects out-of-range fields instead of rolling them over.
		defaultFormatter.setLenient(false);
		if(bOmitDay)
		{
			// A non-lenient parser rejects day 00, so an omitted day is parsed as 01, DATE is
			// cleared, and the text gets 00 again; "yyyyMM00HHmmss" is parsed as "yyyyMM01HHmmss".
			timestamp = new StringBuffer().append(timestamp.substring(0,6)).append("01").append(timestamp.substring(8,14)).toString();
			calendar = timestampToCalendar(timestamp , defaultFormatter);
			if(calendar != null)
				calendar.clear(Calendar.DATE);
			//change timestamp to 00 for omitted date
			timestamp = new StringBuffer().append(timestamp.substring(0,6)).append("00").append(timestamp.substring(8,14)).toString();
		}
		else
		{
			calendar = timestampToCalendar(timestamp , defaultFormatter);
		}
		if (calendar != null)
		{
			// Only the cache for the input's own format is seeded, with the input text, so an
			// omitted day keeps its 00.
			if (timestamp.length() == MILDENSE_FORMAT_PATTERN.length())
				cachedMildenseValue = timestamp;
			else
				cachedSQLValue =timestamp;
		}
	}
	
	/**
	 * Constructor.
	 * @param timestamp String containing a custom formatted timestamp
	 * @param formatter DateFormat object used to parse timestamp
	 */
	public MilDenseTimestamp (String timestamp, DateFormat formatter)
	{
		if ((timestamp == null) || (formatter == null))
			return;
		else
			calendar = timestampToCalendar(timestamp, formatter);
	}

	/**
	 * Constructor.
	 * @param initializedCalendar Calendar object that will be cloned and ms field set to zero.
	 */
	public MilDenseTimestamp (Calendar initializedCalendar)
	{
		if (initializedCalendar == null)
			return;
		// The clone keeps later changes to the caller's calendar out of this instance.
		calendar = (Calendar) initializedCalendar.clone();
		calendar.set(Calendar.MILLISECOND, 0);	// zero-out ms
	}

	/**
	 * Constructor.
	 * @param unixTimestamp Unix timestamp number of seconds since epoch i.e. (Date.getTime()/1000)
	 */
	public MilDenseTimestamp(long unixTimestamp)
	{
		// The seconds are stored as milliseconds, so toUnixTimestamp divides them back without
		// reading the calendar.
		this.cachedLongTimestamp = unixTimestamp*1000;
		this.calendar = Calendar.getInstance();
		calendar.setTime(new Date(cachedLongTimestamp));
		calendar.set(Calendar.MILLISECOND, 0);	// zero-out ms
	}

	private boolean isOmitDay(String timestamp)
	{
		// The all-zero value is not treated as an omitted day, so it reaches the parser with its
		// 00 day unchanged.
		if(timestamp.equals(ZEROTIMESTAMP))
			return false;
		if(timestamp.length()>7 && timestamp.substring(6,8).equals("00"))
			return true;
		return false;
	}
	private Calendar timestampToCalendar (String timestamp, DateFormat formatter)
	{
		Calendar cal = null;
		try
		{
			cal = Calendar.getInstance();
			cal.setTime(formatter.parse(timestamp));
			cal.set(Calendar.MILLISECOND, 0);
			// In the omitted-day path this string already holds 01, so the caller clears DATE
			// itself after the parse.
			if(isOmitDay(timestamp))
				cal.clear(Calendar.DATE);
		}
		catch (ParseException ex)
		{
			// A parse failure leaves the calendar null, which makes the instance invalid.
			cal = null;
		}
		return cal;
	}

	/**
	 * Constructs a DateFormat class corresponding to an iii date field solo format.
	 * @param dateFmt iii format (e.g. mmddyy or ddmmyyyy)
	 * @param bIncludeTime	indicates whether to parse and include hh:mm field
	 * @return a DateFormat object
	 */
	public static DateFormat iiiDateFmtToDateFormat (String dateFmt, boolean bIncludeTime)
	{
		StringBuffer format = new StringBuffer();
		char cDateSeparator = '-'; // default

		// assign correct date separator
		for (int i = 3; i < dateFmt.length(); i++)
		{
			if ( ! Character.isLetterOrDigit(dateFmt.charAt(i)))
			{
				cDateSeparator = dateFmt.charAt(i);
				break;
			}
		}
		// Only the first three characters set the field order, one per position; any other
		// character adds no field but is still followed by a separator.
		for (int i = 0; i < 3; i++)
		{
			switch(dateFmt.charAt(i))
			{
				case 'm':
				format.append("MM");
				break;

				case 'd':
				format.append("dd");
				break;

				case 'y':
				format.append("yy");
				break;
			}
			if (i != 2)
				format.append(cDateSeparator);
		}

		if (bIncludeTime)
			format.append(" hh:mmaa");

		SimpleDateFormat formatter = new SimpleDateFormat(format.toString());
		formatter.setLenient(false);
		return formatter;
	}

	/**
	 * As iiiDateFmtToDateFormat(dateFmt, bIncludeTime); with bFullYear the year is written with
	 * four digits (yyyy) instead of two.
	 */
	public static DateFormat iiiDateFmtToDateFormat (String dateFmt, boolean bIncludeTime, boolean bFullYear)
	{
		SimpleDateFormat formatter = (SimpleDateFormat) iiiDateFmtToDateFormat(dateFmt, bIncludeTime);
		if (bFullYear)
			formatter.applyPattern(formatter.toPattern().replace("yy", "yyyy"));
		return formatter;
	}

	/**
	 * Converts iii date fmt string to MilDense version
	 * @param timestamp date string in the iii dateFmt, optionally followed by a time
	 * @param dateFmt iii dateFmt (e.g. mmddyy)
	 */
	public static MilDenseTimestamp iiiDateFmtToMilDenseTimestamp (String timestamp, String dateFmt)
	{
		if (timestamp == null)
			throw new IllegalArgumentException("timestamp is null");
		if (dateFmt == null)
			throw new IllegalArgumentException("dateFmt is null");

		// A time is assumed only when a space appears after the first character.
		boolean includeTime = (timestamp.indexOf(' ') > 0);
		DateFormat formatter = iiiDateFmtToDateFormat(dateFmt, includeTime);
		MilDenseTimestamp ts = new MilDenseTimestamp(timestamp, formatter);
		// if includeTime was false and timestamp is valid, set the default time to four a.m.
		if (includeTime == false)
		{
			if (ts.isValid())
			{
				Calendar cal = ts.toCalendar();
				// HOUR is the 12-hour field, so AM_PM must also be set to get 04:00.
				cal.set(Calendar.HOUR, 4);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.AM_PM, Calendar.AM);	// 0
				ts = new MilDenseTimestamp(cal);
			}
		}
		return ts;
	}

	/**
	 * @return true if the object instance holds a calendar instance.
	 */
	public boolean isValid()
	{
		return (calendar != null);
	}

	public boolean isFourAM()
	{
		return isFourAM(this.toCalendar());
	}
	
	public static boolean isFourAM(Calendar cal)
	{
		int nHour = cal.get(Calendar.HOUR);
		int nMinute = cal.get(Calendar.MINUTE);
		boolean bAm = cal.get(Calendar.AM_PM) == Calendar.AM;
		boolean bFourAm = (nHour == 4 && nMinute == 0 && bAm);
		
		return bFourAm;

	}

	/**
	 * @return the dense form (yyyyMMddHHmmss) of the calendar
	 */
	public static String calendarToMilDenseTimestamp(Calendar cal)
	{
		return new MilDenseTimestamp(cal).toString();
	}

	/**
	 * Parses a dense or SQL timestamp string.
	 * @return the calendar it stands for, or null if it doesn't parse
	 */
	public static Calendar milDenseTimestampToCalendar(String timestamp)
	{
		return new MilDenseTimestamp(timestamp).toCalendar();
	}

	/**
	 * @return a clone of the internal Calendar, or null if not valid
	 */
	public Calendar toCalendar()
	{
		if (calendar == null)
			return null;
		// The clone keeps callers from changing the internal calendar.
		return (Calendar)calendar.clone();
	}

	/**
	 * Returns MilDense timestamp format yyyyMMddHHmmss.
	 */
	public String toString()
	{
		if (calendar == null)
			return "";

		if (cachedMildenseValue == null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat(MILDENSE_FORMAT_PATTERN);
			cachedMildenseValue = formatter.format(calendar.getTime());
			// A cleared DATE field marks an omitted day, so its two digits are written as 00, not
			// as the day the calendar resolves to.
			if (cachedMildenseValue.length() == MILDENSE_FORMAT_PATTERN.length() && !calendar.isSet(Calendar.DATE))
				cachedMildenseValue = new StringBuffer().append(cachedMildenseValue.substring(0,6)).append("00").append(cachedMildenseValue.substring(8,14)).toString();
		}
		return cachedMildenseValue;
	}

	/**
	 * Returns number of seconds since epoch (Date.getTime()/1000)
	 */
	public long toUnixTimestamp()
	{
		if (calendar == null)
			return 0;

		// -1 means not yet computed.
		if (cachedLongTimestamp == -1)
			cachedLongTimestamp = calendar.getTimeInMillis();
		return cachedLongTimestamp/1000;
	}

	/**
	 * Returns SQL timestamp format yyyy-MM-dd HH:mm:ss.
	 */
	public String toSQLTimestamp()
	{
		if (calendar == null)
			return "";

		if (cachedSQLValue == null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat(SQL_PATTERN);
			cachedSQLValue = formatter.format(calendar.getTime());
		}
		return cachedSQLValue;
	}

	/**
	 * Returns XML Schema dateTime format yyyy-MM-ddTHH:mm:ss.
	 */
	public String toXMLFormat()
	{
		if (calendar == null)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(calendar.getTime());
	}

	/**
	 * Returns the timestamp in the given iii date format, including the time field
	 * @param dateFmt	dateFmt to use
	 */
	public String toIIIFormat (String dateFmt)
	{
		return toIIIFormat(dateFmt, true);
		
	}

	private static String formattedSQLValue = null;
	public String toIIIFormat (String dateFmt, boolean bIncludeTime)
	{
		if (calendar == null)
			return "";
		if (cachedIIIValue != null && (dateFmt + bIncludeTime).equals(cachedIIIKey))
			return cachedIIIValue;

		char dateSeparator = '-';
		int len = dateFmt.length();
		for(int i=0; i<len; i++)
		{
			if(! Character.isLetterOrDigit(dateFmt.charAt(i)) )
		{
				dateSeparator = dateFmt.charAt(i);
				break;
			}
		}

		StringBuffer date = new StringBuffer(30);
		int val = 0;
		int indexMo = dateFmt.indexOf('m');
		int indexDy = dateFmt.indexOf('d');
		int indexYr = dateFmt.indexOf('y');
		for (int i = 0; i < 3; i++)
		{
			if (i > 0)
				date.append(dateSeparator);
			if (i == indexMo)
			{

				val = calendar.get(Calendar.MONTH) + 1;			// add one because Calendar.MONTH is zero-based
			}
			else if (i == indexDy)
			{
				val = calendar.get(Calendar.DATE);
			}
			else if (i == indexYr)
			{
				val = calendar.get(Calendar.YEAR);
			}
			// Pads month and day to two digits; the year is written in full.
			if (val < 10)
				date.append('0');
			date.append(Integer.toString(val));
		}

		if (bIncludeTime)
			date.append(getFormattedTimeField());

		cachedIIIValue = date.toString();
		cachedIIIKey = dateFmt + bIncludeTime;
		
		return cachedIIIValue;
	}

	/**
	 * Returns formatted String of time field of Calendar object set for this object
	 * Example; returns " 12:12AM"
	 *
	 * @return String of time field
	 */
	public String getFormattedTimeField()
	{
		StringBuffer time = new StringBuffer(30);

		int nHour = calendar.get(Calendar.HOUR); // 0 through 11
		int nMinute = calendar.get(Calendar.MINUTE);
		boolean bAm = calendar.get(Calendar.AM_PM) == Calendar.AM;

		boolean bFourAm = (nHour == 4 && nMinute == 0 && bAm);

		// 4 AM is the default for date-only input, so it is printed with no time field.
		if (!bFourAm)
		{
			time.append(' ');
			// The 12-hour field gives 0 for twelve o'clock, which is shown as 12.
			if (nHour == 0)
				time.append("12");
			else
				time.append(String.valueOf(nHour));
			time.append(':');
			if (nMinute < 10)
				time.append('0');
			time.append(Integer.toString(nMinute));
			time.append(calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
		}

		return time.toString();
	}

	// << Comparable Implementation >>
	public int compareTo (Object obj)
	{
		long a = this.toUnixTimestamp();
		// A non-MilDenseTimestamp argument throws ClassCastException; an invalid instance compares
		// as 0 seconds.
		long b = ((MilDenseTimestamp)obj).toUnixTimestamp();
		if (a > b)
			return 1;
		else if (a == b)
			return 0;
		else
			return -1;
	}
	// << Comparable Implementation >>

	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj instanceof MilDenseTimestamp == false)
			return false;

		MilDenseTimestamp timestamp = (MilDenseTimestamp) obj;
		// Two invalid instances are equal; otherwise only whole seconds are compared.
		if (this.calendar == null && timestamp.calendar == null)
		{
			return true;
		}
		return this.toUnixTimestamp() == timestamp.toUnixTimestamp();
	}

	public int hashCode()
	{
		long seconds = this.toUnixTimestamp();
		return (int) (seconds ^ (seconds >>> 32));
	}

	public Object clone()
	{
		// An invalid source gives an invalid clone, because the Calendar constructor returns on
		// null.
		MilDenseTimestamp stamp = new MilDenseTimestamp(this.toCalendar());
		if (this.cachedIIIValue != null)
		{
			stamp.cachedIIIValue = new String(this.cachedIIIValue);
		}
		if (this.cachedMildenseValue != null)
		{
			stamp.cachedMildenseValue = new String(this.cachedMildenseValue);
		}
		stamp.cachedLongTimestamp = this.cachedLongTimestamp;
		if (this.cachedSQLValue != null)
		{
			stamp.cachedSQLValue = new String(this.cachedSQLValue);
		}
		if (this.cachedIIIValue != null)
		{
			stamp.cachedIIIValue= new String(this.cachedIIIValue);
		}
		return stamp;
	}

	public static boolean isValid (String timestamp)
	{
		return new MilDenseTimestamp(timestamp).isValid();
	}

}
