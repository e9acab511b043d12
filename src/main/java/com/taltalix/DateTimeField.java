/*
 * Provides a Swing text field holding a date and an optional 12-hour time in a fixed-width layout.
 * Character offsets are computed once from the configured date order, so each digit, delimiter and
 * AM/PM letter has a fixed column. Plain typing never reaches the document directly:
 * processKeyEvent routes key presses and typed characters to handlers that overwrite single
 * columns, check partial fields, skip the caret past delimiters and rewrite the whole text through
 * updateText, which also keeps an optional trailing time-zone name. format turns a Calendar into
 * that text and parse turns the text back into a Calendar or null, with 04:00:00 standing for a
 * date that has no time. Focus changes toggle the editing flag that controls the time colon,
 * accepted edits notify ChangeListeners through fireChange, and a static factory returns either
 * this field or a web-skin field behind AnyDateTimeField.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.text.OverwriteCaret;
import com.taltalix.util.IIIDateFormat;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

public class DateTimeField extends JTextField implements FocusListener, AnyDateTimeField
{
	/**
	 * Lists the single-letter shortcuts handled by keyTyped. The constructor installs it
	 * translated through milstring, while setEnableToolTipActions installs it as-is.
	 */
	private final static String tooltipText = "b = blank, t = today, c = calendar, i = blank time, a = AM, p = PM";

	// These values correspond with the date format string, for example, the "12" in "mm/dd/yy 12:00 AM"
	private int monthPosition = -1;
	/**
	 * Like monthPosition, these are character offsets into the field text. They are filled once by
	 * the first call to format and never change afterwards.
	 */
	private int dayPosition;
	private int yearPosition;
	private int hoursPosition;
	private int minutesPosition;
	/**
	 * Offset of the 'A' or 'P' letter; the 'M' sits at ampmPosition + 1, and any time-zone text
	 * begins at ampmPosition + 3, after a space.
	 */
	private int ampmPosition;

	// Number of characters alloted for time zone (space plus abbreviation).
	private int nTZlength = 0;

	// These also correspond with the date format string, for example, the "/" in "mm/dd/yy 12:00 AM".
	private int dateDelimiterPosition1;
	private int dateDelimiterPosition2;
	/**
	 * The time delimiter column is always a colon while editing, but focusLost and format blank it
	 * when the time part is empty.
	 */
	private int timeDelimiterPosition;
	private int dateTimeSeparatorPosition;
	private int timeAmPmSeparatorPosition;


	// TimeZone for displayed time.
	private TimeZone displayTZ;


	// static members for date delimiter/format characters
	private final static int monthRelativePosition;
	/**
	 * These three hold the indexOf result of 'm', 'd' and 'y' in the configured date format.
	 * format compares each one with the slot numbers 0, 1 and 2, and a value of -1 never matches,
	 * so that letter falls through to the year branch.
	 */
	private final static int dayRelativePosition;
	private final static int yearRelativePosition;
	private final static char dateDelimiter1;
	private final static char dateDelimiter2;
	private final static char timeDelimiter;


	// Allowable date ranges.
	private Calendar minimumTimestamp;
	/**
	 * Both range ends are clones set by setDateRange and read by isWithinRange and the calendar
	 * dialog; null means the range is unbounded on that side.
	 */
	private Calendar maximumTimestamp;


	/**
	 * True only between focusGained and focusLost on an editable, enabled field. It decides
	 * whether a date-only value shows the time colon.
	 */
	private boolean editing = false;
	

	/**
	 * Set after a date is chosen from the calendar dialog, so that when the
	 * component regains focus, the caret is placed at the hours.
	 */
	private boolean m_bUseCalHourJump;


	/**
	 * Runs once per class load and fixes the field order and the two date delimiters for every
	 * instance, so all fields in the program share one layout.
	 */
	static
	{
		envvariables envvar = new envvariables();

		String datefmt = envvar.getDateFmt();
		// indexOf returns -1 when the format lacks a letter, and the slot logic in format then
		// treats that slot as the year.
		monthRelativePosition = datefmt.indexOf('m');
		dayRelativePosition = datefmt.indexOf('d');
		yearRelativePosition = datefmt.indexOf('y');

		// Grab the two delimiter characters, found right after the first three characters
		// in the date format.
		char delimiter = '/';
		// j remembers where the first delimiter was found, so the second search can start just
		// after it.
		int j = -1;

		// We will start at index 3.
		for (int i = 3; i < datefmt.length(); i++)
		{
			// The first non-letter at index 3 or later becomes delimiter 1. If none is found, '/'
			// stays as the default and the second search is skipped.
			if (!Character.isLetter(datefmt.charAt(i)))
			{
				delimiter = datefmt.charAt(i);
				j = i;
				break;
			}
		}

		dateDelimiter1 = delimiter;
		// Resetting to '/' means delimiter 2 defaults to a slash when the format has only one
		// non-letter after index 3.
		delimiter = '/';

		if (j != -1)
		{
			for (int i = j + 1; i < datefmt.length(); i++)
			{
				if (!Character.isLetter(datefmt.charAt(i)))
				{
					delimiter = datefmt.charAt(i);
					break;
				}
			}
		}
		dateDelimiter2 = delimiter;

		// The time delimiter is fixed as a colon and does not depend on the configured format.
		timeDelimiter = ':';
	}


	/**
	 * Builds a blank field, because format(null) shows empty date and time columns.
	 */
	public DateTimeField()
	{
		this((Calendar)null);
	}
	
	/**
	 * A null MilDenseTimestamp gives the same blank field as the no-argument constructor.
	 */
	public DateTimeField(MilDenseTimestamp mdt)
	{
		this(mdt != null ? mdt.toCalendar() : null);
	}


	/**
	 * Order matters here: the time-zone width must be known before format sizes its buffer, and
	 * format must run before the caret is placed.
	 */
	public DateTimeField(Calendar c)
	{
        IIIDateFormat df = new IIIDateFormat();

        // When time zones are shown, nTZlength reserves one space plus the short standard-time
        // name. For a three-letter name, that is four extra columns after AM/PM.
        if (df.getShowTZ())
		{
			displayTZ = df.getClientTZ();
			nTZlength += displayTZ.getDisplayName(false, TimeZone.SHORT).length() + 1;
		}

		setBorder(BorderFactory.createLineBorder(Color.black));

		format(c);

		// The tooltip is the translated shortcut list; setEnableToolTipActions can later replace
		// it or remove it.
		setToolTipText(milstring.getInstance().getString(tooltipText));

		// A sample string as wide as a full value, optionally with the zone name, used only to
		// measure the preferred pixel width.
		String empty = "9999" + dateDelimiter1 + "99" + dateDelimiter2 + "99 99 " + timeDelimiter + " AM" + (displayTZ == null ? "" : " " + displayTZ.getDisplayName(false, TimeZone.SHORT));
		FontMetrics fm = getToolkit().getFontMetrics(getFont());

		// The left inset of the border is doubled to cover both sides; the extra 20 pixels of
		// width and 5 of height are fixed padding.
		int horizInset = 2 * getBorder().getBorderInsets(this).left;

		Dimension d = new Dimension(fm.stringWidth(empty) + horizInset + 20, fm.getHeight() + 5);
		setPreferredSize(d);
		setMinimumSize(d);

		// An overwrite caret fits the fixed-column editing, where each keystroke replaces one
		// character instead of inserting one.
		OverwriteCaret caret = new OverwriteCaret();
		caret.setBlinkRate(500);
		setCaret(caret);

		setCaretPosition(0);

		addFocusListener(this);
		// Mouse handling: a single click while editing snaps the caret to the next blank digit of
		// a half-filled field, and a double click on an editable field opens the calendar dialog.
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(!isEnabled()) return;
				
				int clickCount = e.getClickCount();
				if (clickCount == 1)
				{
					if (editing)
						setCaretPosition(findProperCaretPos(getCaretPosition()));
				}
				else if (clickCount > 1)
				{
					if (isEditable())
						useCalendar();
				}
			}
		});
	}


	/**
	 * The start of the allowed range (midnight of its day), or null when there is none.
	 */
	public Calendar getMinimumTimestamp()
	{
		// Returns the stored clone itself, so a caller that changes it also changes the range this
		// field enforces.
		return minimumTimestamp;
	}

	/**
	 * The end of the allowed range (23:59:59 of its day), or null when there is none.
	 */
	public Calendar getMaximumTimestamp()
	{
		return maximumTimestamp;
	}

	/**
	 * Copies each bound and widens it to the whole day, so isWithinRange accepts any time on the
	 * first and last days. A null argument removes that bound.
	 */
	public void setDateRange(Calendar minimum, Calendar maximum)
	{
		if (minimum != null)
		{
			// Reset time to midnight.
			minimumTimestamp = (Calendar)minimum.clone();
			minimumTimestamp.set(Calendar.HOUR_OF_DAY, 0);
			minimumTimestamp.set(Calendar.MINUTE, 0);
			minimumTimestamp.set(Calendar.SECOND, 0);
		}
		else
			minimumTimestamp = null;

		if (maximum != null)
		{
			// Reset time to 23:59:59.
			maximumTimestamp = (Calendar)maximum.clone();
			maximumTimestamp.set(Calendar.HOUR_OF_DAY, 23);
			maximumTimestamp.set(Calendar.MINUTE, 59);
			maximumTimestamp.set(Calendar.SECOND, 59);
		}
		else
			maximumTimestamp = null;
	}


	/**
	 * Turns a leading blank in month, day, hours or minutes into '0', so " 5" parses as 5. A
	 * trailing blank is left in place, so "5 " still fails to parse. The year is not touched.
	 */
	private String zeroFillSignificantDigits(String text)
	{
		char[] format = text.toCharArray();

		if (format[monthPosition] == ' ') format[monthPosition] = '0';
		if (format[dayPosition] == ' ') format[dayPosition] = '0';
		if (format[hoursPosition] == ' ') format[hoursPosition] = '0';
		if (format[minutesPosition] == ' ') format[minutesPosition] = '0';

		return new String(format);
	}

	/**
	 * Reports whether the text parses; a blank time counts as valid and is read as a date-only
	 * value.
	 */
	public boolean isValid()
	{
		return parse() != null;
	}

	/**
	 * Forcing hour validation makes blank hours go through parseInt, where "0 " throws, so a
	 * date-only value returns false here.
	 */
	public boolean validateIncludingHours()
	{
		return parse(true) != null;
	}
	
	/**
	 * Unparsable text is out of range. Both ends are inclusive, compared in milliseconds against
	 * the whole-day bounds set by setDateRange.
	 */
	public boolean isWithinRange()
	{
		Calendar c = parse();
		if (c == null) return false;

		long timestamp = c.getTimeInMillis();

		if (minimumTimestamp != null && timestamp < minimumTimestamp.getTimeInMillis())
		 	return false;
		if (maximumTimestamp != null && timestamp > maximumTimestamp.getTimeInMillis())
		 	return false;

		return true;
	}


	/**
	 * Turns the shortcut tooltip on or off; isEnabledToolTipActions reports this simply as whether
	 * any tooltip text is set.
	 */
	public void setEnableToolTipActions(boolean b)
	{
		if (b)
			setToolTipText(tooltipText);
		else
			setToolTipText(null);
	}


	public boolean isEnabledToolTipActions()
	{
		return getToolTipText() != null;
	}


	public void setTimestamp(Calendar c)
	{
		format(c);
	}
	
	/**
	 * A null timestamp clears the field, the same as format(null).
	 */
	public void setTimestamp(MilDenseTimestamp mdt)
	{
		if (mdt == null)
			format(null);
		else
			format(mdt.toCalendar());
	}
	
	
	/**
	 * An invalid MilDenseTimestamp string clears the field instead of leaving the previous value
	 * in place.
	 */
	public void setTimestamp(String s)
	{	//	Convenience method.  This class could do this internally instead.
		//	s should be null or already trimmed.
		if (s == null)
			format(null);
		else
		{
			MilDenseTimestamp mdt = new MilDenseTimestamp(s);
			if (!mdt.isValid())
				format(null);
			else
				format(mdt.toCalendar());
		}
	}
	
	
	/**
	 * Wraps the parsed Calendar, which is null when the text does not parse.
	 */
	public MilDenseTimestamp getTimestamp()
	{
		Calendar c = parse();
		return new MilDenseTimestamp(c);
	}
	
	

	/**
	 * Editable fields get the black line border and read-only ones get no visible border, which
	 * also changes the inset width measured in the constructor.
	 */
	public void setEditable(boolean b)
	{
		super.setEditable(b);

		if (b)
			setBorder(BorderFactory.createLineBorder(Color.black));
		else
			setBorder(BorderFactory.createEmptyBorder());
	}


	/**
	 * Rewrites the five separator columns after a bulk blanking or a build from spaces, so
	 * delimiters are never lost from the text.
	 */
	private void restoreDelimiters(char[] buf)
	{
		buf[dateDelimiterPosition1] = dateDelimiter1;
		buf[dateDelimiterPosition2] = dateDelimiter2;
		buf[timeDelimiterPosition] = timeDelimiter;
		buf[dateTimeSeparatorPosition] = ' ';
		buf[timeAmPmSeparatorPosition] = ' ';
	}


	/**
	 * Renders c into the fixed layout, or a blank template when c is null, then resets the caret
	 * to 0 and fires a change. It writes through updateText, so the validity check in setText is
	 * bypassed.
	 */
	private void format(Calendar c)
	{
		// monthPosition starts at -1 and acts as the flag that the layout has not been computed
		// yet.
		if (monthPosition == -1)
		{
			// This is the first time format has been invoked, so compute the positions,
			// since they don't change once computed.
			int pos = 0;

			// Each slot holds month or day with two columns, or else the year with four. For
			// example, with month index 0, day 1 and year 2, the layout is month 0-1, '/' at 2,
			// day 3-4, '/' at 5, year 6-9, space 10, hours 11-12, colon 13, minutes 14-15, space
			// 16 and AM/PM at 17-18.
			if (monthRelativePosition == 0)
			{
				monthPosition = pos;
				pos += 2;
			}
			else if (dayRelativePosition == 0)
			{
				dayPosition = pos;
				pos += 2;
			}
			else
			{
				yearPosition = pos;
				pos += 4;
			}

			dateDelimiterPosition1 = pos;
			pos++;

			if (monthRelativePosition == 1)
			{
				monthPosition = pos;
				pos += 2;
			}
			else if (dayRelativePosition == 1)
			{
				dayPosition = pos;
				pos += 2;
			}
			else
			{
				yearPosition = pos;
				pos += 4;
			}

			dateDelimiterPosition2 = pos;
			pos++;

			if (monthRelativePosition == 2)
			{
				monthPosition = pos;
				pos += 2;
			}
			else if (dayRelativePosition == 2)
			{
				dayPosition = pos;
				pos += 2;
			}
			else
			{
				yearPosition = pos;
				pos += 4;	// assume it has four digits
			}

			// The time part always follows the date in the same order: separator, two hour digits,
			// colon, two minute digits, separator and then AM/PM.
			dateTimeSeparatorPosition = pos;
			pos++;

			hoursPosition = pos;
			pos += 2;
			timeDelimiterPosition = pos;
			pos++;
			minutesPosition = pos;
			pos += 2;
			timeAmPmSeparatorPosition = pos;
			pos++;
			ampmPosition = pos;
		}

		// Two AM/PM columns plus any reserved time-zone width. With the example layout and no
		// zone, the buffer is 19 characters long.
		char[] format = new char[ampmPosition + 2 + nTZlength];

		// Preset matrix to all spaces.
		for (int i = 0; i < format.length; i++)	format[i] = ' ';

		restoreDelimiters(format);

		if (c == null)
		{
			// A blank value still shows "20" in the first two year columns, so only the last two
			// year digits need typing.
			format[yearPosition] = '2';
			format[yearPosition + 1] = '0';

			updateText(new String(format));
			setCaretPosition(0);
			fireChange();

			return;
		}

		// Exactly 04:00:00 is read as "no time", matching what parse and useCalendar produce for
		// date-only values. A real 4:00:00 AM therefore shows with a blank time.
		boolean ignoreTime = c.get(Calendar.HOUR_OF_DAY) == 4 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;

		// Only values with a time are shifted into the display zone. Date-only values keep their
		// own calendar date.
		if (!ignoreTime && displayTZ != null)
		{
			// Display date/time in preferred time zone.
			Calendar nCal = new GregorianCalendar(displayTZ);
			nCal.setTime(c.getTime());

			c = nCal;
		}

		// Copy in the month
		String value = Integer.toString(c.get(Calendar.MONTH) + 1);
		// Each two-digit field is zero-padded by hand; for example, month index 2 becomes "03".
		if (value.length() == 1)		// only one digit long?
		{
			// Insert a leading zero.
			format[monthPosition] = '0';
			format[monthPosition + 1] = value.charAt(0);
		}
		else
		{
			format[monthPosition] = value.charAt(0);
			format[monthPosition + 1] = value.charAt(1);
		}

		// Copy in the day of the month.
		value = Integer.toString(c.get(Calendar.DATE));
		if (value.length() == 1)		// only one digit long?
		{
			// Insert a leading zero.
			format[dayPosition] = '0';
			format[dayPosition + 1] = value.charAt(0);
		}
		else
		{
			format[dayPosition] = value.charAt(0);
			format[dayPosition + 1] = value.charAt(1);
		}

		// Copy in the year.
		value = Integer.toString(c.get(Calendar.YEAR));
		// The year is copied as exactly four characters, the first four digits of the year value.
		format[yearPosition] = value.charAt(0);
		format[yearPosition + 1] = value.charAt(1);
		format[yearPosition + 2] = value.charAt(2);
		format[yearPosition + 3] = value.charAt(3);

		if (!ignoreTime)
		{
			// Obtain the hour in 24-hour mode.  Since the calendar was adjusted for the
			// clients time zone, this hour is consequently adjusted to that time as well.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// Hours under 12 are AM; 0 shows as 12 AM, 12 as 12 PM and 15 as 03 PM, so 15:07
			// renders "03:07 PM".
			boolean am = hour < 12;

			// Convert to 12-hour mode.
			if (hour == 0)
				hour = 12;
			else if (hour > 12)
				hour -= 12;

			value = Integer.toString(hour);
			if (value.length() == 1)
			{
				// Insert a leading zero.
				format[hoursPosition] = '0';
				format[hoursPosition + 1] = value.charAt(0);
			}
			else
			{
				format[hoursPosition] = value.charAt(0);
				format[hoursPosition + 1] = value.charAt(1);
			}

			value = Integer.toString(c.get(Calendar.MINUTE));
			if (value.length() == 1)
			{
				// Insert a leading zero.
				format[minutesPosition] = '0';
				format[minutesPosition + 1] = value.charAt(0);
			}
			else
			{
				format[minutesPosition] = value.charAt(0);
				format[minutesPosition + 1] = value.charAt(1);
			}

			// Now handle AM/PM.
			if (am)
				format[ampmPosition] = 'A';
			else
				format[ampmPosition] = 'P';

			// The 'M' is written for both AM and PM, so only the first letter tells them apart.
			format[ampmPosition + 1] = 'M';

			ignoreTime = false;
		}
		else
		{
			// For a date-only value, the colon appears only while the field is being edited;
			// otherwise the time area is entirely blank.
			if (editing)
				format[timeDelimiterPosition] = timeDelimiter;
			else
				format[timeDelimiterPosition] = ' ';
		}

		updateText(new String(format));
		setCaretPosition(0);
		fireChange();
	}


	private Calendar parse()
	{
		return parse(false);
	}
	
	/**
	 * Rebuilds a Calendar from the fixed columns and returns null on any structural, numeric or
	 * calendar error. Without forcing, four blank hour and minute columns mean a date-only value
	 * at 04:00 in the default zone.
	 */
	private Calendar parse(boolean bForceHourValidation)
	{
		// A null document is treated as not yet constructed and gives no value.
		Document doc = getDocument();
		if (doc == null)
			return null; // as it's never been constructed

		// Text shorter than the layout through AM/PM cannot hold a value.
		String text = getText();

		// Ensure first bits are there.
		if (text.length() < ampmPosition + 2)
			return null;

		// Without a display zone, nothing may follow AM/PM. This also means the time-zone branch
		// below only sees text when displayTZ is set.
		if (displayTZ == null && text.length() > ampmPosition + 2)
			return null;

		// Date-only applies when hours and minutes are all blank, unless the caller forces hour
		// validation.
		boolean ignoreTime
			= !bForceHourValidation &&
				text.charAt(hoursPosition) == ' ' &&
				text.charAt(hoursPosition + 1) == ' ' &&
				text.charAt(minutesPosition) == ' ' &&
				text.charAt(minutesPosition + 1) == ' ';

		// Every fixed separator must still be in its column; the colon may be missing only for a
		// date-only value.
		if (text.charAt(dateDelimiterPosition1) != dateDelimiter1 || text.charAt(dateDelimiterPosition2) != dateDelimiter2 ||
				(text.charAt(timeDelimiterPosition) != timeDelimiter && !ignoreTime) ||
				text.charAt(dateTimeSeparatorPosition) != ' ' || text.charAt(timeAmPmSeparatorPosition) != ' ')
			return null;

		int month = -1;
		int day = -1;
		int year = -1;
		int hours = -1;
		int minutes = -1;

		// Parsing uses the zero-filled copy, so single digits typed into the second column, such
		// as " 7", are accepted.
		text = zeroFillSignificantDigits(getText());

		try
		{
			month = Integer.parseInt(text.substring(monthPosition, monthPosition + 2));
			day = Integer.parseInt(text.substring(dayPosition, dayPosition + 2));
			year = Integer.parseInt(text.substring(yearPosition, yearPosition + 4));

			// AM/PM is read before the branch because both paths check it.
			String ampm = text.substring(ampmPosition, ampmPosition + 2);

			// A date-only value must also have blank AM/PM columns; "  :   AM" is rejected.
			if (ignoreTime)
			{
				// The time can be ignored only if hours and minutes are not filled in, and AM/PM must be absent.
				if (!ampm.equals("  "))
					return null;
			}
			else
			{
				hours = Integer.parseInt(text.substring(hoursPosition, hoursPosition + 2));
				minutes = Integer.parseInt(text.substring(minutesPosition, minutesPosition + 2));

				// Blank AM/PM with a time is allowed and is read as AM, or as 24-hour input, since
				// hours above 12 are not changed.
				if (!(ampm.equals("AM") || ampm.equals("PM") || ampm.equals("  ")))	// the last condition is for when the time is blank
					return null;

				boolean am = !ampm.equals("PM");	// 'AM' or 'PM'

				// 12 AM becomes 0 and PM adds 12 below noon: "12:30 AM" gives 0:30, "01:15 PM"
				// gives 13:15, and "15:00" with blank AM/PM stays 15:00.
				if (hours == 12 && am)
					hours = 0;
				else if (!am && hours < 12)
					hours += 12;
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}


		// The month and the time are range-checked after parsing; -1 for hours or minutes cannot
		// occur here because parsing either set them or threw.
		if (month < 1 || month > 12)
			return null;

		if (!ignoreTime)
		{
			if (hours != -1 && (hours < 0 || hours > 23))
				return null;

			if (minutes != -1 && (minutes < 0 || minutes > 59))
				return null;
		}

		if (day < 1)
			return null;

		// February allows 29 only in Gregorian leap years: 2000 passes, while 1900 fails because
		// it is divisible by 100 but not by 400.
		if (month == 2)
		{
			if (day > 29)
				return null;

			if (day > 28)
			{
				if (!(year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)))	// if not a leap year
					return null;
			}
		}
		else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
		{
			if (day > 31)
				return null;
		}
		else
		{
			if (day > 30)
				return null;
		}

		// The Calendar starts from the current instant in the default zone, and the fields from
		// the text overwrite date, hour and minute.
		Calendar c = Calendar.getInstance();

		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DATE, day);
		c.set(Calendar.YEAR, year);

		if (ignoreTime)
		{
			// Date-only values get the 04:00 marker that format recognises, so a round trip keeps
			// the time blank.
			c.set(Calendar.HOUR_OF_DAY, 4);
			c.set(Calendar.MINUTE, 0);
		}
		else
		{
			// Hours have already been converted to 24-hour mode.
			c.set(Calendar.HOUR_OF_DAY, hours);
			c.set(Calendar.MINUTE, minutes);

			// Anything after AM/PM is a zone name, which must match the display zone or the
			// default zone in its standard or daylight short form.
			String sTZ = text.substring(ampmPosition + 2).trim();
			if (sTZ.length() > 0)
			{
				TimeZone defaultTZ = TimeZone.getDefault();

				if (sTZ.equals(displayTZ.getDisplayName(false, TimeZone.SHORT))
						|| sTZ.equals(displayTZ.getDisplayName(true, TimeZone.SHORT)))
				{
					c.setTimeZone(displayTZ);
				}
				else if (sTZ.equals(defaultTZ.getDisplayName(false, TimeZone.SHORT))
						|| sTZ.equals(defaultTZ.getDisplayName(true, TimeZone.SHORT)))
				{
					c.setTimeZone(defaultTZ);
				}
				else
					// Unknown time zone.
					return(null);

			}
			else
			{
				// Without zone text, the time is read in the display zone when there is one,
				// matching how format converted it for display.
				if (displayTZ != null)
				{
					c.setTimeZone(displayTZ);
				}
			}
		}

		// Seconds and milliseconds are cleared so that equal text always gives equal timestamps.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c;
	}


	/**
	 * Sets the text and then makes the time-zone suffix agree with it. super.setText must run
	 * first, because the daylight-time check parses the text that was just set.
	 */
	private void updateText(String text)
	{
		super.setText(text);
		
		if(displayTZ == null) return; // No time zone information to use, all done.

		// Append time zone if not already present.

		String sTZ;

		// With blank hours and minutes, spaces fill the zone width instead of a name, so the
		// layout width stays stable while the date is typed.
		if (text.regionMatches(hoursPosition, "  ", 0, 2) && text.regionMatches(minutesPosition, "  ", 0, 2))
		{
			// When the date/time is blank, this extra spacing keeps tz from jumping around
			// when typing slashes, colons, etc.
			sTZ = new String(new char[nTZlength - 1]).replace('\0', ' ');
		}
		else
		{
			// Take daylight savings time into consideration.
			boolean isDST = false;
			// An unparsable partial value falls back to the standard-time name.
			Calendar c = parse();
			if (c != null)
				isDST = displayTZ.inDaylightTime(c.getTime());

			sTZ = displayTZ.getDisplayName(isDST, TimeZone.SHORT);
		}

		// If the correct suffix is already in place, the second setText is skipped.
		if (text.regionMatches(ampmPosition + 3, sTZ, 0, sTZ.length()))
			return;

		// Anything after AM/PM is replaced by one space and the zone name.
		text = text.substring(0, ampmPosition + 2) + " " + sTZ;
		super.setText(text);
	}


	/**
	 * Public text changes are accepted only if the result parses. Otherwise the previous text and
	 * caret position are restored, so invalid text can never be set from outside.
	 */
	public void setText(String text)
	{
		String oldText = getText();
		int caretPos = getCaretPosition();

		updateText(text);

		if (!isValid())
		{
			updateText(oldText);
			setCaretPosition(caretPos);
		}
	}


	/**
	 * Blanks the field and places the caret at the first editable column, used by the 'b'
	 * shortcut.
	 */
	private void clear()
	{
		format(null);
		setCaretPosition(findProperCaretPos(0));
	}


	/**
	 * Blanks the selected columns in place without shifting later text, then restores the
	 * separators. Nothing happens when the selection is empty.
	 */
	private void clearSelectedCharacters()
	{
		int start = getSelectionStart();
		int stop = getSelectionEnd();

		if (stop > start)
		{
			char[] buf = getText().toCharArray();

			// Replace selected characters with spaces.
			for (int i = start; i < stop; i++)
				buf[i] = ' ';

			restoreDelimiters(buf);
			updateText(new String(buf));
			setCaretPosition(start);
		}
	}


	/**
	 * Collapses any selection onto the caret, so the next single-column edit does not act on a
	 * range.
	 */
	private void deselectSelection()
	{
		int caretPos = getCaretPosition();
		setSelectionStart(caretPos);
		setSelectionEnd(caretPos);
	}


	/**
	 * The 't' shortcut; nothing changes when no current date is available.
	 */
	private void insertCurrentTime()
	{
		Calendar cal = getCurrentDate();
		if (cal == null) return;
			
		deselectSelection();
		format(cal);
		setCaretPosition(0);
	}
	

	/**
	 * Package-private so it can be replaced; returns null when milstdprotocol gives no date.
	 */
	Calendar getCurrentDate()
	{
		Calendar cal = null;
		
		String date = milstdprotocol.getTodaysDate(milstdprotocol.PartOfDate.DATE);
		if (date != null)
		{
			cal = new MilDenseTimestamp(date).toCalendar();
		}
		return cal;
	}
	

	/**
	 * Opens the date dialog, limited to the current range, starting at the field's date or at now.
	 * A chosen date keeps the old time, or becomes date-only at 04:00 when the field had no valid
	 * value. Any non-Calendar result leaves the field unchanged.
	 */
	public void useCalendar()
	{
		deselectSelection();

		// Save current Calendar.
		Calendar oldCal = parse();
		
		mildatedialog dateDialog = new mildatedialog(milstring.getInstance().getString("Select Date"), minimumTimestamp, maximumTimestamp);
		
		Calendar cal = parse();
		if (cal != null)
			dateDialog.setDateSelected(cal);
		else
		{
			cal = Calendar.getInstance();
			cal.setTime(new Date());
			dateDialog.setDateSelected(cal);
		}

		// The dialog is placed relative to the window holding this field, or to the field itself
		// when it is not in one.
		Container c = getTopLevelAncestor();
		if (c == null) c = this;
						
		Object value = dateDialog.showDialog(c);
		if (value instanceof Calendar)
		{
			cal = (Calendar)value;

			if (oldCal == null)
			{
				cal.set(Calendar.HOUR_OF_DAY, 4);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}
			else
			{
				// Keep the old time.
				cal.set(Calendar.HOUR_OF_DAY, oldCal.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, oldCal.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, oldCal.get(Calendar.SECOND));
			}

			format(cal);

			// Makes the next focusGained put the caret on the hours instead of at the start.
			m_bUseCalHourJump = true;
		}
	}


	/**
	 * For a two-digit field, a half-filled value such as "1 " moves the caret to its blank second
	 * column. A blank or full field leaves the caret where it is. The day, hours and minutes
	 * versions follow the same rule.
	 */
	private int monthCaretPosAdjustment(int caretPos)
	{
		String text = getText().substring(monthPosition, monthPosition + 2);
		if (text.charAt(0) == ' ')
			return caretPos;
		else if (text.charAt(1) == ' ')
			return monthPosition + 1;
		else
			return caretPos;
	}


	private int dayCaretPosAdjustment(int caretPos)
	{
		String text = getText().substring(dayPosition, dayPosition + 2);
		if (text.charAt(0) == ' ')
			return caretPos;
		else if (text.charAt(1) == ' ')
			return dayPosition + 1;
		else
			return caretPos;
	}


	/**
	 * Moves the caret to the first blank year column after the first, so "20  " lands on the third
	 * digit. A blank first column or a full year keeps the caret.
	 */
	private int yearCaretPosAdjustment(int caretPos)
	{
		String text = getText().substring(yearPosition, yearPosition + 4);
		int index = text.indexOf(' ');
		if (index > 0)
			return yearPosition + index;
		else
			return caretPos;
	}


	private int hoursCaretPosAdjustment(int caretPos)
	{
		String text = getText().substring(hoursPosition, hoursPosition + 2);
		if (text.charAt(0) == ' ')
			return caretPos;
		else if (text.charAt(1) == ' ')
			return hoursPosition + 1;
		else
			return caretPos;
	}


	private int minutesCaretPosAdjustment(int caretPos)
	{
		String text = getText().substring(minutesPosition, minutesPosition + 2);
		if (text.charAt(0) == ' ')
			return caretPos;
		else if (text.charAt(1) == ' ')
			return minutesPosition + 1;
		else
			return caretPos;
	}


	/**
	 * Sends a caret position to the adjustment for the field it falls in. The year range includes
	 * the column just after the year; positions outside any field are returned unchanged.
	 */
	private int findProperCaretPos(int caretPos)
	{
		if (caretPos == monthPosition || caretPos == monthPosition + 1)
			return monthCaretPosAdjustment(caretPos);
		else if (caretPos == dayPosition || caretPos == dayPosition + 1)
			return dayCaretPosAdjustment(caretPos);
		else if (caretPos >= yearPosition && caretPos <= yearPosition + 4)
			 return yearCaretPosAdjustment(caretPos);
		else if (caretPos == hoursPosition || caretPos == hoursPosition + 1)
			return hoursCaretPosAdjustment(caretPos);
		else if (caretPos == minutesPosition || caretPos == minutesPosition + 1)
			return minutesCaretPosAdjustment(caretPos);
		else
			return caretPos;
	}


	/**
	 * Moves the caret one column left, skipping a separator unless that would pass column 0.
	 */
	private void handleLeftArrow()
	{
		deselectSelection();

		int caretPos = getCaretPosition();

		if (caretPos == 0)
			return;

		caretPos--;
		// Landing on a separator steps one more column, so the caret always rests on a digit or
		// AM/PM column.
		if (caretPos > 0 && (caretPos == dateDelimiterPosition1 || caretPos == dateDelimiterPosition2 ||
			caretPos == dateTimeSeparatorPosition || caretPos == timeDelimiterPosition || caretPos == timeAmPmSeparatorPosition))
			caretPos--;

		setCaretPosition(caretPos);
	}


	/**
	 * Moves right unless already at the end, skipping a separator when at least one more column
	 * follows it.
	 */
	private void handleRightArrow()
	{
		int caretPos = getCaretPosition();

		if (caretPos > getText().length() - 1)
			return;

		caretPos++;
		if (caretPos + 1 < getText().length() && (caretPos == dateDelimiterPosition1 || caretPos == dateDelimiterPosition2 ||
			caretPos == dateTimeSeparatorPosition || caretPos == timeDelimiterPosition || caretPos == timeAmPmSeparatorPosition))
			caretPos++;

		setCaretPosition(caretPos);
	}


	/**
	 * Space blanks the character at the caret and advances like the right arrow. Typed over a
	 * selection, it first blanks the whole selection.
	 */
	private void handleSpace()
	{
		clearSelectedCharacters();

		int caretPos = getCaretPosition();

		if (caretPos > getText().length() - 1)
			return;

		char[] buf = getText().toCharArray();
		buf[caretPos] = ' ';
		caretPos++;

		if (caretPos + 1 < getText().length() && (caretPos == dateDelimiterPosition1 || caretPos == dateDelimiterPosition2 ||
			caretPos == dateTimeSeparatorPosition || caretPos == timeDelimiterPosition || caretPos == timeAmPmSeparatorPosition))
			caretPos++;

		updateText(new String(buf));

		setCaretPosition(caretPos);
		fireChange();
	}


	/**
	 * Backspace blanks the digit before the caret, skipping back over a separator, and never
	 * shifts text because the layout is fixed.
	 */
	private void handleBackspace()
	{
		deselectSelection();

		int caretPos = getCaretPosition();

		if (caretPos == 0)
			return;

		char[] buf = getText().toCharArray();
		caretPos--;

		if (caretPos > 0 && (caretPos == dateDelimiterPosition1 || caretPos == dateDelimiterPosition2 ||
			caretPos == dateTimeSeparatorPosition || caretPos == timeDelimiterPosition || caretPos == timeAmPmSeparatorPosition))
			caretPos--;

		buf[caretPos] = ' ';

		updateText(new String(buf));
		setCaretPosition(caretPos);
		fireChange();
	}


	/**
	 * Delete only blanks a selection; with no selection, nothing changes except that listeners are
	 * notified.
	 */
	private void handleDelete()
	{
		clearSelectedCharacters();
		fireChange();
	}


	/**
	 * Writes a month digit at the caret. The keystroke is rejected, leaving text and caret
	 * unchanged, when the second digit would make "00" or a month above 12.
	 */
	private void handleMonth(char ch)
	{
		char[] buf = getText().toCharArray();
		int caretPos = getCaretPosition();

		if (caretPos == monthPosition)
		{
			// Only 0 or 1 can start a two-digit month. Any other digit is padded, so typing 4
			// gives "04" and the caret jumps three columns, past the delimiter into the next
			// field.
			if (ch == '0' || ch == '1')
			{
				buf[caretPos] = ch;
				caretPos++;
			}
			else
			{
				buf[caretPos] = '0';
				buf[caretPos + 1] = ch;
				caretPos += 3;
			}
		}
		else
		{
			// A second digit advances one column and skips a following date delimiter.
			buf[caretPos] = ch;
			caretPos++;
			if (caretPos == dateDelimiterPosition1 || caretPos == dateDelimiterPosition2)
				caretPos++;
		}

		caretPos = findProperCaretPos(caretPos);

		int month = -1;

		// The check uses the caret before this keystroke, so only a second-digit entry is
		// validated; for a first digit month stays -1 and the edit is accepted.
		if (getCaretPosition() == monthPosition + 1)
		{
			try
			{
				StringBuffer sb = new StringBuffer();
				sb.append(buf[monthPosition]);
				sb.append(buf[monthPosition + 1]);

				month = Integer.parseInt(sb.toString());
			}
			catch (NumberFormatException e)
			{
			}
		}

		// A half-blank pair such as " 3" fails to parse and leaves month at -1, so it is accepted.
		if (month != 0 && month <= 12)
		{
			updateText(new String(buf));

			setCaretPosition(caretPos);
			fireChange();
		}
	}


	/**
	 * Same scheme as handleMonth for the day: 0-3 can start a two-digit day, and 4-9 are padded to
	 * "0d". Only "00" and values above 31 are rejected here; the per-month limit is checked by
	 * parse.
	 */
	private void handleDay(char ch)
	{
		char[] buf = getText().toCharArray();
		int caretPos = getCaretPosition();

		if (caretPos == dayPosition)
		{
			if (ch >= '0' && ch <= '3')
			{
				buf[caretPos] = ch;
				caretPos++;
			}
			else
			{
				buf[caretPos] = '0';
				buf[caretPos + 1] = ch;
				caretPos += 3;
			}
		}
		else
		{
			buf[caretPos] = ch;
			caretPos++;
			if (caretPos == dateDelimiterPosition1 || caretPos == dateDelimiterPosition2)
				caretPos++;
		}

		caretPos = findProperCaretPos(caretPos);

		int day = -1;

		if (getCaretPosition() == dayPosition + 1)
		{
			try
			{
				StringBuffer sb = new StringBuffer();
				sb.append(buf[dayPosition]);
				sb.append(buf[dayPosition + 1]);

				day = Integer.parseInt(sb.toString());
			}
			catch (NumberFormatException e)
			{
			}
		}

		if (day != 0 && day <= 31)
		{
			updateText(new String(buf));

			setCaretPosition(caretPos);
			fireChange();
		}
	}


	/**
	 * Year digits are written without any check. After the fourth digit, the caret skips two
	 * columns, past the following separator, and is then adjusted for a half-filled field.
	 */
	private void handleYear(char ch)
	{
		char[] buf = getText().toCharArray();
		int caretPos = getCaretPosition();

		buf[caretPos] = ch;

		if (caretPos == yearPosition + 3)
		{
			caretPos += 2;

			caretPos = findProperCaretPos(caretPos);
		}
		else
			caretPos++;

		updateText(new String(buf));

		setCaretPosition(caretPos);
		fireChange();
	}


	/**
	 * Hours follow the same scheme with 0-2 as valid first digits; 3-9 become "0h" and jump past
	 * the colon. Values up to 23 are accepted, so 24-hour entry such as "15" works until AM/PM is
	 * set.
	 */
	private void handleHours(char ch)
	{
		char[] buf = getText().toCharArray();
		int caretPos = getCaretPosition();

		if (caretPos == hoursPosition)
		{
			if (ch >= '0' && ch <= '2')
			{
				buf[caretPos] = ch;
				caretPos++;
			}
			else
			{
				buf[caretPos] = '0';
				buf[caretPos + 1] = ch;
				caretPos += 3;
			}
		}
		else
		{
			buf[caretPos] = ch;
			caretPos++;
			if (caretPos == timeDelimiterPosition)
				caretPos++;
		}

		caretPos = findProperCaretPos(caretPos);

		int hours = -1;

		if (getCaretPosition() == hoursPosition + 1)
		{
			try
			{
				StringBuffer sb = new StringBuffer();
				sb.append(buf[hoursPosition]);
				sb.append(buf[hoursPosition + 1]);

				hours = Integer.parseInt(sb.toString());
			}
			catch (NumberFormatException e)
			{
			}
		}

		// -1 means the first digit was typed, or the pair did not parse, and the edit goes
		// through.
		if (hours == -1 || hours < 24)
		{
			updateText(new String(buf));

			setCaretPosition(caretPos);
			fireChange();
		}
	}


	/**
	 * Minutes accept 0-5 as a first digit. Any other digit gives "0m" and moves the caret two
	 * columns, onto the separator before AM/PM.
	 */
	private void handleMinutes(char ch)
	{
		char[] buf = getText().toCharArray();
		int caretPos = getCaretPosition();

		if (caretPos == minutesPosition)
		{
			if (ch >= '0' && ch <= '5')
			{
				buf[caretPos] = ch;
				caretPos++;
			}
			else
			{
				buf[caretPos] = '0';
				buf[caretPos + 1] = ch;
				caretPos += 2;
			}
		}
		else
		{
			// After the second minute digit, the caret moves two columns, past the separator to
			// the AM/PM column.
			buf[caretPos] = ch;
			caretPos += 2;
		}

		int minutes = -1;

		caretPos = findProperCaretPos(caretPos);

		if (getCaretPosition() == minutesPosition + 1)
		{
			try
			{
				StringBuffer sb = new StringBuffer();
				sb.append(buf[minutesPosition]);
				sb.append(buf[minutesPosition + 1]);

				minutes = Integer.parseInt(sb.toString());
			}
			catch (NumberFormatException e)
			{
			}
		}

		if (minutes == -1 || minutes <= 59)
		{
			updateText(new String(buf));

			setCaretPosition(caretPos);
			fireChange();
		}
	}


	/**
	 * Typing replaces a selection: the selection is blanked first, then the digit goes to the
	 * field under the caret. Digits typed on AM/PM, separators or zone text are ignored.
	 */
	private void handleDigit(char ch)
	{
		clearSelectedCharacters();

		int caretPos = getCaretPosition();

		if (caretPos == monthPosition || caretPos == monthPosition + 1)
			handleMonth(ch);
		else if (caretPos == dayPosition || caretPos == dayPosition + 1)
			handleDay(ch);
		else if (caretPos >= yearPosition && caretPos <= yearPosition + 3)
			 handleYear(ch);
		else if (caretPos == hoursPosition || caretPos == hoursPosition + 1)
			handleHours(ch);
		else if (caretPos == minutesPosition || caretPos == minutesPosition + 1)
			handleMinutes(ch);
	}


	/**
	 * Sets AM or PM and rewrites hours typed in 24-hour form so they stay consistent. The caret
	 * does not move.
	 */
	private void handleAmPm(char ch)
	{
		deselectSelection();

		int caretPosition = getCaretPosition();
		char[] buf = getText().toCharArray();

		if (ch == 'a' || ch == 'A')
			buf[ampmPosition] = 'A';
		else if (ch == 'p' || ch == 'P')
			buf[ampmPosition] = 'P';

		buf[ampmPosition + 1] = 'M';

		// Convert hours from 24-hour mode to 12-hour mode.
		if (buf[ampmPosition] == 'A')
		{
			// Midnight = 0, therefore convert to 12AM.
			char[] hoursBuf = getText().substring(hoursPosition, hoursPosition + 2).toCharArray();

			// Hours are only adjusted when the second column holds a digit; a blank first column
			// is read as 0.
			if (hoursBuf[1] != ' ')
			{
				if (hoursBuf[0] == ' ')
					hoursBuf[0] = '0';

				// Under AM, midnight typed as "00" or " 0" becomes "12", since parse reads 12 AM
				// as hour 0.
				if (hoursBuf[0] == '0' && hoursBuf[1] == '0')
				{
					buf[hoursPosition] = '1';
					buf[hoursPosition + 1] = '2';
				}
			}
		}
		else if (buf[ampmPosition] == 'P')
		{
			char[] hoursBuf = getText().substring(hoursPosition, hoursPosition + 2).toCharArray();

			if (hoursBuf[1] != ' ')
			{
				if (hoursBuf[0] == ' ')
					hoursBuf[0] = '0';

				// Under PM, hours above 12 drop by 12, so "15" becomes "03"; "12" and lower are
				// left as typed.
				int hours = Integer.parseInt(new String(hoursBuf));
				int savedHours = hours;
				if (hours > 12)
					hours -= 12;

				if (savedHours != hours)
				{
					String temp = Integer.toString(hours);
					if (temp.length() == 1)
					{
						// Insert a leading zero.
						buf[hoursPosition] = '0';
						buf[hoursPosition + 1] = temp.charAt(0);
					}
					else
					{
						buf[hoursPosition] = temp.charAt(0);
						buf[hoursPosition + 1] = temp.charAt(1);
					}
				}
			}
		}

		updateText(new String(buf));
		setCaretPosition(caretPosition);
		fireChange();
	}


	/**
	 * The 'i' shortcut blanks hours, minutes and AM/PM, turning the value into date-only, and puts
	 * the caret on the hours.
	 */
	private void handleIgnoreTime()
	{
		deselectSelection();

		char[] buf = getText().toCharArray();
		
		buf[hoursPosition] = ' ';
		buf[hoursPosition + 1] = ' ';
		buf[minutesPosition] = ' ';
		buf[minutesPosition + 1] = ' ';
		buf[ampmPosition] = ' ';
		buf[ampmPosition + 1] = ' ';

		updateText(new String(buf));
		setCaretPosition(hoursPosition);

		fireChange();
	}


	private void handleHome()
	{
		deselectSelection();
		setCaretPosition(0);
	}


	private void handleEnd()
	{
		deselectSelection();
		setCaretPosition(getText().length());
	}


	/**
	 * Accepts a single digit in either column, so "1 " and " 1" both count as 1. A fully blank
	 * month fails to parse and is invalid. dayMaybeValid and hoursValid work the same way with
	 * their own limits.
	 */
	private boolean monthIsValid()
	{
		String text = getText().substring(monthPosition, monthPosition + 2);
		if (text.charAt(0) == ' ')
			text = text.substring(1);
		else if (text.charAt(1) == ' ')
			text = text.substring(0, 1);
			
		try
		{
			int month = Integer.parseInt(text);
			return month >= 1 && month <= 12;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}


	private boolean dayMaybeValid()
	{
		String text = getText().substring(dayPosition, dayPosition + 2);
		if (text.charAt(0) == ' ')
			text = text.substring(1);
		else if (text.charAt(1) == ' ')
			text = text.substring(0, 1);
			
		try
		{
			int day = Integer.parseInt(text);
			return day >= 1 && day <= 31;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}


	/**
	 * The year must have all four digits filled and be above zero.
	 */
	private boolean yearValid()
	{
		String text = getText();
			
		try
		{
			int year = Integer.parseInt(text.substring(yearPosition, yearPosition + 4));
			return year > 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private boolean hoursValid()
	{
		String text = getText().substring(hoursPosition, hoursPosition + 2);
		if (text.charAt(0) == ' ')
			text = text.substring(1);
		else if (text.charAt(1) == ' ')
			text = text.substring(0, 1);

		try
		{
			int hours = Integer.parseInt(text);
			return hours >= 0 && hours <= 23;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}


	/**
	 * Turns a left-aligned single digit into a padded pair, "5 " becoming "05". A blank first
	 * column leaves the field untouched, and the caret position is kept.
	 */
	private void normalizePosition(int position)
	{
		// Add leading zero if only one digit long.
		// If position is blank, leave blank also.
		
		int caretPos = getCaretPosition();
		
		String text = getText();
		char[] buf = text.toCharArray();

		if (buf[position] == ' ')
			return;

		if (buf[position + 1] == ' ')
		{
			buf[position + 1] = buf[position];
			buf[position] = '0';
		}

		updateText(new String(buf));
		setCaretPosition(caretPos);
		fireChange();
	}


	private void normalizeMonth()
	{
		// Add leading zero if only one digit long.
		// If month is blank, leave blank also.
		normalizePosition(monthPosition);
	}

	
	private void normalizeDay()
	{
		// Add leading zero if only one digit long.
		// If day is blank, leave blank also.
		normalizePosition(dayPosition);
	}
	

	private void normalizeHours()
	{	
		// Add leading zero if only one digit long.
		// If hours is blank, leave blank also.
		normalizePosition(hoursPosition);
	}


	/**
	 * Typing the second delimiter while the caret is in the second field checks and pads that
	 * field, then moves the caret to the third field. An invalid field or a caret outside that
	 * field does nothing.
	 */
	private void handleDateDelimiter2()
	{
		int caretPos = getCaretPosition();
		int newPos = -1;

		// The year in this slot is only checked and not padded, because it has no short form.
		if (caretPos > dateDelimiterPosition1 && caretPos <= dateDelimiterPosition2)
		{
			if (monthRelativePosition == 1)
			{
				if (!monthIsValid())
					return;
				
				normalizeMonth();
			}
			else if (dayRelativePosition == 1)
			{
				if (!dayMaybeValid())
					return;
					
				normalizeDay();
			}
			else if (yearRelativePosition == 1)
			{
				if (!yearValid())
					return;
			}
			
			if (monthRelativePosition == 2)
				newPos = monthPosition;
			else if (dayRelativePosition == 2)
				newPos = dayPosition;
			else if (yearRelativePosition == 2)
				newPos = yearPosition;
		}

		// newPos stays -1 when the caret was elsewhere; no field starts at -1, so it comes back
		// unchanged and the caret does not move.
		newPos = findProperCaretPos(newPos);
		if (newPos >= 0)
			setCaretPosition(newPos);
	}


	/**
	 * Typing the first delimiter in the first field checks and pads that field and jumps to the
	 * second. When both delimiters are the same character, a caret further right is treated as
	 * typing the second one.
	 */
	private void handleDateDelimiter1()
	{
		int caretPos = getCaretPosition();
		int newPos = -1;

		if (caretPos <= dateDelimiterPosition1)
		{
			if (monthRelativePosition == 0)
			{
				if (!monthIsValid())
					return;
					
   				normalizeMonth();
			}
			else if (dayRelativePosition == 0)
			{			
				if (!dayMaybeValid())
					return;
					
				normalizeDay();
			}
			else if (yearRelativePosition == 0)
			{
				if (!yearValid())
					return;
			}
				
			if (monthRelativePosition == 1)
				newPos = monthPosition;
			else if (dayRelativePosition == 1)
				newPos = dayPosition;
			else if (yearRelativePosition == 1)
				newPos = yearPosition;
		}
		else if (dateDelimiter1 == dateDelimiter2)
		{
			handleDateDelimiter2();
			return;
		}

		newPos = findProperCaretPos(newPos);
		if (newPos >= 0)
			setCaretPosition(newPos);
	}


	/**
	 * Typing the colon in the hours field checks and pads the hours, then moves to the minutes.
	 * Anywhere else it is ignored.
	 */
	private void handleTimeDelimiter()
	{
		int caretPos = getCaretPosition();

		if (caretPos > dateTimeSeparatorPosition && caretPos <= timeDelimiterPosition)
		{
			if (!hoursValid())
				return;
				
			normalizeHours();
			int newPos = findProperCaretPos(timeDelimiterPosition + 1);
			setCaretPosition(newPos);
		}
	}
  	
  	
	/**
	 * Handles the non-character keys for caret movement and deletion; all other key presses do
	 * nothing.
	 */
	private void keyPressed(KeyEvent e)
	{
		int code = e.getKeyCode();

		if (code == KeyEvent.VK_LEFT)
			handleLeftArrow();
		else if (code == KeyEvent.VK_RIGHT)
			handleRightArrow();
		else if (code == KeyEvent.VK_BACK_SPACE)
			handleBackspace();
		else if (code == KeyEvent.VK_DELETE)
			handleDelete();
		else if (code == KeyEvent.VK_HOME)
			handleHome();
		else if (code == KeyEvent.VK_END)
			handleEnd();
	}

	private void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Maps typed characters to shortcuts, digits and delimiters. The letter shortcuts are checked
	 * first, so a delimiter that is a letter could never be reached.
	 */
	private void keyTyped(KeyEvent e)
	{
		char ch = e.getKeyChar();

		if (ch == 'b' || ch == 'B')
			clear();
		else if (ch == 't' || ch == 'T')
			insertCurrentTime();
		else if (ch == 'c' || ch == 'C')
			useCalendar();
		else if (ch == 'a' || ch == 'A' || ch == 'p' || ch == 'P')
			handleAmPm(ch);
		else if (ch == 'i' || ch == 'I')
			handleIgnoreTime();
		else if (Character.isDigit(ch))
			handleDigit(ch);
		else if (ch == ' ')
			handleSpace();
		else if (ch == dateDelimiter1)
			handleDateDelimiter1();
		else if (ch == dateDelimiter2)
			handleDateDelimiter2();
		else if (ch == timeDelimiter)
			handleTimeDelimiter();
	}
 
 	/**
 	 * Alt and Ctrl combinations, Escape and the Enter release take the normal Swing path, so key
 	 * bindings and default actions still run. Every other key event goes to the handlers above and
 	 * is then consumed, so it never edits the document directly.
 	 */
 	public void processKeyEvent(KeyEvent e)
	{
		if (e.isAltDown() || e.isControlDown() || e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_RELEASED))
		{
			super.processKeyEvent(e);
			return;
		}

		if (e.getID() == KeyEvent.KEY_PRESSED)
			keyPressed(e);
		else if (e.getID() == KeyEvent.KEY_TYPED)
			keyTyped(e);
		else
			keyReleased(e);
			
		e.consume();
	}

	/**
	 * Cut copies the selection without removing it, which keeps the fixed layout intact.
	 */
	public void cut()
	{
		copy();
	}

	/**
	 * Lets Swing insert the clipboard text, then restores the previous text and caret if the
	 * result does not parse.
	 */
	public void paste()
	{
		if (!isEditable() || !isEnabled())
			return;

		String text = getText();
		int caretPos = getCaretPosition();

		super.paste();

		if (!isValid())
		{
			updateText(text);
			setCaretPosition(caretPos);
		}
	}


	/**
	 * Entering editing mode shows the colon even for a date-only value, then puts the caret on the
	 * first blank digit of the first field or of the hours after a calendar pick.
	 */
	public void focusGained(FocusEvent e)
	{
		if (!isEditable() || !isEnabled())
			return;
			
		editing = true;

		char[] buf = super.getText().toCharArray();

		buf[timeDelimiterPosition] = timeDelimiter;
		updateText(new String(buf));

		setCaretPosition(findProperCaretPos(m_bUseCalHourJump ? hoursPosition : 0));
		m_bUseCalHourJump = false;
	}

	/**
	 * On leaving, a valid value is reformatted, which pads fields and normalizes 24-hour input to
	 * AM/PM. A fully blank time then hides the colon again, keeping the caret where it was.
	 */
	public void focusLost(FocusEvent e)
	{
		if (!isEditable() || !isEnabled())
			return;

		editing = false;

		// format runs with editing already false, so a date-only value is written without the
		// colon.
		Calendar cal = parse();
		if (cal != null)
			format(cal);
		
		char[] buf = super.getText().toCharArray();

		boolean ignoreTime
			= buf[hoursPosition] == ' ' &&
				buf[hoursPosition + 1] == ' ' &&
				buf[minutesPosition] == ' ' &&
				buf[minutesPosition + 1] == ' ' &&
				buf[ampmPosition] == ' ' &&
				buf[ampmPosition + 1] == ' ';
				
		if (ignoreTime)
		{
			// If the time is blank, remove the time delimiter.
			int caretPos = getCaretPosition();

			buf[timeDelimiterPosition] = ' ';
			updateText(new String(buf));

			setCaretPosition(caretPos);
		}
	}


	/**
	 * Listeners share the JComponent listener list, keyed by the ChangeListener class.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Sends one shared event to each ChangeListener. The list holds class and listener pairs,
	 * walked from the end, so the last-added listener is notified first.
	 */
	private void fireChange()
	{
		Object[] listeners = listenerList.getListenerList();

		ChangeEvent e = new ChangeEvent(this);

		for (int i = listeners.length-2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				ChangeListener listener = (ChangeListener)listeners[i + 1];
				listener.stateChanged(e);
			}
		}
	}
	
  	
  	public JComponent asComponent()
  	{
  		return this;
  	}
  	
  	
  	public static AnyDateTimeField getInstance()
  	{
  		return getInstance((Calendar)null);
  	}
	
	/**
	 * Chooses the implementation by skin: under the web skin, an SWdatefield is built and given c
	 * only when c is not null; otherwise this field is built around c.
	 */
	public static AnyDateTimeField getInstance(Calendar c)
	{	//	Factory method
  		if (AppContext.isWebSkin())
  		{
  			AnyDateTimeField ret = new SWdatefield(5);
  			if (c != null) ret.setTimestamp(c);
  			return ret;
  		}
  		else
  			return new DateTimeField(c);
	}
}
