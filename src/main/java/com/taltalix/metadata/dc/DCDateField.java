/*
 * Edits a partial year-month-day date, stored as three ints where zero means unset, in a fixed
 * ten-character "yyyy-MM-dd" template with blanks for unset parts. The formatter converts between
 * that value and the template. Its document filter sends every insert, remove and replace through
 * one replace method, so edits overwrite in place and are kept only if the result still parses.
 * When focus tries to leave, the verifier parses the text again and checks month and day against
 * the calendar. On failure it shows a message and keeps focus.
 */
package com.taltalix.metadata.dc;

import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.text.OverwriteCaret;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * A text field for editing a DCDate.
 */

class DCDateField extends JFormattedTextField {
    /**
     * Factory method.
     */
    
    static DCDateField create () {
	AbstractFormatter formatter = new DCDateFormatter();
	DCDateField field = new DCDateField(formatter);
	field.setInputVerifier(new DCDateVerifier());
	field.setCaret(new OverwriteCaret());
	// Fifteen columns leave room for the ten-character template.
	field.setColumns(15);
	return field;
    }
    
    // Helpers
    
    private DCDateField (AbstractFormatter formatter) {
	super(formatter);
    }
    
    /**
     * Each part starts at zero, which the formatter writes as blanks and the verifier treats as
     * unset; no range checks happen here.
     */
    static class DCDate {
	private DCDate () {
	}
	
	private int getYear () {
	    return im_nYear;
	}
	
	private void setYear (int n) {
	    im_nYear = n;
	}
	
	private int getMonth () {
	    return im_nMonth;
	}
	
	private void setMonth (int n) {
	    im_nMonth = n;
	}
	
	private int getDay () {
	    return im_nDay;
	}
	
	private void setDay (int n) {
	    im_nDay = n;
	}
	
	public String toString () {
	    StringBuffer buf = new StringBuffer();
	    buf.append("DCDate[");
	    buf.append("year=");
	    buf.append(getYear());
	    buf.append(',');
	    buf.append("month=");
	    buf.append(getMonth());
	    buf.append(',');
	    buf.append("day=");
	    buf.append(getDay());
	    buf.append(']');
	    return buf.toString();
	}
	
	// Data
	
	private int im_nYear;
	private int im_nMonth;
	private int im_nDay;
    }
    
    private static class DCDateFormatter extends AbstractFormatter {
	/** 
	 * Parses the string and returns a DCDate.
	 * Only digits, blanks and hyphens are accepted.
	 */
	
