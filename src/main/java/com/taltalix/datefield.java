/*
 * Wraps a date text field (cdatefield) in a panel, with an optional drop-down of ten-minute time
 * slots below it, and converts between its text, Calendar values and compact timestamp strings.
 * All parsing and formatting go through one shared DateParser taken from a memoized supplier that
 * tests can replace. Change, focus and key events from the inner field are re-fired with this
 * panel as the source, and a double click or a "show_calendar" action opens a calendar dialog
 * limited to the configured date range. Static helpers format, label and compare dates and cache
 * the server's date between refreshes.
 */
package com.taltalix;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.date.DateParser;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.Keymap;

public class datefield extends iiipanel
	implements iiifld, ActionListener, ChangeListener, KeyListener, FocusListener, AnyDatefield {

/**
 * The inner text field. setBorder and the listener wrappers check it for null because they can run
 * before the constructor assigns it.
 */
private cdatefield dateField;
/**
 * Stays null unless the constructor was asked for time. When present it holds 144 entries, and
 * entry hour*6 + minute/10 is the slot for that time.
 */
private Choice timeField = null;
private String m_sDialogTitle;
private boolean m_bReuseDisplayOption;
/**
 * Only records the constructor's asktime flag for isTimeDisplayOptionSet; the time choice itself
 * is governed by timeField.
 */
private boolean m_bTimeDisplayOption = false;

/**
 * Decides whether setDate writes the time into the text. setShowTime also widens the field to
 * match.
 */
private boolean m_bShowTime = false;
/**
 * The last Calendar passed to setDate. showDateDialog prefers it over the parsed text, and neither
 * typing nor clearDate resets it.
 */
private Calendar inputDate;

/**
 * Range bounds shared with the calendar dialog and with keystroke validation. Either may be null
 * to leave that side open, and both are stored by reference.
 */
private Calendar m_DisabledBeforeCal = null;
private Calendar m_DisabledAfterCal = null;

private boolean m_bEditable = true;
/**
 * When true, keyReleased checks each parseable date against the range bounds.
 */
private boolean m_bKeyStrokeValidation = false;
/**
 * Set by keyPressed and cleared on focus gain, so a key release is forwarded only if its press
 * also arrived here after focus came in.
 */
private boolean m_bKeyPressedEventFromHere = false;

/**
 * Length of date-only text. Longer text is treated as carrying a time in formattedDateMatches and
 * compareDateStrings.
 */
public static final int DATE_LENGTH = 10;

/**
 * Shared source of localized labels, day and month names, and dialog messages.
 */
public static milstring m_String = milstring.getInstance();

/**
 * Server-date cache used by getDateFromServer: the local time of the last successful fetch, and
 * the date it returned. All instances share these public static fields.
 */
public static Calendar lastServerCheckInLocalCalendar = null;
public static Calendar lastServerCalendar = null;
public static int secondsToRefreshDate = 60;


/**
 * The first get builds one DateParser, and every later get returns that same instance.
 */
private static final Supplier<DateParser> defaultDateParserSupplier = Suppliers.memoize(new Supplier<DateParser>() {
   @Override
   public DateParser get() {
       return new DateParser();
   }
});

/**
 * Current parser source. It starts as the shared default and is swapped by supplyDateParserUsing.
 */
private static Supplier<DateParser> dateParserSupplier = defaultDateParserSupplier;

/**
 * Passing null restores the default memoized parser here. The argument, null included, is also
 * handed unchanged to cdatefield so the inner field's parsing follows the same source.
 */
@VisibleForTesting
public static void supplyDateParserUsing(Supplier<DateParser> s) {
    dateParserSupplier = s != null ? s : defaultDateParserSupplier;
    cdatefield.supplyDateParserUsing(s);
}

/**************************************************************************************
	Constructor
**************************************************************************************/
public datefield()
{
	// No time choice and no reuse option.
	this(false, false);
}

public datefield(boolean asktime, boolean askreuse)
{
	// The dialog title comes from the localized "Select Date" string.
	this(m_String.getString("Select Date"), asktime, askreuse);
}

public datefield(String title, boolean asktime, boolean askreuse)
{
	// Date text goes in the centre and the optional time choice goes south.
	setLayout(new java.awt.BorderLayout());

	dateField = new cdatefield();
	dateField.setText(null);
	dateField.addChangeListener(this);
	dateField.addFocusListener(this);
	// The caret is created with insert mode off before being installed on the field.
	iiitextfield.overwritecaret ovrwrtCaret = new iiitextfield.overwritecaret();
	ovrwrtCaret.setInsertMode(false);
	dateField.setCaret(ovrwrtCaret);
	m_sDialogTitle = title;
	m_bReuseDisplayOption = askreuse;
	m_bTimeDisplayOption = asktime;
	
	// Opens the dialog on a multi-click while editable, then re-dispatches the press to this panel
	// so mouse listeners on the panel see clicks on the field. A disabled field returns before
	// either step.
	dateField.addMouseListener(new java.awt.event.MouseAdapter() 
		{ 
		public void mousePressed(MouseEvent e) 
		{
			if (!dateField.isEnabled())
			{
				return;	// do not pop up the dialog if disabled.
			}
			
			int clickcnt = e.getClickCount();
			if (clickcnt > 1 && m_bEditable)
			{
				showDateDialog();
			}
			datefield.this.dispatchEvent(e);
		}
		});
	// Key events from the field feed keyPressed/keyReleased below, which decide what to forward to
	// this panel's own key listeners.
	dateField.addKeyListener(this);
	add(dateField, BorderLayout.CENTER);

	// Builds 24 hours × 6 slots = 144 entries in order, so index/6 gives the hour and index%6*10
	// gives the minute. Hours below 10 get a leading space, as in " 9:30".
	if(asktime)	//If we want to add a Choice to set the time
	{

		timeField = new Choice();
	
		for(int i = 0; i < 24;i++)
        	{
			for(int j = 0; j < 60; j+=10)
			{
				if(j == 0) 
				{
		    			// The zero minute is spelled "00", because appending the int 0 would give
		    			// "13:0" instead of "13:00".
		    			timeField.add((i < 10 ? " " : "") + new Integer(i) + ":" + ( "00"));
				}
				else
				{
		    			timeField.add((i < 10 ? " " : "") + new Integer(i) + ":" + (j));
				}

			}
		}

		add(timeField,BorderLayout.SOUTH);
	}
	// Registers for the field's actions so a "show_calendar" command reaches actionPerformed.
	dateField.addActionListener(this);
}

/**
 * Resolved on every call, so a supplier swapped in by supplyDateParserUsing takes effect at once.
 */
private static DateParser dateParser() {
	return dateParserSupplier.get();
}

public JPanel asComponent() {
	return this;
}
public JComponent asComponentToFocus() {
	return getCDateField();
}
/**
 * True only when c is the inner field. c must be non-null because equals is called on it.
 */
public boolean hasFocus(Component c) {
	return c.equals(getCDateField());
}
/*************************************************************************************
	Sets the key stroke validation for this date field.
*************************************************************************************/

public void setKeyStrokeValidation(boolean keyStrokeVal)
{
	m_bKeyStrokeValidation = keyStrokeVal;
}

public void setHorizontalAlignment (int alignment)
{
	dateField.setHorizontalAlignment(alignment);
}

public void setManagingFocus(boolean b) {
	dateField.setManagingFocus(b);
}

public void setEnabledToolTipActions(boolean b) {
	dateField.setEnabledToolTipActions(b);
}

/**************************************************************************
	Sets the border on this date field
**************************************************************************/
public void setBorder(javax.swing.border.Border b) {
	if (dateField != null) {
		dateField.setBorder(b);
	}
}

public static String getBlankDate(){	///return the parser's blank date
	return dateParser().getBlankDate();
}

public void setDialogTitle(String title)
{
	m_sDialogTitle = title;
}

public String getDialogTitle()
{
	return m_sDialogTitle;
}

public void setShowTime(boolean b)
{
	m_bShowTime = b;
	// Uses 20 columns with time and 10 without. The current text is not reformatted; the flag
	// applies at the next setDate.
	dateField.setColumns(b ? 20 : 10);
}

public void setDateRange(Calendar disabledBefore, Calendar disabledAfter)
{
	m_DisabledBeforeCal = disabledBefore;
	m_DisabledAfterCal = disabledAfter;
}

/**
 * The start of the allowed range: dates before it are disabled. Null when there is none.
 */
public Calendar getAfterDate()
{
	return m_DisabledBeforeCal;
}

/**
 * The end of the allowed range: dates after it are disabled. Null when there is none.
 */
public Calendar getBeforeDate()
{
	return m_DisabledAfterCal;
}

/**
 * The entered date as a LocalDate; empty when the text holds no valid date.
 */
public java.util.Optional<java.time.LocalDate> getLocalDate()
{
	// Parses the current text through getDate, shifts Calendar's zero-based month up by one (MONTH
	// 0 becomes January = 1), and drops any time of day.
	Calendar cal = getDate();
	if (cal == null)
		return java.util.Optional.empty();
	return java.util.Optional.of(java.time.LocalDate.of(cal.get(Calendar.YEAR),
		cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
}

public void setLocalDate(java.time.LocalDate date)
{
	// Builds a midnight GregorianCalendar in the default time zone, taking the month down by one.
	// A null date throws.
	setDate(new java.util.GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth()));
}

public boolean getShowTime()
{
	return m_bShowTime;
}

public void setDate(java.util.Calendar date)
{
	// Formats with or without time according to m_bShowTime. A null date yields the parser's
	// blank-date text.
	inputDate = date;
	dateField.setDate(format(date, m_bShowTime));
}

public void clearDate()	//Set date to null
{
	// Only the text is cleared; inputDate keeps its last value.
	dateField.clearDate();
}

public void setDocument(Document doc)
{
	dateField.setDocument(doc);
}

public Document getDocument()
{
	return dateField.getDocument();
}
/**
 * The listener gets a null event on every insert, remove or attribute change. It is attached to
 * the document current at call time, so a later setDocument leaves it on the old document.
 */
public void addDateChangedActionListener(final ActionListener listener)
{
	getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
		{
			public void removeUpdate(javax.swing.event.DocumentEvent e)
			{
				listener.actionPerformed(null);
			}

			public void insertUpdate(javax.swing.event.DocumentEvent e)
			{
				listener.actionPerformed(null);
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e)
			{
				listener.actionPerformed(null);
			}
		});
}

/**
 * Goes through this class's addKeyListener, so the listener is in listenerList and is reached by
 * fireKeyEvent for releases on the inner field. Enter fires it with a null event.
 */
public void addDateEnteredActionListener(final ActionListener listener)
{
	addKeyListener(new KeyListener() 
		{
			public void keyPressed(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent e){
				int nKeyCode = e.getKeyCode();
				if (nKeyCode == KeyEvent.VK_ENTER)
				{
					// assume this means that the date is entered.
					listener.actionPerformed(null);
				}
			}

			public void keyTyped(KeyEvent e)
			{
			}
		});
}

/**
 * Text that fails to parse yields null instead of an exception, so partly typed dates read as no
 * date.
 */
public Calendar getDate()
{
	String sDate = (getCDateField()).getText();
	java.util.Calendar cal = null;
	try
	{
		cal = parse(sDate);
	}
	catch(ParseException pe)
	{
		cal = null;
	}
	return cal;
}

/**
 * Compares strings, not calendars, so a match depends on the text equalling exactly what format
 * produces. Returns false when the date or the field text is null.
 */
public boolean formattedDateMatches(Calendar dateToMatch)
{
	if (dateToMatch != null && dateField != null && dateField.getText() != null)
	{
		String formattedDateInField = dateField.getText();
		boolean includesTime = false;
		// Field text longer than DATE_LENGTH characters is compared against a formatting that
		// includes the time.
		if (formattedDateInField.length() > DATE_LENGTH)
		{
			includesTime = true;
		}

		String formattedDateToMatch = datefield.format(dateToMatch, includesTime);

		return formattedDateInField.equals(formattedDateToMatch);
	}
	else
	{
		return false;
	}
}

/**
 * Season strings, as judged by the parser, are returned untouched. Anything else is parsed and
 * rewritten as a MilDenseTimestamp string; when parsing fails, a null Calendar is handed to
 * MilDenseTimestamp.
 */
public String getText()
{
	String s = dateField.getText();
	java.util.Calendar cal = null;
	// If there are alphabets, then it doesn't try parsing
	if (dateParser().isSeasonString(s))
		return s;
	try{
		cal = parse(s);
	}catch(ParseException pe)
	{
		cal = null;
	}
	return (new MilDenseTimestamp(cal)).toString();
}

/**
 * true returns the raw field text; false returns the timestamp form. A season string is returned
 * as-is either way.
 */
public String getText(boolean bStringForm)
{
	String s = getText();		//milDense
	if (dateParser().isSeasonString(s))
		return s;		
	if(bStringForm)
	{
		return dateField.getText();
	}
	else
	{
		return getText();
	}
}

public void setColumns(int columns)
{
	dateField.setColumns(columns);
}

/*****************************************************************************
	Sets the text of the date field.
*****************************************************************************/
public void setText(String sDate)
{
	java.util.Calendar cal = null;
	try
	{
		cal = parse(sDate);
	}
	catch(ParseException pe)
	{
		cal = null;
		milmsgbox m = new milmsgbox("Error Processing Invoice", milmsgbox.WARNING_DIALOG);
		m.addMessage("Error parsing date: '" + sDate + "'.\nReason: " + pe.getLocalizedMessage() + "\nYou can fill in the invoice date on the next page.");
		m.showDialog(this);
	}
	setDate(cal);
}

public Component getComponent()
{
	return this;
}

public cdatefield getCDateField()
{
	return dateField;
}

/**
 * Exact text comparison with the parser's blank-date string.
 */
public boolean isDateBlank()
{
	return dateField.getText().equals(getBlankDate());
}

/**
 * Only the inner field is enabled or disabled; the panel and the time choice keep their state.
 */
public void setEnabled(boolean bEnable)
{
	dateField.setEnabled(bEnable);
}

/**
 * m_bEditable also gates the double-click dialog. The background is copied from the parent only if
 * a parent exists at the moment of the call.
 */
public void setEditable(boolean bEditable)
{
	m_bEditable = bEditable;
	dateField.setEditable(bEditable);
	dateField.setEnabledToolTipActions(bEditable);
	if (!bEditable && getParent() != null)
	{
		dateField.setBackground(getParent().getBackground());
	}
}

public boolean isEditable()
{
	return m_bEditable;
}

/**
 * Selects the whole-hour slot: 13 gives index 78, which is "13:00". Out-of-range hours, or no time
 * choice, change nothing.
 */
public void setTime(int time)
{
	if(timeField != null && time >= 00 && time < 24 )
	{
		timeField.select(time * 6);
	}
}

/**
 * Rounds the minute to the nearest ten, with remainders 1–4 going down and 5–9 going up. 14:37
 * gives 40 and index 14*6+4 = 88 ("14:40"). 23:55 rounds to 60 and index 144, which is clamped to
 * the last entry, "23:50".
 */
public void setTime(int hour, int minute){

	String h = String.valueOf(hour);
	String m = String.valueOf(minute);
	int leftover = 0;
	if(timeField != null && hour >= 00 && hour < 24  && minute >= 00 && minute < 60)
	{
		leftover = minute % 10;
		
		if(leftover >0 && leftover <5){
			
			m = String.valueOf(minute-leftover);
   		}else if(leftover >=5){
			
	  		m = String.valueOf(minute+(10-leftover));
   		}

		int index = hour * 6 + Integer.parseInt(m) / 10;
		timeField.select(Math.min(index, timeField.getItemCount() - 1));
	}
}

/**
 * Returns the selected slot text, such as " 9:30", or null when there is no time choice.
 */
public String getTime()
{
	if(timeField != null)
	{
		return timeField.getSelectedItem();
	}
	else
	{
		return null;
	}
}

/**
 * Expects a space before the hour, a colon after it, and a two-character AM/PM marker at the end.
 * A marker starting with 'P' and an hour below 12 add 12 to the hour, and a one-digit hour is
 * padded with 0; then every non-digit is dropped. "D 3:45 PM" gives D's digits followed by "1545",
 * and "D 9:05 AM" gives D's digits followed by "0905".
 */
public static String stringToMilDenseTime(String s)
{
	int HOUR_START = s.indexOf(" ");
	int HOUR_END = s.indexOf(":");
	if (HOUR_START < HOUR_END)
	{
		String hour = s.substring(HOUR_START+1,HOUR_END);
		
		String am_pm = s.substring(s.length()-2,s.length());
		if(am_pm.charAt(0) == 'P')
		{
			if(Integer.parseInt(hour) < 12) {
				int hourPM = Integer.parseInt(hour)+12;
				hour = String.valueOf(hourPM);

				StringBuffer sbuf = new StringBuffer(s);
				sbuf.delete(HOUR_START+1,HOUR_END);
				sbuf.insert(HOUR_START+1,hour);
				s = sbuf.toString();
			}
		}
		

		if(hour.length() == 1) {
			StringBuffer sbuf = new StringBuffer(s);
			sbuf.insert(HOUR_START+1,0);
			s = sbuf.toString();
		}
		
	}

	int length = s.length();
	StringBuffer newDate = new StringBuffer();
	for (int i = 0; i < length; i++)
	{
		if (Character.isDigit(s.charAt(i)))
			newDate.append(s.charAt(i));
	}
	return newDate.toString();
}

public static String calendarToMilDenseTime(java.util.Calendar cal)
{
	return (new MilDenseTimestamp(cal)).toString();
}

public static java.util.Calendar milDenseTimeToCalendar(String dtime)
{
	return (new MilDenseTimestamp(dtime)).toCalendar();
}

/**************************************************************************************************
	Returns the server date, cached for secondsToRefreshDate seconds.
**************************************************************************************************/

public static java.util.Calendar getDateFromServer()
{
	// Asks the server only when the cache is empty or more than secondsToRefreshDate*1000 ms old.
	// A null reply leaves the check time unchanged, so the next call retries. Falls back to the
	// last cached value, even a stale one, and then to the local calendar. Clones are returned so
	// callers cannot change the cache.
	java.util.Calendar currentLocalCalendar = new GregorianCalendar();
	if (lastServerCheckInLocalCalendar == null || lastServerCalendar == null ||
		((currentLocalCalendar.getTime()).getTime() - (lastServerCheckInLocalCalendar.getTime()).getTime()) >
		(secondsToRefreshDate * 1000))
	{
		String sDate = milstdprotocol.getTodaysDate(milstdprotocol.PartOfDate.DATE);
		if (sDate != null)
		{
			lastServerCheckInLocalCalendar = currentLocalCalendar;
			lastServerCalendar = milDenseTimeToCalendar(sDate);
			return (Calendar)lastServerCalendar.clone();
		}
	}
	if (lastServerCalendar != null)
	{
		return (Calendar)lastServerCalendar.clone();
	}
	return Calendar.getInstance();
}

/**
 * -1 stands for both a missing reply and a reply that is not an integer.
 */
public static int getTimestampFromServer()
{
	String timestamp = milstdprotocol.getTodaysDate(milstdprotocol.PartOfDate.TIMESTAMP);
	if (timestamp == null)
	{
		return -1;
	}
	try
	{
		return Integer.parseInt(timestamp);
	}
	catch(NumberFormatException e)
	{
		return -1;
	}
}

/**
 * Static form of getDate: parse failures give null.
 */
public static Calendar fmtStringToCalendar(String s)
{
	Calendar c = null;
	try
	{
		c = parse(s);
	}
	catch(ParseException pe)
	{
		c = null;
	}
	return c;
}

public static String calendarToFmtString(Calendar calDay)
{
	return dateParser().format(calDay);
}

public static String calendarToFmtString(Calendar calDay, boolean omitYear)
{
	return dateParser().format(calDay, omitYear);
}

/**
 * Slot i (0–2) is filled by the field whose letter sits at index i of getDateFormat(); a format
 * beginning "dmy" puts the day first. Numbers below 10 get a leading '0', and month names skip
 * padding through continue. A separator space is always appended first, so the result starts with
 * a space when no day name is requested.
 */
public static String calendarToFmtString(Calendar calDay, boolean bDayOfWeekString, boolean bMonthString)
{
	if (calDay == null)
	{
		return dateParser().getBlankDate();
	}

	String dateFmt = dateParser().getDateFormat();
	char cDateSeparator = ' ';
	StringBuffer sDate = new StringBuffer();
	int nVal = 0;

	int indexMo = dateFmt.indexOf('m');
	int indexDy = dateFmt.indexOf('d');
	int indexYr = dateFmt.indexOf('y');

	if (bDayOfWeekString)	//if want to show the day of the week
		sDate.append(getDayString(calDay));
	sDate.append(cDateSeparator);

	for (int i = 0; i < 3; i++)
	{
		if (i > 0)
		{
			sDate.append(cDateSeparator);
		}
		if (i == indexMo)
		{
			if (bMonthString)
			{
				sDate.append(getMonthString(calDay));
				continue;
			}
			else
			{
				nVal = calDay.get(Calendar.MONTH) + 1;
			}
		}
		else if(i == indexDy)
		{
			nVal = calDay.get(Calendar.DAY_OF_MONTH);
		}
		else if(i == indexYr)
		{
			nVal = calDay.get(Calendar.YEAR);
		}
		if (nVal < 10)
		{
			sDate.append('0');
		}
		sDate.append(Integer.toString(nVal));
	}
	return sDate.toString();
}

/**
 * Reads the first three format characters as field order and writes the long month name and the
 * unpadded day and year, each followed by a space. A null date gives "".
 */
public static String getDateLabel(Calendar dt) // returns a label in the current local format
{
	   String labl = "";
	   int i;
	   if (dt != null)
	   {
		   for (i = 0; i < 3; i++)
		   {
			   switch (dateParser().getDateFormat().charAt(i))
			   {
				   case 'm':
					   labl += getLongMonth(dt.get(Calendar.MONTH));
					   break;
				   case 'd':
					   labl += dt.get(Calendar.DAY_OF_MONTH);
					   break;
				   case 'y':
					   labl += dt.get(Calendar.YEAR);
					   break;
			   }
			   labl += " ";
		   }
	   }
	   return labl;
}

/**
 * The day slot still adds its space, so with order "mdy" the result is "<month>  <year> " with two
 * spaces in the middle.
 */
public static String getMonthLabel(Calendar dt) // returns labl in the local format
{
	   String labl = "";
	   int i;
	   if (dt != null)
	   {
		   for (i = 0; i < 3; i++)
		   {
			   switch (dateParser().getDateFormat().charAt(i))
			   {
				   case 'm':
					   labl += getLongMonth(dt.get(Calendar.MONTH));
					   break;
				   case 'y':
					   labl += dt.get(Calendar.YEAR);
					   break;
			   }
			   labl += " ";
		   }
	   }
	   return labl;
}

private static String getDayString(Calendar calDay)
{
	switch (calDay.get(Calendar.DAY_OF_WEEK))
	{
		case Calendar.SUNDAY:	return m_String.getString("Sun");
		case Calendar.MONDAY:	return m_String.getString("Mon");
		case Calendar.TUESDAY: 	return m_String.getString("Tue");
		case Calendar.WEDNESDAY: return m_String.getString("Wed");
		case Calendar.THURSDAY: return m_String.getString("Thurs");
		case Calendar.FRIDAY:	return m_String.getString("Fri");
		case Calendar.SATURDAY: return m_String.getString("Sat");
	}
	return " ";
}

private static String getMonthString(Calendar calDay)
{
	switch (calDay.get(Calendar.MONTH))
	{
		case Calendar.JANUARY : return m_String.getString("Jan");
		case Calendar.FEBRUARY: return m_String.getString("Feb");
		case Calendar.MARCH	: return m_String.getString("Mar");
		case Calendar.APRIL	: return m_String.getString("Apr");
		case Calendar.MAY	: return m_String.getString("May");
		case Calendar.JUNE : return m_String.getString("Jun");
		case Calendar.JULY: return m_String.getString("Jul");
		case Calendar.AUGUST: return m_String.getString("Aug");
		case Calendar.SEPTEMBER: return m_String.getString("Sep");
		case Calendar.OCTOBER: return m_String.getString("Oct");
		case Calendar.NOVEMBER: return m_String.getString("Nov");
		case Calendar.DECEMBER: return m_String.getString("Dec");
	}
	return " ";
}

/**
 * Any value outside 0–11 gets the localized "Month".
 */
private static String getLongMonth(int month) // month is zero-relative
{
	switch (month)
	{
		case 0: 				return m_String.getString("January");
		case 1: 				return m_String.getString("February");
		case 2: 				return m_String.getString("March");
		case 3: 				return m_String.getString("April");
		case 4: 				return m_String.getString("May");
		case 5: 				return m_String.getString("June");
		case 6: 				return m_String.getString("July");
		case 7: 				return m_String.getString("August");
		case 8: 				return m_String.getString("September");
		case 9: 				return m_String.getString("October");
		case 10: 				return m_String.getString("November");
		case 11: 				return m_String.getString("December");
		default: 				return m_String.getString("Month");
	}
}

/**
 * Compares numerically, so "09" sorts before "10". Non-numeric text throws NumberFormatException,
 * which compareDateStrings does not catch.
 */
private static int compareStringInteger (String strA, String strB) throws NumberFormatException
{
	Integer intA = Integer.parseInt(strA);
	Integer intB = Integer.parseInt(strB);
	return intA.compareTo(intB);
}

/**
 * Equal strings give 0. If either string is shorter than DATE_LENGTH, a plain lexicographic
 * compare is used. Otherwise year, month and day are compared numerically at the parser's
 * positions. The time is compared only when both strings are longer, so a date-only string and a
 * date-time string on the same day compare equal.
 */
public static int compareDateStrings(String dateA, String dateB)
{
	if (dateA != null && dateB != null && dateA.equals(dateB))
		return 0;

	if(dateA.length() < DATE_LENGTH || dateB.length() < DATE_LENGTH )
		return(dateA.compareTo(dateB));

	int YEAR_START = dateParser().getStartingPositionOfYear();
	int result = compareStringInteger(dateA.substring(YEAR_START, YEAR_START + 4), dateB.substring(YEAR_START, YEAR_START + 4));
	if ( result != 0)
		return result;

	int MONTH_START = dateParser().getStartingPositionOfMonth();

	result = compareStringInteger(dateA.substring(MONTH_START, MONTH_START + 2), dateB.substring(MONTH_START, MONTH_START + 2));
	if ( result != 0)
		return result;

	int DAY_START = dateParser().getStartingPositionOfDay();

	result = compareStringInteger(dateA.substring(DAY_START, DAY_START + 2), dateB.substring(DAY_START, DAY_START + 2));
	if ( result != 0)
		return result;

	if(dateA.length() > DATE_LENGTH && dateB.length() > DATE_LENGTH )
	{
		// The hour starts just past the 10-character date and one separator.
		int HR_START = 11;
		int MIN1_START = dateA.indexOf(":")+1;
		int MIN2_START = dateB.indexOf(":")+1;

		if(MIN1_START >= 1 && MIN2_START >= 1)
		{
			// Compares the text after the two minute digits first, so " am" sorts before " pm"
			// before hours are looked at.
			result = dateA.substring(MIN1_START+2).compareTo(dateB.substring(MIN2_START+2)); //"am" : "pm"

			if(result !=0 )
				return result;

			result = compareStringInteger(dateA.substring(HR_START, MIN1_START - 1),
								dateB.substring(HR_START, MIN2_START - 1));
			if ( result != 0)
				return result;

			result = compareStringInteger(dateA.substring(MIN1_START, MIN1_START + 2),
								dateB.substring(MIN2_START, MIN2_START + 2));
			if ( result != 0)
				return result;
		}

	}

	return result;
}

/**
 * Both calendars are compared through their formatted text, so only the fields that format writes
 * take part.
 */
public static int compareCalendars(Calendar cal1, Calendar cal2)
{
	String date1 = calendarToFmtString(cal1);
	String date2 = calendarToFmtString(cal2);
	return compareDateStrings(date1, date2);
}

public boolean isReuseDisplayOptionSet()
{
	return m_bReuseDisplayOption;
}

public boolean isTimeDisplayOptionSet()
{
	return m_bTimeDisplayOption;
}

/**
 * Only "show_calendar" from the inner field is acted on; every other action is ignored here.
 */
public void actionPerformed(ActionEvent e)
{
	Object source = e.getSource();
	if (source == dateField && e.getActionCommand().equals("show_calendar"))
	{
		showDateDialog();
	}
}

/**
 * The listener is added to the inner field, so its events carry the cdatefield as source, not this
 * panel.
 */
public void addActionListener(ActionListener listener)
{
	if (dateField != null)
	{
		dateField.addActionListener(listener);
	}
}
public void removeActionListener(ActionListener listener)
{
	if (dateField != null)
	{
		dateField.removeActionListener(listener);
	}
}

public boolean hasFocus()
{
	return dateField.hasFocus();
}
public void requestFocus()
{
	dateField.requestFocus();
	return;
}

/**
 * Added to the inner field directly, so these listeners get the field's own focus events, not the
 * re-fired ones.
 */
public void addFocusListener(FocusListener listener)
{
	if (dateField != null)
	{
		dateField.addFocusListener(listener);
	}
}
public void removeFocusListener(FocusListener listener)
{
	if (dateField != null)
	{
		dateField.removeFocusListener(listener);
	}
}

/**
 * Clearing the flag drops any key release whose press happened before focus arrived. The event is
 * then re-fired with this panel as source.
 */
public void focusGained(FocusEvent e)
{
	// reset at focus gain
	m_bKeyPressedEventFromHere = false;

	// re-fire
	fireFocusGained();
}
public void focusLost(FocusEvent e)
{
	// re-fire
	fireFocusLost();
}

/**
 * listenerList holds class/listener pairs, so stepping down from length-2 by 2 visits the
 * last-added listener first. With [A.class, a, B.class, b], i runs 2 then 0.
 */
public void fireFocusGained()
{
	Object[] listeners = listenerList.getListenerList();
	FocusListener fListener = null;
	FocusEvent e = new FocusEvent(this, FocusEvent.FOCUS_GAINED);
	for(int i = listeners.length-2; i>=0; i-=2)
	{
		if(listeners[i] == FocusListener.class)
		{
			fListener = (FocusListener)listeners[i+1];
			fListener.focusGained(e);
		}
	}
}

public void fireFocusLost()
{
	Object[] listeners = listenerList.getListenerList();
	FocusListener fListener = null;
	FocusEvent e = new FocusEvent(this, FocusEvent.FOCUS_LOST);
	for(int i = listeners.length-2; i>=0; i-=2)
	{
		if(listeners[i] == FocusListener.class)
		{
			fListener = (FocusListener)listeners[i+1];
			fListener.focusLost(e);
		}
	}
}


public void keyTyped(java.awt.event.KeyEvent e) {
	// does nothing
}

/**
 * Ignores releases not preceded by a press here. With validation on and a parseable date, it
 * compares year, month and day (time ignored) against the bounds; a date equal to a bound is
 * allowed. The lower bound is checked first, and only one warning, naming that bound, is shown
 * before the text is cleared. The release is forwarded afterwards in every case.
 */
public void keyReleased(KeyEvent e)
{
	if (!m_bKeyPressedEventFromHere)
	{
		return;
	}

	if(m_bKeyStrokeValidation)
	{
		Calendar dateTyped = getDate();

		if (dateTyped != null)
		{
			int dateTypedYr = dateTyped.get(Calendar.YEAR);
			int dateTypedMo = dateTyped.get(Calendar.MONTH);
			int dateTypedDy = dateTyped.get(Calendar.DATE);
			if(m_DisabledBeforeCal != null) //If there is a before date (for caution, if both are null)
			{
				int dbYr = m_DisabledBeforeCal.get(Calendar.YEAR);
				int dbMo = m_DisabledBeforeCal.get(Calendar.MONTH);
				int dbDy = m_DisabledBeforeCal.get(Calendar.DATE);
				if(m_DisabledAfterCal != null) 	//If there is a after date
				{
					int daYr = m_DisabledAfterCal.get(Calendar.YEAR);
					int daMo = m_DisabledAfterCal.get(Calendar.MONTH);
					int daDy = m_DisabledAfterCal.get(Calendar.DATE);
					//If before-date value < typed date < after-date value then valid date
					if(
						dateTypedYr < dbYr ||
						(dateTypedYr == dbYr && dateTypedMo < dbMo) ||
						(dateTypedYr == dbYr && dateTypedMo == dbMo && dateTypedDy < dbDy))
					{
						milmsgbox errorBox = new milmsgbox(milmsgbox.WARNING_DIALOG);
						errorBox.addMessage(m_String.format("This is not a valid date.  " +
												"Please choose a date later than %0",
												format(m_DisabledBeforeCal)));
						errorBox.showDialog(this);
						clearDate();
					}
					else if(
						dateTypedYr > daYr ||
						(dateTypedYr == daYr && dateTypedMo > daMo) ||
						(dateTypedYr == daYr && dateTypedMo == daMo && dateTypedDy > daDy))
					{
						milmsgbox errorBox = new milmsgbox(milmsgbox.WARNING_DIALOG);
						errorBox.addMessage(m_String.format("This is not a valid date.  " +
												"Please choose a date earlier than %0",
												format(m_DisabledAfterCal)));
						errorBox.showDialog(this);
						clearDate();
					}
				}
				else					//Only before date exist
				{
					if( 	//If before-date value < typed date then valid date
						dateTypedYr < dbYr ||
						(dateTypedYr == dbYr && dateTypedMo < dbMo) ||
						(dateTypedYr == dbYr && dateTypedMo == dbMo && dateTypedDy < dbDy))
					{
						milmsgbox errorBox = new milmsgbox(milmsgbox.WARNING_DIALOG);
						errorBox.addMessage(m_String.format("This is not a valid date.  " +
												"Please choose a date later than %0",
												format(m_DisabledBeforeCal)));
						errorBox.showDialog(this);
						clearDate();
					}
				}
			}
			else if(m_DisabledAfterCal != null)
			{
				int daYr = m_DisabledAfterCal.get(Calendar.YEAR);
				int daMo = m_DisabledAfterCal.get(Calendar.MONTH);
				int daDy = m_DisabledAfterCal.get(Calendar.DATE);
				if( 	//if after-date value > typed date then valid date
					dateTypedYr > daYr ||
					(dateTypedYr == daYr && dateTypedMo > daMo) ||
					(dateTypedYr == daYr && dateTypedMo == daMo && dateTypedDy > daDy))
				{
					milmsgbox errorBox = new milmsgbox(milmsgbox.WARNING_DIALOG);
					errorBox.addMessage(m_String.format("This is not a valid date.  " +
											"Please choose a date earlier than %0",
											format(m_DisabledAfterCal)));
					errorBox.showDialog(this);
					clearDate();
				}
			}
		}
	}
	// fire through
	fireKeyEvent(e);
}

/**
 * Presses are not forwarded; fireKeyEvent supplies a synthetic press for Enter only.
 */
public void keyPressed(KeyEvent e) {
	m_bKeyPressedEventFromHere = true;
}

/**
 * Each KeyListener in listenerList, last added first, gets keyReleased. For Enter it also gets
 * keyPressed, after the release. keyTyped is never forwarded.
 */
public void fireKeyEvent(KeyEvent e)
{
	KeyListener kl = null;
	Object[] listeners = listenerList.getListenerList();
	for(int i = listeners.length-2; i>=0; i-=2)
	{
		if(listeners[i] == KeyListener.class)
		{
			kl = (KeyListener)listeners[i+1];
			// do all events!
			kl.keyReleased(e);
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				kl.keyPressed(e);
			}
		}
	}
}

