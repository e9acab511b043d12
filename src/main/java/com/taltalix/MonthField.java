/*
 * Provides a Swing panel for entering a year and month, wrapping a cmonthfield text field, plus
 * static helpers that format, parse and compare month strings and fetch today's date from a
 * server. Each constructor reads DATEFMT and rewrites the shared static offsets and blank
 * templates that parse, format and compareDateStrings rely on, so those static methods see zero
 * offsets and null templates until one MonthField has been built. Text typed into the inner field
 * is parsed by parse into a Calendar on the first of the month. getText reduces that Calendar to a
 * dense year-month string. Key presses and change events from the inner field are re-fired, with
 * this panel as the panel source, to listeners kept in listenerList.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.Keymap;

public class MonthField extends iiipanel
				implements iiifld, ActionListener, ChangeListener, KeyListener, AnyDatefield {
	private cmonthfield monthField;
	/**
	 * The last Calendar given to setDate; showDateDialog preselects it ahead of whatever the field
	 * text parses to.
	 */
	private Calendar inputDate;
	/**
	 * This bound and the one below go to both the inner field and the month dialog, and either may
	 * be null.
	 */
	private Calendar m_DisabledBeforeCal;
	private Calendar m_DisabledAfterCal;
	/**
	 * Shared by all instances and rebuilt by every constructor; parse treats a match as no date,
	 * and format returns it for a null Calendar.
	 */
	private static String m_sBlankDate;
	/**
	 * The display blank has no century digits; formatDisplay returns it for a null Calendar.
	 */
	private static String m_sBlankDateDisp;
	private String m_sDialogTitle;
	/**
	 * Besides the field's own editability, this flag gates the double-click month dialog.
	 */
	private boolean m_bEditable = true;

	private static envvariables envvar = new envvariables();
	public static String DATEFMT = envvar.getDateFmt();
	public static String DELIMITER = envvar.getDelimeter();
	/**
	 * Index of the first 'y' and 'm' in DATEFMT, or -1 if absent; only their order is used to pick
	 * the offsets below.
	 */
	public static int YEAR_POSITION;
	public static int MONTH_POSITION;
	/**
	 * Character offsets of the year and month in full (four-digit year) and short (two-digit year)
	 * text, used by parse and compareDateStrings.
	 */
	public static int YEAR_START = 0;
	public static int MONTH_START = 0;
	public static int SHORT_YEAR_START = 0;
	public static int SHORT_MONTH_START = 0;
	public static int SEPARATOR = 0;
	/**
	 * A four-digit year, a one-character delimiter and a two-digit month make seven characters;
	 * compareDateStrings compares by offset only at or above this length.
	 */
	public static int DATE_LENGTH = 7;
	public static milstring m_String = milstring.getInstance();

	/**
	 * Cache for getDateFromServer: the local time of the last successful server query and the date
	 * it returned, reused for secondsToRefreshDate seconds.
	 */
	public static Calendar   lastServerCheckInLocalCalendar = null;
	public static Calendar   lastServerCalendar = null;
        public static int        secondsToRefreshDate = 60;

	public MonthField() {
		this(m_String.getString("Select Month"));
	}

	public MonthField(String title) {
		this(title, null, null);
	}

	public MonthField(Calendar disabledBefore,
						Calendar disabledAfter) {
		this(m_String.getString("Select Month"), disabledBefore, disabledAfter);
	}

	public MonthField(boolean displayBefore, boolean displayAfter) {
		this(m_String.getString("Select Month"), displayBefore, displayAfter);
	}

	public MonthField(String title,
						Calendar disabledBefore,
						Calendar disabledAfter) {
		this(title, disabledBefore, disabledAfter, false, false);
	}

	public MonthField(String title, boolean displayBefore, boolean displayAfter) {
		this(title, null, null, displayBefore, displayAfter);
	}

	public MonthField(Calendar disabledBefore,
						Calendar disabledAfter,
						boolean displayBefore,
						boolean displayAfter) {
		this(m_String.getString("Select Month"),
				disabledBefore,
				disabledAfter,
				displayBefore,
				displayAfter);
	}

	public MonthField(String title,
						Calendar disabledBefore,
						Calendar disabledAfter,
						boolean displayBefore,
						boolean displayAfter) {
		// If DATEFMT has no 'y', indexOf gives -1, which is below MONTH_POSITION and selects the
		// year-first layout.
		YEAR_POSITION = DATEFMT.indexOf('y');
		MONTH_POSITION = DATEFMT.indexOf('m');
		m_sBlankDate = "";
		m_sBlankDateDisp = "";
		// Year first, e.g. with DELIMITER "/": "2024/03" puts the month at 5 and "24/03" at 3; the
		// blank template "20  /  " pre-fills the century digits.
		if (YEAR_POSITION < MONTH_POSITION) {
			YEAR_START = 0;
			MONTH_START = 5;
			SHORT_YEAR_START = 0;
			SHORT_MONTH_START = 3;
			SEPARATOR = 4;
			m_sBlankDate = m_sBlankDate + "20  " + DELIMITER + "  ";
		}
		else {
			YEAR_START = 3;
			MONTH_START = 0;
			SHORT_YEAR_START = 3;
			SHORT_MONTH_START = 0;
			SEPARATOR = 2;
			m_sBlankDate = m_sBlankDate + "  " + DELIMITER + "20  ";
		}
		m_sBlankDateDisp = m_sBlankDateDisp + "  " + DELIMITER + "  ";

		m_DisabledBeforeCal = disabledBefore;
		m_DisabledAfterCal = disabledAfter;
		setLayout(new BorderLayout());
		monthField = new cmonthfield(disabledBefore, disabledAfter);
		// displayBefore wins over displayAfter; if the chosen bound is null, formatDisplay yields
		// the display blank.
		if(displayBefore) monthField.setText(formatDisplay(disabledBefore));
		else if(displayAfter) monthField.setText(formatDisplay(disabledAfter));
		else monthField.setText(null);
		monthField.addChangeListener(this);
		// Insert mode off makes typed characters overwrite template characters instead of shifting
		// the delimiter.
		iiitextfield.overwritecaret ovrwrtCaret = new iiitextfield.overwritecaret();
		ovrwrtCaret.setInsertMode(false);
		monthField.setCaret(ovrwrtCaret);
		m_sDialogTitle = title;
		// A double click opens the dialog only when the field is enabled and editable; the press
		// is then re-dispatched to the panel so its own mouse listeners also see it.
		monthField.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (!monthField.isEnabled())
						return;
					int clickcnt = e.getClickCount();
					if (clickcnt > 1 && m_bEditable) {
						showDateDialog();
					}
					dispatchEvent(e);
				}
		});
		monthField.addKeyListener(this);

		add(monthField, BorderLayout.CENTER);

		// The panel listens for the "show_calendar" action command from the inner field.
		monthField.addActionListener(this);
	}

        public void setManagingFocus(boolean b) {
                monthField.setManagingFocus(b);
        }

	/**
	 * monthField is null until the constructor assigns it, so earlier calls are dropped and the
	 * panel itself never takes the border.
	 */
	public void setBorder(Border b) {
		if (monthField != null)
			monthField.setBorder(b);
	}
	public static String getBlankDate() {
		return m_sBlankDate;
	}

	public void setDialogTitle(String title) {
		m_sDialogTitle = title;
	}

	public String getDialogTitle() {
		return m_sDialogTitle;
	}

	public Calendar getDisabledBeforeCal() {
		return m_DisabledBeforeCal;
	}

	public Calendar getDisabledAfterCal() {
		return m_DisabledAfterCal;
	}

	/**
	 * format(null) puts the blank template in the field and also clears inputDate.
	 */
	public void setDate(Calendar date) {
		inputDate = date;
		monthField.setDate(format(date));
	}

	/**
	 * Returns null for blank, unparseable or wrong-length text; a parsed date is always the first
	 * of its month.
	 */
	public Calendar getDate() {
		String sDate = monthField.getText();
		Calendar cal = null;
		try {
			cal = parse(sDate);
		} catch(ParseException pe) {
			cal = null;
		}
		return cal;
	}

	public void clearDate() {
		monthField.setText((String)null);
	}

	public Document getDocument() {
		return monthField.getDocument();
	}

	/**
	 * Returns the six-digit year and month, e.g. March 2024 gives "202403", or "" when the text
	 * does not parse.
	 */
	public String getText() {
		String s = monthField.getText();
		Calendar cal = null;
		try {
			cal = parse(s);
		} catch(ParseException pe) {
			cal = null;
		}
		return calendarToMilDenseTime(cal);
	}

	public String getText(boolean bStringForm) {
		if (bStringForm)
			return monthField.getText();
		return getText();
	}

	/**
	 * Text that does not parse clears both the field and inputDate, because setDate receives null.
	 */
	public void setText(String sDate) {
		Calendar cal = null;
		try {
			cal = parse(sDate);
		} catch(ParseException pe) {
			cal = null;
		}
		setDate(cal);
	}

	public void setColumns(int columns) {
		monthField.setColumns(columns);
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Only an exact match with the blank template counts; partially typed text is not blank.
	 */
	public boolean isDateBlank() {
		return (monthField.getText().equals(getBlankDate()));
	}

	public void setEnabled(boolean bEnable) {
		monthField.setEnabled(bEnable);
	}

	public void setEditable(boolean bEditable) {
		m_bEditable = bEditable;
		monthField.setEditable(bEditable);
		monthField.setEnabledToolTipActions(bEditable);
	}

	public boolean isEditable() {
		return m_bEditable;
	}

	/**
	 * Month is zero-based in Calendar, so MONTH 2 in 2024 becomes "2024" + "0" + "3".
	 */
	public static String calendarToMilDenseTime(Calendar cal) {
		String sDate = "";
		if (cal == null)
			return sDate;
		sDate = String.valueOf(cal.get(Calendar.YEAR));
		int nVal = cal.get(Calendar.MONTH)+1;
		if (nVal < 10)
			sDate += "0";
		sDate += ""+nVal;
		return sDate;
	}

	/**
	 * Only a 14-digit string is accepted; parse reads its first six digits, so "20240315123000"
	 * gives 1 March 2024.
	 */
	public static Calendar milDenseTimeToCalendar(String dtime) {
		Calendar cal = null;
		if (isMilDenseTime(dtime)) {
			try {
				cal = parse(dtime);
			} catch(ParseException pe) {
				cal = null;
			}
		}
		return cal;
	}

	/**
	 * Checks only the length and that every character is a digit, not whether the values form a
	 * real date.
	 */
	public static boolean isMilDenseTime(String s) {
		if (s == null || s.length() != 14)
			return false;
		for (int i=0; i<14; i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

        public static String format(String sDate) {
                return format(milDenseTimeToCalendar(sDate));
        }

        public static String formatDisplay(String sDate) {
                return formatDisplay(milDenseTimeToCalendar(sDate));
        }

	/**
	 * Differs from format only for null, returning the blank without century digits.
	 */
	public static String formatDisplay(Calendar cal) {
		if (cal == null)
			return m_sBlankDateDisp;
		return format(cal);
	}

	/**
	 * Reads just the first three characters of DATEFMT, skipping any that are not 'm' or 'y', and
	 * inserts DELIMITER once before the second field; e.g. if DATEFMT began "mdy" with "/", March
	 * 2024 gives "03/2024".
	 */
	public static String format(Calendar cal) {
		boolean del = false;
		boolean dateEnt = false;
		if (cal == null)
			return m_sBlankDate;
		String sDate = "";
		for (int i=0; i<3; i++) {
			if (i>0 && !del && dateEnt) {
				sDate+=DELIMITER;
				del = true;
			}
			switch(DATEFMT.charAt(i)) {
				case 'm':
					if (cal.get(Calendar.MONTH) < 9) {
						sDate+="0";
					}
					sDate+=String.valueOf(cal.get(Calendar.MONTH)+1);
					dateEnt = true;
					break;
				case 'y':
					sDate+=String.valueOf(cal.get(Calendar.YEAR));
					dateEnt = true;
					break;
			}
		}
		return sDate;
	}

	/**
	 * Within secondsToRefreshDate of the last success, the cached date is returned without a
	 * request. If the reply's date is not 14 digits, null is cached and returned. With no reply or
	 * no date, the old cache or the local date is used.
	 */
	public static Calendar getDateFromServer() {
		Calendar currentLocalCalendar = new GregorianCalendar();
		if (lastServerCheckInLocalCalendar == null ||
			lastServerCalendar == null ||
			currentLocalCalendar.getTime().getTime()-lastServerCheckInLocalCalendar.getTime().getTime() > (secondsToRefreshDate*1000)) {
			milproto m = new milproto();
			milproto.Request req = new milproto.Request("gettodaysdate");
			Map response = m.sendGet(req);
			if (response != null) {
				String sDate = (String)response.get("date");
				if (sDate != null) {
					lastServerCheckInLocalCalendar = currentLocalCalendar;
					lastServerCalendar = MonthField.milDenseTimeToCalendar(sDate);
					return lastServerCalendar;
				}
			}
		}
		if (lastServerCalendar != null)
			return lastServerCalendar;
		return Calendar.getInstance();
	}

	/**
	 * Makes a request on every call, uncached; -1 means no reply, no timestamp, or a value that is
	 * not an int.
	 */
	public static int getTimestampFromServer() {
		milproto m = new milproto();
		milproto.Request req = new milproto.Request("gettodaysdate");
		Map response = m.sendGet(req);
		if (response == null) {
			return -1;
		}
		String timestamp = (String)response.get("timestamp");
		if (timestamp == null) {
			return -1;
		}
		try {
			return Integer.parseInt(timestamp);
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}

	public static Calendar fmtStringToCalendar(String s) {
		Calendar c = null;
		try {
			c = parse(s);
		} catch (ParseException pe) {
			c = null;
		}
		return c;
	}

	public static String calendarToFmtString(Calendar calDay) {
		return calendarToFmtString(calDay, DATEFMT, false);
	}

	public static String calendarToFmtString(Calendar calDay, boolean omitYear) {
		return calendarToFmtString(calDay, DATEFMT, omitYear);
	}

	public static String calendarToFmtString(Calendar calDay, String dateFmt) {
		return calendarToFmtString(calDay, dateFmt, false);
	}
	/**
	 * The separator is the first non-alphanumeric character in dateFmt, otherwise '-'; only
	 * positions 0 to 2 are tested. E.g. "ymd" with March 2024 gives "2024-03", or "03" with
	 * omitYear.
	 */
	public static String calendarToFmtString(Calendar calDay, String dateFmt, boolean omitYear) {
		char cDateSeparator = '-';
		int len=dateFmt.length();
		boolean bSep = false;
		for (int i=0; i<len; i++) {
			if (!Character.isLetterOrDigit(dateFmt.charAt(i))) {
				cDateSeparator = dateFmt.charAt(i);
				break;
			}
		}
		StringBuffer sDate = new StringBuffer();
		int nVal = 0;
		int indexMo = dateFmt.indexOf('m');
		int indexYr = dateFmt.indexOf('y');
		for (int i=0; i<3; i++) {
			if (i == indexYr && omitYear)
				continue;
			if (i==indexMo) {
				nVal = calDay.get(Calendar.MONTH)+1;
			} else if (i==indexYr) {
				nVal = calDay.get(Calendar.YEAR);
			} else {
				continue;
			}
			if (sDate.length() > 0 && !bSep) {
				sDate.append(cDateSeparator);
				bSep = true;
			}
			if (nVal < 10)
				sDate.append('0');
			sDate.append(Integer.toString(nVal));
		}
		return sDate.toString();
	}

	/**
	 * Calling with a null date throws NullPointerException. Short strings fall back to plain
	 * string order; otherwise the year and then the month substrings are compared, and the sign of
	 * String.compareTo is returned.
	 */
	public static int compareDateStrings(String date1, String date2) {
		if (date1.length() < DATE_LENGTH || date2.length() < DATE_LENGTH)
			return date1.compareTo(date2);
		String year1 = date1.substring(YEAR_START, YEAR_START+4);
		String year2 = date2.substring(YEAR_START, YEAR_START+4);
		int i = year1.compareTo(year2);
		if (i != 0)
			return i;
		String month1 = date1.substring(MONTH_START, MONTH_START+2);
		String month2 = date2.substring(MONTH_START, MONTH_START+2);
		return month1.compareTo(month2);
	}

	/**
	 * Both calendars must be non-null; their formatted strings use the same year and month offsets
	 * that compareDateStrings reads.
	 */
	public static int compareCalendars(Calendar cal1, Calendar cal2) {
		String date1 = calendarToFmtString(cal1);
		String date2 = calendarToFmtString(cal2);
		return compareDateStrings(date1, date2);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == monthField && e.getActionCommand().equals("show_calendar")) {
			showDateDialog();
		}
	}

	public void addActionListener(ActionListener listener) {
		if (monthField != null) {
			monthField.addActionListener(listener);
		}
	}

	public void removeActionListener(ActionListener listener) {
		if (monthField != null) {
			monthField.removeActionListener(listener);
		}
	}

	/**
	 * The listener is also stored in listenerList, so fireKeyEvent can forward presses made in the
	 * inner field.
	 */
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		listenerList.add(KeyListener.class, listener);
	}

	public void removeKeyListener(KeyListener listener) {
		super.removeKeyListener(listener);
		listenerList.remove(KeyListener.class, listener);
	}

	public boolean hasFocus() {
		return monthField.hasFocus();
	}

	public void requestFocus() {
		monthField.requestFocus();
	}

	public void keyTyped(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }

	public void keyPressed(KeyEvent e) {
		fireKeyEvent(e);
	}

	/**
	 * listenerList stores pairs of class and listener; walking backwards by two notifies the most
	 * recently added KeyListener first.
	 */
	public void fireKeyEvent(KeyEvent e) {
		KeyListener kl = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0 ; i -= 2) {
			if (listeners[i] == KeyListener.class) {
				kl = (KeyListener)listeners[i+1];
				kl.keyPressed(e);
			}
		}
	}

	public void stateChanged(ChangeEvent e) {
		fireChange();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * One ChangeEvent per call, with the panel rather than the inner field as its source.
	 */
	public void fireChange() {
		Object [] listeners = listenerList.getListenerList();
		ChangeListener cListener=null;
		ChangeEvent e = new ChangeEvent(this);
		for (int i = listeners.length - 2; i >= 0 ; i -= 2) {
			if (listeners [i] == ChangeListener.class) {
				cListener = (ChangeListener)listeners[i+1];
				cListener.stateChanged(e);
			}
		}
	}

	private Action enterKeyAction=null;

	/**
	 * Detaches only the key and change links; the mouse and action listeners on the inner field
	 * stay registered.
	 */
	public void prepareForGc() {
		monthField.removeKeyListener(this);
		monthField.removeChangeListener(this);
	}

	/**
	 * The first disable saves the field's Enter action before removing its binding; enabling
	 * restores it only if one was saved, so enabling without a prior disable does nothing.
	 */
	public void setEnterKeyFiringEnabled(boolean enable) {
		if(monthField != null) {
			KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			Keymap map = monthField.getKeymap();
			if(!enable) {
				if (enterKeyAction==null) {
					enterKeyAction = map.getAction(enter);
				}
				map.removeKeyStrokeBinding(enter);
			}
			else {
				if ((enterKeyAction != null)) {
					map.addActionForKeyStroke(enter, enterKeyAction);
				}
			}
		}
	}

	/**
	 * The dialog opens on inputDate, else on the parsed field text, and is parented to the
	 * top-level window when there is one. Only a Calendar result is applied, so any other result
	 * leaves the field unchanged.
	 */
	public void showDateDialog() {
		mildatedialog dateDialog =
			new mildatedialog(m_sDialogTitle, m_DisabledBeforeCal, m_DisabledAfterCal,false,true);
		if (inputDate != null) {
			dateDialog.setMonthSelected(inputDate);
		}
		else {
			Calendar cal;
			if((cal=getDate()) != null) {
				dateDialog.setMonthSelected(cal);
			}
		}

        Container c = getTopLevelAncestor();

		Object value = dateDialog.showMonthDialog(c != null ? c : this);
		if(value instanceof Calendar) {
			setDate((Calendar)value);
		}
	}

	/**
	 * Accepts a 14-digit dense string or text of length 10, 7, 8 or 5; other lengths return null
	 * without an exception. Two-digit years pivot at 70, so "03/24" gives 2024 and "03/85" gives
	 * 1985. Blank spaces such as "  /  " fail Integer.parseInt and throw "Invalid year".
	 */
	public static Calendar parse(String s) throws java.text.ParseException {
		String sYr;
		String sMo;
		boolean bIsPM = false;
		if (s == null || s.equals(m_sBlankDate))
			return null;

		// Dense strings are tested first because their year and month sit at fixed positions 0 and
		// 4 whatever DATEFMT is.
		if (isMilDenseTime(s)) {
			sYr = s.substring(0,4);
			sMo = s.substring(4,6);
		}
		else if (s.length() == 10) {
			// Length 10 uses the same offsets as length 7, so any characters beyond the year and
			// month are ignored.
			sYr = s.substring(YEAR_START, YEAR_START+4);
			sMo = s.substring(MONTH_START, MONTH_START+2);
		}
		else if (s.length() == 7) {
			sYr = s.substring(YEAR_START, YEAR_START+4);
			sMo = s.substring(MONTH_START, MONTH_START+2);
		}
		else if (s.length() == 8) {
			sYr = s.substring(SHORT_YEAR_START, SHORT_YEAR_START+2);
			sMo = s.substring(SHORT_MONTH_START, SHORT_MONTH_START+2);
			// two-digit years below 70 belong to the 2000s
			try {
				int nYr = Integer.parseInt(sYr);
				if(nYr < 70)
					sYr = "20"+sYr;
				else
					sYr = "19"+sYr;
			}
			catch(NumberFormatException e) {
				throw new java.text.ParseException("Invalid year", YEAR_START);
			}
		}
		else if (s.length() == 5) {
			sYr = s.substring(SHORT_YEAR_START, SHORT_YEAR_START+2);
			sMo = s.substring(SHORT_MONTH_START, SHORT_MONTH_START+2);
			try {
				int nYr = Integer.parseInt(sYr);
				if(nYr < 70)
					sYr = "20"+sYr;
				else
					sYr = "19"+sYr;
			}
			catch(NumberFormatException e) {
				throw new java.text.ParseException("Invalid year", YEAR_START);
			}
		}
		else
			return null;

		int nYr;
		try {
			nYr = Integer.parseInt(sYr);
		}
		catch(NumberFormatException eYr) {
			throw new java.text.ParseException("Invalid year", YEAR_START);
		}

		int nMo;
		try {
			nMo = Integer.parseInt(sMo);
		}
		catch(NumberFormatException eMo) {
			throw new java.text.ParseException("Invalid month", MONTH_START);
		}
		if (nMo > 12 || nMo < 1) {
			throw new java.text.ParseException("Invalid month", MONTH_START);
		}
		// Years must fall from 1900 to 2155 inclusive, and months from 1 to 12.
		if (nYr < 1900 || nYr > 2155) {
			throw new java.text.ParseException("Invalid year", YEAR_START);
		}

		// The month is stored zero-based and the day is always 1.
		Calendar cal = new GregorianCalendar(nYr, nMo-1, 1);
		return cal;
	}

	public JComponent asComponent() { return this; }
	public void setDateRange(Calendar fromDate, Calendar toDate) {}
	public boolean formattedDateMatches(Calendar c) { return false; }
	/**
	 * Focus requests and focus checks target the inner text field, not the panel.
	 */
	public JComponent asComponentToFocus() { return monthField; }
        public boolean hasFocus(Component c) { return c.equals(monthField); }

        /**
         * Returns an SWdatefield under the web skin, otherwise a MonthField built with the default
         * title.
         */
        public static AnyDatefield getInstance() {
                if(AppContext.isWebSkin())
                        return new SWdatefield(2);
                else
                        return new MonthField();
        }

        public void addDateChangedActionListener(ActionListener listener) { }
        public void addDateEnteredActionListener(ActionListener listener) { }
        public void setEnabledToolTipActions(boolean b) { }

	public void setDisabledTextColor(Color c) {
	}

}