	public Object stringToValue (String s) throws ParseException {
	    // A null or empty string yields a date with all parts zero, so a cleared field is a valid,
	    // fully unset value.
	    DCDate date = new DCDate();
	    if (s == null || s.length() == 0) {
		return date;
	    }
	    
	    // Parse the string for year, month, and day
	    
	    int len = s.length();
	    if (len > 10) {
		throw new ParseException("string too long", len);
	    }
	    
	    // Each row holds the start and exclusive end of one hyphen-separated part; a part whose
	    // start equals its end is empty.
	    int[][] ranges = new int[][] {
		new int[2], new int[2], new int[2]
	    };
	    // iVal is the part being scanned: digits and blanks extend its end, a hyphen starts the
	    // next part just after itself, and a third hyphen throws. Example: "2004-05-07" gives
	    // ranges [0,4], [5,7], [8,10], and the blank template gives the same ranges with every
	    // part trimming to empty.
	    for (int iVal = 0, index = 0; index < len; index++) {
		char c = s.charAt(index);
		if (! Character.isDigit(c) && c != ' ') {
		    if (c != '-') {
			throw new ParseException("invalid date", index);
		    }
		    iVal++;
		    if (iVal == ranges.length) {
			throw new ParseException(
			    "invalid delimiter", index);
		    }
		    ranges[iVal][0] = ranges[iVal][1] = index+1;
		} else {
		    ranges[iVal][1] = index+1;
		}
	    }
	    
	    // Year
	    
	    int[] range = ranges[0];
	    // Month is read only when the year range is non-empty, and day only when month's is, so
	    // "-05-07" parses to all zeros.
	    if (range[0] < range[1]) {
		// Widths are checked before trimming, so a year may span at most four characters and a
		// month or day two; embedded blanks such as "2 4" fail in parseInt and become a
		// ParseException.
		if (range[1]-range[0] > 4) {
		    throw new ParseException("invalid year", range[1]);
		}
		String sYear = s.substring(range[0], range[1]).trim();
		if (sYear.length() > 0) {
		    try {
			date.setYear(Integer.parseInt(sYear));
		    } catch (NumberFormatException e) {
			throw new ParseException("invalid year", range[0]);
		    }
		}
		
		// Month
		
		range = ranges[1];
		if (range[0] < range[1]) {
		    if (range[1]-range[0] > 2) {
			throw new ParseException("invalid month", range[1]);
		    }
		    String sMonth = s.substring(range[0], range[1]).trim();
		    if (sMonth.length() > 0) {
			try {
			    date.setMonth(Integer.parseInt(sMonth));
			} catch (NumberFormatException e) {
			    throw new ParseException("invalid month",
				range[0]);
			}
		    }
		    
		    // Day
		    
		    range = ranges[2];
		    if (range[0] < range[1]) {
			if (range[1]-range[0] > 2) {
			    throw new ParseException("invalid day", range[1]);
			}
			String sDay = s.substring(range[0], range[1]).trim();
			if (sDay.length() > 0) {
			    try {
				date.setDay(Integer.parseInt(sDay));
			    } catch (NumberFormatException e) {
				throw new ParseException("invalid day",
				    range[0]);
			    }
			}
		    }
		}
	    }
			
	    return date;
	}
	
	/** 
	 * Returns the given DCDate's string representation.
	 * The format is:  yyyy-MM-dd, with unset parts left blank.
	 */
	
	public String valueToString (Object value) throws ParseException {
	    // Null maps to the all-blank template, keeping the hyphens at offsets 4 and 7.
	    if (value == null) {
		return "    -  -  ";
	    } else if (value instanceof DCDate) {
		StringBuffer buf = new StringBuffer();
		DCDate date = (DCDate)value;
		
		// Year
		
		int n = date.getYear();
		if (n == 0) {
		    buf.append("    ");
		} else {
		    String s = String.valueOf(n);
		    // The year is right-aligned in four characters and month and day are zero-padded to
		    // two, so year 2004, month 5, day 0 gives "2004-05-  ".
		    for (int i = 4-s.length(); i > 0; i--) {
			buf.append(' ');
		    }
		    buf.append(s);
		}
		buf.append('-');
		
		// Month
		
		n = date.getMonth();
		if (n == 0) {
		    buf.append("  ");
		} else {
		    if (n < 10) {
			buf.append('0');
		    }
		    buf.append(n);
		}
		buf.append('-');
		
		// Day of the month
		
		n = date.getDay();
		if (n == 0) {
		    buf.append("  ");
		} else {
		    if (n < 10) {
			buf.append('0');
		    }
		    buf.append(n);
		}
		
		return buf.toString();
	    }
	    
	    throw new IllegalArgumentException("cannot convert non-DCDate");
	}

	public void install (JFormattedTextField fld) {
	    super.install(fld);
	    // After the superclass puts in the text, the caret goes to offset 0 so typing starts at
	    // the year.
	    fld.setCaretPosition(0);
	}

	public DocumentFilter getDocumentFilter () {
	    // Created once and reused; it is an inner class so it can reach this formatter's replace.
	    if (documentFilter == null) {
		documentFilter = new DCDateDocumentFilter();
	    }
	    return documentFilter;
	}
	
	// Classes
	
	private class DCDateDocumentFilter extends DocumentFilter {
	    /**
	     * A remove passes null text, which ReplaceRequest turns into an empty string, and an
	     * insert passes zero length, so replace can tell the two apart.
	     */
	    public void remove (FilterBypass fb, int offs, int len)
		throws BadLocationException {
		DCDateFormatter.this.replace(
		    new ReplaceRequest(fb, offs, len, null));
	    }
	    