/**
 * Registers both with the component, for events on the panel itself, and in listenerList, so
 * fireKeyEvent forwards inner-field releases. Removal undoes both.
 */
public void addKeyListener(KeyListener listener)
{
	super.addKeyListener(listener);
	listenerList.add(KeyListener.class, listener);
}

public void removeKeyListener(KeyListener listener)
{
	super.removeKeyListener(listener);
	listenerList.remove(KeyListener.class, listener);
}

/**
 * Re-fires the inner field's change with this panel as source.
 */
public void stateChanged(ChangeEvent e) {
	fireChange();
}
public void addChangeListener(ChangeListener l) {
	listenerList.add(ChangeListener.class, l);
}
public void removeChangeListener(ChangeListener l) {
	listenerList.remove(ChangeListener.class, l);
}

public void fireChange() {

	Object[] listeners = listenerList.getListenerList();
	ChangeListener cListener = null;
	ChangeEvent e = new ChangeEvent(this);
	for(int i = listeners.length - 2; i>=0; i-=2)
	{
		if(listeners[i] == ChangeListener.class)
		{
			cListener = (ChangeListener)listeners[i+1];
			cListener.stateChanged(e);
		}
	}
}

/**
 * Holds the field's original Enter binding, saved on the first disable and restored on enable.
 * Enabling before any disable changes nothing.
 */