	    public void insertString (
		FilterBypass fb, int offs, String s, AttributeSet attr)
		throws BadLocationException {
		DCDateFormatter.this.replace(
		    new ReplaceRequest(fb, offs, 0, s));
	    }
	    
	    public void replace (
		FilterBypass fb, int offs, int len, String s, AttributeSet attr)
		throws BadLocationException {
		DCDateFormatter.this.replace(
		    new ReplaceRequest(fb, offs, len, s));
	    }
	}

	/**
	 * All changes will go through here before percolating to
	 * the underlying doc.
	 */
	
	private void replace (ReplaceRequest req) throws BadLocationException {
	    // Only a single-character insert with no selection, or a removal with no new text, is
	    // handled; any other change, such as a multi-character paste, leaves the document as it
	    // is.
	    if (req.text.length() == 1 && req.length == 0) {
		// Insert

		// Simply overwrite text
		
		int offs = req.offset;
		// Offsets 10 and beyond lie past the template, so typing there is ignored.
		if (offs >= 10) {
		    return;
		}
		// Swapping exactly one character keeps the length at ten; a letter, or a hyphen that would
		// make a fourth part, makes the trial parse throw and the edit is dropped.
		StringBuffer buf = new StringBuffer(req.getContent());
		buf.replace(offs, offs+1, req.text);
		
		try {
		    // Will exception on any non-numbers
		    stringToValue(buf.toString());
		    
		    // The document changes only after the trial parse succeeds, and through the bypass so
		    // the filter is not entered again.
		    req.fb.replace(offs, 1, req.text, null);
		    // Typing the last year digit (3) or last month digit (6) moves the caret to 5 or 8,
		    // past the hyphen.
		    if (offs == 3 || offs == 6) {
			// Reposition the caret past the hyphen
			req.endOffset = offs+2; 
		    }
		} catch (ParseException e) {
		    // Do nothing
		}
	    } else if (req.length > 0 && req.text.length() == 0) {
		// Remove
		
		StringBuffer buf = new StringBuffer(req.getContent());
		// Replace the deleted part of the selection with blanks
		int offs = req.offset, len = req.length; 
		int end = offs+len;
		// The deletion is widened up to the first of positions 4, 7 and 10 that lies at or past its end,
		// then refilled from the blank template so any hyphens inside it reappear. Deleting the
		// character at 5 blanks both month digits, 5 and 6.
		if (end <= 4) {
		    len += 4-end;
		} else if (end <= 7) {
		    len += 7-end;
		} else if (end < 10) {
		    len += 10-end;
		}
		// Example: removing offsets 1 and 2 of "2004-05-07" (end 3) widens len to 3 and writes
		// three blanks, giving "2   -05-07".
		String blank = "    -  -  ".substring(offs, offs+len);
		buf.replace(offs, offs+len, blank);
		
		try {
		    // Will exception on any non-numbers
		    stringToValue(buf.toString());
		    
		    req.fb.replace(offs, len, blank, null);
		    req.endOffset = offs;
		    // A removal starting at 5 leaves the caret at 4, so the next backspace clears the
		    // year's last digit instead of removing the hyphen, which would only blank the month
		    // again.
		    if (req.endOffset == 8 || req.endOffset == 5) {
			// Reposition the caret before the hyphen
			req.endOffset--; 
		    }
		} catch (ParseException e) {
		    // Do nothing
		}
	    }
	    
	    // Set the caret position if indicated
	    
	    if (req.endOffset > -1) {
		// The field is null until this formatter is installed on one.
		JFormattedTextField fld = getFormattedTextField();
		if (fld != null) {
		    fld.setCaretPosition(req.endOffset);
		}
	    }
	}
	    
	/**
	 * endOffset is the caret target after the edit, and -1 means leave the caret alone.
	 */
	private static class ReplaceRequest {
	    private ReplaceRequest (DocumentFilter.FilterBypass fb, int offset,
		int length, String text) {
		this.fb = fb;
		this.offset = offset;
		this.length = length;
		this.text = (text != null ? text : "");
		this.endOffset = -1;
	    }
	    
	    /**
	     * The whole current text is the base for every trial edit.
	     */
	    private String getContent () throws BadLocationException {
		Document doc = fb.getDocument();
		int len = doc.getLength();
		return doc.getText(0, len);
	    }
	    
	    private DocumentFilter.FilterBypass fb;
	    private int offset;
	    private int length;
	    private String text;
	    private int endOffset;
	}
	
	private DocumentFilter documentFilter;
    }
    
    /**
     * Validates the field content as valid YYYY-MM-DD.
     */
    
    private static class DCDateVerifier extends InputVerifier {
	/**
	 * Checks what parsing alone does not: month at most 12, no day without a month, and a day
	 * within that month's length. A component that is not a DCDateField, or a field without a
	 * formatter, passes.
	 */
	public boolean verify (JComponent input) {
	    if (input instanceof DCDateField) {
		DCDateField fld = (DCDateField)input;
		AbstractFormatter formatter = fld.getFormatter();
		DCDate date = null;
		if (formatter != null) {
		    String s = fld.getText();
		    try {
			date = (DCDate)formatter.stringToValue(s);
		    } catch (ParseException e) {
			showError(e.getMessage(), null, input);
			return false;
		    }
		}
		if (date != null) {
		    int nYear = date.getYear();
		    int nMonth = date.getMonth();
		    int nDay = date.getDay();
		    if (nMonth > 12) {
			showError("Month cannot be greater than 12", null,
			    input);
			return false;
		    }
		    if (nDay > 0) {
			if (nMonth == 0) {
			    showError("Cannot specify a day without a month",
				null, input);
			    return false;
			}
			// Setting the day to 1 before reading getActualMaximum keeps today's day from rolling
			// the month over; month 2 gives 29 for 2004 and 28 for 2003.
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(GregorianCalendar.YEAR, nYear);
			cal.set(GregorianCalendar.MONTH, nMonth-1);
			cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
			int nLimit = cal.getActualMaximum(
			    GregorianCalendar.DAY_OF_MONTH);
			if (nDay > nLimit) {
			    showError(
				"Day of month cannot be greater than %0",
				new Object[] { String.valueOf(nLimit) }, input);
			    return false;
			}
		    }
		}
	    }
	    
	    return true;
	}

	/**
	 * Focus stays in the field while verification fails.
	 */
	public boolean shouldYieldFocus (JComponent input) {
	    return verify(input);
	}
	
	/**
	 * A call made while a dialog is already being shown returns at once, so only one dialog
	 * appears; finally clears the flag even if showing throws.
	 */
	private void showError (
	    String message, Object[] args, JComponent input) {
	    if (im_bShowingError) {
		return;
	    }
	    try {
		im_bShowingError = true;
		
		milmsgbox dlg = new milmsgbox("Invalid Date");
		milstring ms = milstring.getInstance();
		if (args != null) {
		    dlg.addMessage(ms.format(message, args));
		} else {
		    dlg.addMessage(ms.getString(message));
		}
		dlg.showDialog(input);
	    } finally {
		im_bShowingError = false;
	    }
	}
	
	private boolean im_bShowingError;
    }
    
    /**
     * Stacks a date-pattern field, a DCDateField and a Date-valued field for side-by-side trial;
     * closing the window exits the JVM.
     */
    public static void main (String[] args) {
	JFrame f = new JFrame("DCDateField test");
	f.addWindowListener(new WindowAdapter() {
	    public void windowClosing (WindowEvent e) {
		System.exit(0);
	    }
	});
	Box box = Box.createVerticalBox();
	box.add(new JFormattedTextField(new SimpleDateFormat("yyyy-MM-dd")));
	box.add(DCDateField.create());
	box.add(new JFormattedTextField(new Date()));
	f.getContentPane().add(box);
	f.pack();
	f.setVisible(true);
    }
}