private Action enterKeyAction = null;
public void setEnterKeyFiringEnabled(boolean enable) {
	if (dateField != null) {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		Keymap map = dateField.getKeymap();
		if (! enable) {
			// Saving only when empty keeps the original action across repeated disables.
			if (enterKeyAction == null)
				enterKeyAction = map.getAction(enter);
			map.removeKeyStrokeBinding(enter);
		}else {
			if (enterKeyAction != null)
				map.addActionForKeyStroke(enter, enterKeyAction);
		}
	}
}

/**
 * Detaches only the key and change links to the inner field. Its focus, action and mouse listeners
 * stay attached.
 */
public void prepareForGc() {
	dateField.removeKeyListener(this);
	dateField.removeChangeListener(this);
}

/*************************************************************************************
	Shows the calendar dialog.
*************************************************************************************/
public void showDateDialog()
{
	// Passes the range bounds to the dialog and preselects the hour from the time slot (index 88
	// gives 14). The date comes from inputDate, or from the parsed text if that is null. The
	// dialog is parented to the top-level ancestor when there is one. Only a Calendar result
	// updates the date, and the time slot is then set with rounding; any other result leaves the
	// field untouched.
	mildatedialog dateDialog = new mildatedialog(m_sDialogTitle, m_DisabledBeforeCal, m_DisabledAfterCal);

	if (m_bReuseDisplayOption)
	{
		dateDialog.enableCheckBox(null);
	}
	if(timeField != null)
	{
		dateDialog.setHourSelected(timeField.getSelectedIndex() / 6);
	}
	Calendar cal;
	if (inputDate != null)
	{
		dateDialog.setDateSelected(inputDate);
	}
	else if ((cal = getDate()) != null)
	{
		dateDialog.setDateSelected(cal);
	}
	Container c = this.getTopLevelAncestor();
	Object value = dateDialog.showDialog((c != null) ? c : this);
	if(value instanceof Calendar)
	{
		setDate((Calendar)value);
		if(timeField != null)
			setTime(((Calendar)value).get(Calendar.HOUR_OF_DAY), ((Calendar)value).get(Calendar.MINUTE));
	}
}

public static boolean isMilDenseTime(String s) {
    return MilDenseTimestamp.isValid(s);
}

/**
 * Goes from timestamp string to Calendar, then to display text.
 */
public static String format(String sDate, boolean bShowTime) {
	Calendar cal = milDenseTimeToCalendar(sDate);
	return format(cal, bShowTime);
}
public static String format(Calendar cal) {
	return format(cal, false);
}


public static String formatDisplay(String sDate, boolean bShowTime) {
	Calendar cal = milDenseTimeToCalendar(sDate);
	return formatDisplay(cal, bShowTime);
}
/**
 * Null gives the parser's display blank (getBlankDateDisp), unlike format, which uses
 * getBlankDate.
 */
public static String formatDisplay(Calendar cal, boolean bShowTime) {
	if(cal == null) {
		return dateParser().getBlankDateDisp();
	}else{
		return format(cal, bShowTime);
	}
}

public static String format(Calendar cal, boolean bShowTime) {
	return format(cal, bShowTime, true);
}

/**
 * bShowDay false wins over bShowTime and gives month-only text.
 */
public static String format(Calendar cal, boolean bShowTime, boolean bShowDay) {
	if (cal == null) {
		// if date field is being cleared, show the blank date
		// This is not correct for places where we intend to show Time part for blank dates.
		return dateParser().getBlankDate();
	} else {
		if (!bShowDay) {		//if we dont want to show the day of the month.
			return dateParser().formatMonth(cal);
		}
		if (bShowTime) {
			return dateParser().formatDateTime(cal);
		} else {
			return dateParser().format(cal);
		}
	}
}

/**
 * ParseException propagates here; the instance helpers above turn it into null.
 */
public static Calendar parse(String s) throws ParseException {
    return dateParser().parse(s);
}

/**
 * Factory method; returns a web-skin date field or a datefield.
 */
public static AnyDatefield getInstance() {
    return getInstance(false);
}

/**
 * On the desktop path showTime is ignored and a date-only field with no time choice is returned.
 */
public static AnyDatefield getInstance(boolean showTime) {
    if (AppContext.isWebSkin()) {
        AnyDatefield ret = new SWdatefield(showTime ? 5 : 3);
        
        return ret;
    }
    
    return new datefield();
}

/**
 * useUserEditorFont matters only on the web-skin path.
 */
public static AnyDatefield getInstance(boolean showTime, boolean useUserEditorFont) {
    if (AppContext.isWebSkin()) {
        AnyDatefield ret = new SWdatefield(showTime ? 5 : 3, false, useUserEditorFont);
        
        return ret;
    }
    
    return new datefield();
}


/**
 * askreuse reaches only the desktop field; the web-skin field gets the title and the time choice.
 */
public static AnyDatefield getInstance(String title, boolean asktime, boolean askreuse) {
    if (AppContext.isWebSkin()) {
        AnyDatefield ret = new SWdatefield(asktime ? 5 : 3).setTitle(title);
        return ret;
    }
    
    return new datefield(title, asktime, askreuse);
}

public void setDisabledTextColor(java.awt.Color c) {
}

}
