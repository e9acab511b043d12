package com.taltalix;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.date.DateParser;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class cdatefield extends JTextField implements FocusListener,
		 iiifld {

	private String m_OriginalText = null;
	private boolean m_bEnabledToolTipAction = true;
	private static String m_sToolTipText = "[ t=today, b=blank, c=calendar ]";
	private boolean m_bManagingFocus;
	public static int CENTURY_CHANGE = 32;
	private int [] m_naPassKeys = {
		9,   // tab
		27,  // escape
		37,  // arrow_left
		39,  // arrow_right
		36,  // home
		35   // end
	};
	private int m_nSavedStart;
	private int m_nSavedStop;
	private int m_nSavedLength;
	private boolean m_bClearDateNeeded = false;

	/**
	 * Memoized, so one DateParser is created on first use and shared by every field.
	 */
	private static final Supplier<DateParser> defaultDateParserSupplier = Suppliers.memoize(new Supplier<DateParser>() {
        @Override
        public DateParser get() {
            return new DateParser();
        }
    });

    private static Supplier<DateParser> dateParserSupplier = defaultDateParserSupplier;
	@VisibleForTesting
    public static void supplyDateParserUsing(Supplier<DateParser> dateParserSupplier) {
        // Passing null restores the shared default parser.
        cdatefield.dateParserSupplier = dateParserSupplier != null ? dateParserSupplier : defaultDateParserSupplier;
    }

	cdatefield ( ) {
		super(10);
		setToolTipText ( m_sToolTipText );
		// Input methods are turned off so every character arrives as a key event handled by
		// processKeyEvent.
		enableInputMethods(false);
		addFocusListener(this);
	}

	// Override the replaceSelection method of JTextComponent.
	// This is the method that gets called when data is pasted into the
	// text field. This implementation ignores it.
	public void replaceSelection( String content ) {
	}

	public void setManagingFocus(boolean b) {
		m_bManagingFocus = b;
	}
	@Override
	public boolean isManagingFocus() {
		return m_bManagingFocus;
	}
	/**
	 * Turn the tool tip actions on or off.  If the actions are off, the
	 * tool tip text is cleared.
	 */
	public void setEnabledToolTipActions ( boolean bValue ) {
		m_bEnabledToolTipAction = bValue;
		if ( bValue )
			setToolTipText ( m_sToolTipText );
		else
			setToolTipText ( "" );
	}
	public boolean getEnabledToolTipActions ( ) {
		return m_bEnabledToolTipAction;
	}

	/**
	 * Clear the date out of the field
	 */
	public void clearDate ( ) {
		// setText resets the baseline to the blank date, so the cleared field counts as unchanged
		// until the user edits it.
		setText ( null );
		m_OriginalText = getText ( );
		setCaretPosition(0);
		m_bClearDateNeeded = false;
	}
	public void setClearDate () {
		m_bClearDateNeeded = true;
	}
	public void setDate ( String sDate ) {
		setText ( sDate );
		boolean bChanged = true;
		// A change fires only when the new text differs from the baseline. The baseline then moves
		// to the new text.
		if ( getText ( ).equals ( m_OriginalText ) )
			bChanged = false;
		m_OriginalText = getText ( );
		if ( bChanged )
			fireChange ( );
	}

	/**
	 * Process the key events for this text field.  This is really all the work of
	 * this text field: fixing up the field as its being typed.
	 */
	@Override
	public void processKeyEvent(KeyEvent evt) {
		// Key-typed events carry VK_UNDEFINED as their key code, so the pass-key test below only
		// ever matches pressed and released events.
		int nCode = evt.getKeyCode ( );

		// let alt and control combinations through
		if ( evt.isAltDown() || evt.isControlDown() ) {
			// Alt and control combinations get default handling. Any text that handling would
			// insert goes through replaceSelection, which does nothing, so all edits come from the
			// handlers below calling setText.
			super.processKeyEvent ( evt );
			return;
		}

		// pass keys and released enters get the default handling
		if ( isPassKey ( nCode ) ||
				(nCode == KeyEvent.VK_ENTER &&
				evt.getID ( ) == KeyEvent.KEY_RELEASED ) ) {
			super.processKeyEvent ( evt );
			return;
		}

		// Dispatch by event type
		if ( evt.getID ( ) == KeyEvent.KEY_TYPED )
			handleKeyTyped ( evt );
		else if ( evt.getID ( ) == KeyEvent.KEY_PRESSED )
			handleKeyPressed ( evt );
		else {
			// Only released events reach the default handler here. Typed and pressed events are
			// consumed by the handlers, except a pressed Enter.
			handleKeyReleased ( evt );
			super.processKeyEvent ( evt );
		}
	}

	public void handleKeyReleased(KeyEvent e) {
	}

	public void handleKeyTyped ( KeyEvent evt ) {
		DateParser dateParser = dateParserSupplier.get();
		char cKey = Character.toLowerCase( evt.getKeyChar ( ) );
		// Only the first character of DELIMITER is used as the separator key.
		char cDelim = dateParser.DELIMITER.charAt ( 0 );
		int nMonthStart = dateParser.MONTH_START;
		int nYearStart = dateParser.YEAR_START;
		int nDayStart = dateParser.DAY_START;
		int nSeasonStart = dateParser.SEASON_START;
		int nPos = this.getCaretPosition ( );

		// don't allow anything past the 10th character
		if ( getCaretPosition ( ) > 10 )
			return;

		// if they're entering a number, process the digit
		if ( Character.isDigit ( cKey ) ) {
			// they might have selected text, let's erase it
			if ( this.getSelectedText ( ) != null )
				clearSelectedText ( );

			if (getCaretPosition() >= 10)
				return;

			// The key-pressed handler normally clears a pending date first, so this only catches a
			// flag set between press and type.
			processDigit ( cKey );
			if ( m_bClearDateNeeded )
				clearDate ( );
			return;
		}

		// if they entered the delimiter, jump to that location
		if ( cKey == cDelim ) {
			processDelimiter ( );
			return;
		}

		// look for these keys
		switch ( cKey ) {
			case 't' :
				if ( m_bEnabledToolTipAction ) {
					Calendar cal = datefield.getDateFromServer();
					setDate ( datefield.format ( cal, false ) );
					setCaretPosition ( 0 );
				}
				break;
			case 'c' :
				if ( m_bEnabledToolTipAction ) {
					super.setActionCommand ( "show_calendar" );
					super.fireActionPerformed ( );
				}
				break;
			case 'b' :
				if ( m_bEnabledToolTipAction ) {
					setDate ( null );
					setCaretPosition ( 0 );
				}
				break;
			case 'w' :
				// Typing a season letter at the start of month or day blanks both fields and puts
				// the letter at the season start. Every '-' becomes a space, and the caret sits
				// after the letter so the next letter can complete the name.
				if ( (nPos == nMonthStart) || (nPos == nDayStart)  )
				{
					//put the user in winter.
					StringBuffer sb = new StringBuffer(this.getText());//whole date
					sb.replace(nDayStart, nDayStart+2,"  "); //replace day with spaces
					sb.replace(nMonthStart,nMonthStart+2,"  "); //replace month with spaces
					//now replace season first char with W
					sb.setCharAt(nSeasonStart,'W');
					setDate(sb.toString().replace('-',' ')); //set date to new string.
					this.setCaretPosition(nSeasonStart+1); // move caret to right of season text
				}
				break;
			case 's' :
				if ( (nPos == nMonthStart) || (nPos == nDayStart)  )
				{
					//put the user in summer.
					StringBuffer sb = new StringBuffer(this.getText());//whole date
					sb.replace(nDayStart, nDayStart+2,"  "); //replace day with spaces
					sb.replace(nMonthStart,nMonthStart+2,"  "); //replace month with spaces
					//now replace season first char with S
					sb.setCharAt(nSeasonStart,'S');
					setDate(sb.toString().replace('-',' ')); //set date to new string.
					this.setCaretPosition(nSeasonStart+1); // move caret to right of season text;
				}
				break;
			case 'p' :
				StringBuffer s = new StringBuffer(this.getText()); //date in string format
				// 'p' only completes "Spr" right after an 'S'. The caret then jumps to the third
				// year digit, past the century.
				if (nPos == nSeasonStart +1){ //if user is at the position in season to enter the next character
					//an S followed by 'p' means Spring
					if (s.charAt(nSeasonStart) == 'S'){
						s.replace(nSeasonStart+1,nSeasonStart+3,"pr");//Fill season string with "Spr"
						this.setDate(s.toString());
						this.setCaretPosition(nYearStart+2); // move caret to right of year
					}
					}
				break;
			case 'u' :
				StringBuffer s1 = new StringBuffer(this.getText());
				if (nPos == nSeasonStart +1){ //if user is at the position in season to enter the next character
					//an S followed by 'u' means Summer
					if (s1.charAt(nSeasonStart) == 'S'){
						s1.replace(nSeasonStart+1,nSeasonStart+3,"um");
						this.setDate(s1.toString());
						this.setCaretPosition(nYearStart+2); // move caret to right of year
					}
					else if (s1.charAt(nSeasonStart) == 'A'){ //Autumn(Fall) was chosen first before pressing 'u'
						// 'A' then 'u' is rewritten as "Fal", so both "a u" and "f a" end up as
						// "Fal".
						s1.replace(nSeasonStart,nSeasonStart+3,"Fal");//put capital F in
						this.setDate(s1.toString());
						this.setCaretPosition(nYearStart+2); // move caret to right of year
					}

				}
				break;
			case 'i' :
				StringBuffer s2 = new StringBuffer(this.getText());
				if (nPos == nSeasonStart +1 ){ //if user is at the position in season to enter the next character
					//a W followed by 'i' means Winter
					if (s2.charAt(nSeasonStart) == 'W'){
						s2.replace(nSeasonStart+1,nSeasonStart+3,"in");
						this.setDate(s2.toString());
						this.setCaretPosition(nYearStart+2); // move caret to right of year
					}
				}
				break;
			case 'a' :
				StringBuffer s3 = new StringBuffer(this.getText());
				// 'a' at a month or day start begins a season. Right after an 'F' it completes
				// "Fal" instead.
				if ((nPos == nMonthStart) || (nPos == nDayStart))
				{
					//put the user in autumn.
					s3.replace(nDayStart, nDayStart+2,"  "); //replace day contents
					s3.replace(nMonthStart,nMonthStart+2,"  "); //replace month contents
					//now replace season first char with A
					s3.setCharAt(nSeasonStart,'A');
					setDate(s3.toString().replace('-',' '));
					this.setCaretPosition(nSeasonStart+1);
				}else if (nPos == nSeasonStart +1){ //if user is at the position in season to enter the next character
					//an F followed by 'a' means Fall
					if (s3.charAt(nSeasonStart) == 'F'){
						s3.replace(nSeasonStart+1,nSeasonStart+3,"al");
						this.setDate(s3.toString());
						this.setCaretPosition(nYearStart+2); // move caret to right of year
					}
				}
				break;
			case 'f' :
				if ( (nPos == nMonthStart) || (nPos == nDayStart)  )
				{
					StringBuffer s5 = new StringBuffer(this.getText());
					//put the user in fall.
					s5.replace(nDayStart, nDayStart+2,"  ");
					s5.replace(nMonthStart,nMonthStart+2,"  ");
					//now replace season first char with F
					s5.setCharAt(nSeasonStart,'F');
					setDate(s5.toString().replace('-',' ')); // set string to date field
					this.setCaretPosition(nSeasonStart+1); // move caret to right of season text
				}
			break;

		}
		return;
	}

	public void handleKeyPressed ( KeyEvent evt ) {
		int nCode = evt.getKeyCode ( );

		// if they need to clear the date, let them enter any key
		// and the date will be cleared.
		if ( m_bClearDateNeeded )
			clearDate ( );

		// don't process action keys
		if ( evt.isActionKey() )
			return;

		switch ( nCode ) {
			case KeyEvent.VK_DELETE :
				processDelete ( );
				return;
			case KeyEvent.VK_BACK_SPACE :
				processBackspace ( );
				return;
			case KeyEvent.VK_I :
				if ( evt.isControlDown() )
					System.out.println ( "Show Tool Tip" );
				break;
			case KeyEvent.VK_ENTER :
				// The action command stays set until the next fire, so each fire sets its own
				// command first.
				super.setActionCommand ( "enterpressed" );
				super.fireActionPerformed ( );
				super.processKeyEvent ( evt );
				return;
		}
	}

	/** clear, replace with blanks, any text characters**/
	private void clearSelectedText ( ) {
		DateParser dateParser = dateParserSupplier.get();
		int nSelStart = this.getSelectionStart();
		int nSelEnd = this.getSelectionEnd();
		StringBuffer sb = new StringBuffer(this.getText());
		//loop from start to end selection and put spaces in string,
		//except where delimiters are.
		for (int i = nSelStart; i < nSelEnd;i++) {
			//when i comes to a delimiter, put the delimiter in
			//the string and don't put a space
			if ((i == dateParser.FIRST_SEPARATOR) || (i == dateParser.SECOND_SEPARATOR)){
				sb.setCharAt(i,dateParser.DELIMITER.charAt(0));
				continue;
			}
			//put the 'space' char in original string at this point.
			sb.setCharAt(i,' ');
		}
		// A selection that ends just after the first month or day digit leaves a '0' in that
		// digit.
		if ((nSelEnd == dateParser.MONTH_START + 1) || (nSelEnd == dateParser.DAY_START + 1))
			sb.setCharAt(nSelEnd-1,'0');

		// The two century digits always survive clearing. If the selection ends after the third
		// year digit, that digit becomes '0'.
		if (nSelEnd > dateParser.YEAR_START) {
			String sOrigText = this.getText ( );
			sb.setCharAt(dateParser.YEAR_START,sOrigText.charAt(dateParser.YEAR_START));
			sb.setCharAt(dateParser.YEAR_START + 1,sOrigText.charAt(dateParser.YEAR_START + 1));
			if(nSelEnd ==dateParser.YEAR_START + 3) {
				sb.setCharAt(dateParser.YEAR_START + 2,'0');
			}
		}
		this.setText(sb.toString());
		this.setCaretPosition(nSelStart);
	}

	/** process typing a character */
	private void processDigit ( char cDigit ) {
		DateParser dateParser = dateParserSupplier.get();
		StringBuffer sb;
		// An empty field starts from the blank date so the positions below index into a full-width
		// template.
		if (this.getText() == null || this.getText().length() == 0)
			sb = new StringBuffer(datefield.getBlankDate());
		else
			sb = new StringBuffer(this.getText());
		int nPos = this.getCaretPosition ( );
		int nNewPos = nPos + 1;

		int nMonthStart = dateParser.MONTH_START;
		int nDayStart = dateParser.DAY_START;
		int nYearStart = dateParser.YEAR_START;

		int nFirstSep = dateParser.FIRST_SEPARATOR;
		int nSecondSep = dateParser.SECOND_SEPARATOR;

		if ((nPos == nFirstSep) || nPos == nSecondSep)
			return;

		// now, if we're at the first digit of the Month...
		if ( nPos == nMonthStart ) {
			// A month can start with only 0 or 1. Any other digit d is padded to "0d" and the
			// caret skips the separator; for example, '7' gives "07" and the caret moves to
			// nMonthStart+3.
			switch ( cDigit ) {
				case '0' :
				case '1' :
					sb.setCharAt(nMonthStart,cDigit);
					nNewPos = nMonthStart + 1;
					break;
				default :
					sb.setCharAt(nMonthStart,'0');
					sb.setCharAt(nMonthStart+1,cDigit);
					// A field starting at 8 is the last one, so the caret goes to the end at 10. A
					// field just before the year skips to the third year digit, because the
					// century is filled automatically.
					if ( nMonthStart == 8 ) // last field, move to the end
						nNewPos = 10;
					else if (nMonthStart == (nYearStart - 3))// right before the year, skip to its third digit
						nNewPos = nYearStart + 2;
					else
						nNewPos = nMonthStart+3;
					break;
			}
		}
		else if ( nPos == nMonthStart + 1 ) {
			// if the previous digit was a 1, this is only valid if 0, 1 or 2 is typed
			if ( sb.charAt(nMonthStart) == '1' ) {
				switch ( cDigit ) {
					case '0' :
					case '1' :
					case '2' :
						sb.setCharAt(nMonthStart+1,cDigit);
						break;
					default :
						return;
				}
			}
			else
				sb.setCharAt(nMonthStart+1,cDigit);
			// now reposition the cursor
			if ( nMonthStart == 8 ) // last field, move to the end
				nNewPos = 10;
			else if (nMonthStart == (nYearStart - 3))
				nNewPos = nYearStart + 2;
			else
				nNewPos = nMonthStart+3;
		}

		// if we're at the first digit of the Day...
		else if ( nPos == nDayStart) {
			// Day first digits 0 to 3 are kept. Others are padded as with the month.
			switch ( cDigit ) {
				case '0' :
				case '1' :
				case '2' :
				case '3' :
					sb.setCharAt(nDayStart,cDigit);
					nNewPos = nDayStart+1;
					break;
				default :
					sb.setCharAt(nDayStart,'0');
					sb.setCharAt(nDayStart+1,cDigit);
					if ( nDayStart == 8 ) // last field, move to the end
						nNewPos = 10;
					else if (nDayStart == (nYearStart - 3))
						nNewPos = nYearStart + 2;
					else
						nNewPos = nDayStart+3;
					break;
			}
		}
		// we're on the second index of the Day
		else if ( nPos == nDayStart+1) {
			// if the previous digit was 3, this is only valid if 0 or 1 is entered
			if ( sb.charAt(nDayStart) == '3' ) {
				switch ( cDigit ) {
					case '0' :
					case '1' :
						sb.setCharAt(nDayStart+1,cDigit);
						break;
					default :
						return;
				}
			}
			else
				sb.setCharAt(nDayStart+1,cDigit);
			// now reposition the cursor
			if ( nDayStart == 8 ) // last field, move to the end
				nNewPos = 10;
			else if (nDayStart == (nYearStart - 3))
				nNewPos = nYearStart + 2;
			else
				nNewPos = nDayStart+3;
		}
		// we're on the first index of the Year
		else if ( nPos == nYearStart) {
			// a 1 means 19 and a 2 means 20
			switch ( cDigit ) {
				case '1' :
					sb.setCharAt(nYearStart,'1');
					sb.setCharAt(nYearStart+1,'9');
					break;
				case '2' :
					sb.setCharAt(nYearStart,'2');
					sb.setCharAt(nYearStart+1,'0');
					break;
				default :
					return;
			}
			nNewPos = nYearStart+2;
		}
		// we're on the second index of the year
		else if ( nPos == nYearStart+1)
			return;
		// we're on the first digit of the decade
		else if ( nPos == nYearStart+2 ) {
			sb.setCharAt(nPos,cDigit);
		}
		// and if we're on the last digit of the year...
		else if ( nPos == nYearStart+3) {
			sb.setCharAt(nPos,cDigit);
			// When the year comes before the second separator, the caret jumps over that
			// separator.
			if((nYearStart <(nSecondSep)))
				nNewPos = nPos + 2;
		}
		// refresh the text so padded zeros show, then move the caret
		this.setText(sb.toString());
		this.setCaretPosition(nNewPos);
	}

	/** Process entering a date delimiter */
	private void processDelimiter ( ) {
		DateParser dateParser = dateParserSupplier.get();
		StringBuffer sb = new StringBuffer(this.getText ( ));
		int nPos = this.getCaretPosition();
		int nMonthStart = dateParser.MONTH_START;
		int nDayStart = dateParser.DAY_START;
		int nFirstSep = dateParser.FIRST_SEPARATOR;
		int nSecondSep = dateParser.SECOND_SEPARATOR;

		// if we're at the end of the month or day,
		// backspace over the digit and shift it over,
		// because without it, there is no way to get
		// to the end of the day (for example, if they
		// typed in jul 4, they wouldn't be able to hit
		// the year column).
		if ( (nPos == nMonthStart+1) || (nPos == nDayStart+1) ) {
			char c = sb.charAt(nPos-1);
			sb.setCharAt(nPos-1,'0');
			sb.setCharAt(nPos,c);
			setText ( sb.toString ( ) );
		}

		// move the cursor past the next separator
		if ( nPos <= nFirstSep )
			setCaretPosition(nFirstSep + 1);
		else if ( nPos <= nSecondSep )
			setCaretPosition(nSecondSep + 1 == dateParser.YEAR_START ? dateParser.YEAR_START + 2 : nSecondSep + 1);
	}

	/** Process hitting the backspace key */
	private void processBackspace ( ) {
		DateParser dateParser = dateParserSupplier.get();
		StringBuffer sb = new StringBuffer(this.getText());
		int nPos = this.getCaretPosition();
		int nNewPos = nPos - 1;

		if ( nPos == 0 )
			return;

		int nMonthStart = dateParser.MONTH_START;
		int nDayStart = dateParser.DAY_START;
		int nYearStart = dateParser.YEAR_START;
		int nSeasonStart = dateParser.SEASON_START;

		// if there's a seasonal char in there, only the
		// season text is cleared
		if (sb.charAt(nSeasonStart) == 'W' ||
		    sb.charAt(nSeasonStart) == 'S' ||
		    sb.charAt(nSeasonStart) == 'F' ||
		    sb.charAt(nSeasonStart) == 'A' ) {
			if ( nPos == (nSeasonStart+1) ) {
				sb.setCharAt(nSeasonStart,' ');
				nNewPos = nSeasonStart;
			}
			else if ( nPos == (nSeasonStart+3) ) {
				sb.setCharAt(nSeasonStart,' ');
				sb.setCharAt(nSeasonStart+1,' ');
				sb.setCharAt(nSeasonStart+2,' ');
				nNewPos = nSeasonStart;
			}
			setText ( sb.toString ( ) );
			setCaretPosition ( nNewPos );
			return;
		}

		if ( nPos == nMonthStart + 1 ) {
			if (sb.charAt(nMonthStart + 1) == '0') {
				sb.setCharAt(nMonthStart,' ');
				sb.setCharAt(nMonthStart + 1,' ');
				nNewPos = nMonthStart;
			}else{
					sb.setCharAt(nMonthStart,'0');
			}
		}
		// With the caret at the day start, backspace removes the month's last digit. "12" becomes
		// "01", and a month starting with '0' is blanked.
		if ( nPos == nDayStart) {
					if (sb.charAt(nMonthStart) == '0' ) {
							sb.setCharAt(nMonthStart,' ');
							sb.setCharAt(nMonthStart + 1,' ');
							nNewPos = nMonthStart;
						}else{
							char c = sb.charAt(nMonthStart);
							sb.setCharAt(nMonthStart,'0');
							sb.setCharAt(nMonthStart + 1,c);
							nNewPos = nDayStart;
						}

			}
		if ( nPos == nDayStart + 1 ) {
					if (sb.charAt(nDayStart + 1) == '0') {
					    sb.setCharAt(nDayStart,' ');
					    sb.setCharAt(nDayStart + 1,' ');
					    nNewPos = nDayStart;
					}else{
						sb.setCharAt(nDayStart,'0');
					}
				}
		// With the caret right after the century, backspace edits the day field the same way, as
		// if the century were skipped.
		if (nPos == nYearStart + 2)  {
				if (sb.charAt(nDayStart) == '0' ) {
							sb.setCharAt(nDayStart,' ');
							sb.setCharAt(nDayStart + 1,' ');
							nNewPos = nDayStart;
						}else{
							char c = sb.charAt(nDayStart );   //get day chars
							sb.setCharAt(nDayStart,'0');   //put 0 on day first char
							sb.setCharAt(nDayStart + 1,c);  //put old day first char in 2nd day char
							nNewPos = nYearStart + 2;
						}
			}
		// removing the third year digit shifts the last digit left
		if ( nPos == nYearStart + 3) {
			// Guards text shorter than the caret position before shifting the last year digit
			// left.
			if ( sb.length() > nPos )
			{
				sb.setCharAt(nPos-1,sb.charAt(nPos));
				sb.setCharAt(nPos,' ');
			}
			else{
				sb.setCharAt ( nPos-1,' ');
			}

			nNewPos = nYearStart+2;
		}
		if ( nPos == nYearStart+4) {
			sb.setCharAt ( nYearStart+3,' ');
			nNewPos = nYearStart+3;
		}

		setText(sb.toString());
		setCaretPosition(nNewPos);
	}

	/** Process hitting the delete key */
	private void processDelete ( ) {
		DateParser dateParser = dateParserSupplier.get();
		StringBuffer sb = new StringBuffer(this.getText());
		int nPos = this.getCaretPosition();
		// defaults...
		int nNewPos = nPos;

		// if there's no characters to the right, don't do anything
		if ( nPos == 10 )
		{
			return;
		}

		int nMonthStart = dateParser.MONTH_START;
		int nDayStart = dateParser.DAY_START;
		int nYearStart = dateParser.YEAR_START;

		int nFirstSep = dateParser.FIRST_SEPARATOR;
		int nSecondSep = dateParser.SECOND_SEPARATOR;

		if ( (nPos == nFirstSep) || (nPos == nSecondSep ) )
		{
			return;
		}

		if (nPos == nMonthStart)
		{
			if (sb.charAt(nMonthStart + 1) == '0')
			{
				sb.setCharAt(nMonthStart,' ');
				sb.setCharAt(nMonthStart + 1,' ');
			}
			else{
				if (sb.charAt(nMonthStart) != ' ')
				{
					sb.setCharAt(nMonthStart,'0');
					nNewPos = nPos + 1;
				}
			}
		}

		if (nPos == nMonthStart + 1)
		{
			if (sb.charAt(nMonthStart) == '0')
			{
				sb.setCharAt(nMonthStart,' ');
				sb.setCharAt(nMonthStart + 1,' ');
				nNewPos = nMonthStart;
			}
			else{
				char c = sb.charAt(nMonthStart);
				sb.setCharAt(nMonthStart,'0');
				sb.setCharAt(nMonthStart + 1,c);
				nNewPos = nMonthStart + 1;
			}
		}

		if (nPos == nDayStart)
		{
			 if (sb.charAt(nDayStart + 1) == '0')
			 {
				 sb.setCharAt(nDayStart,' ');
				sb.setCharAt(nDayStart + 1,' ');
			}
			else{
				if (sb.charAt(nDayStart) != ' ')
				{
					sb.setCharAt(nDayStart,'0');
					nNewPos = nDayStart + 1;
				}
			}
		}

		if (nPos == nDayStart + 1)
		{
			if (sb.charAt(nDayStart) == '0')
			{
				sb.setCharAt(nDayStart,' ');
				sb.setCharAt(nDayStart + 1,' ');
				nNewPos = nDayStart;
			}
			else{
				char c = sb.charAt(nDayStart);
				sb.setCharAt(nDayStart,'0');
				sb.setCharAt(nDayStart + 1,c);
				nNewPos = nDayStart + 1;
			}
		}

		// delete does nothing on the century digits or the last year digit
		if ( (nPos == nYearStart) || (nPos == nYearStart+1) || (nPos == nYearStart+3) )
		{
			return;
		}

		// on the third year digit, shift the last digit left
		if ( nPos == nYearStart+2 ) {
			char c = sb.charAt ( nYearStart+3 );
			sb.setCharAt ( nYearStart+2,c );
			sb.setCharAt ( nYearStart+3,' ');
			nNewPos = nPos;
		}
		setText ( sb.toString ( ) );
		setCaretPosition ( nNewPos );
	}

	private boolean isPassKey ( int nKeyCode ) {
		boolean bIsValid = false;
		for ( int i = 0; i < m_naPassKeys.length; i++ ) {
			if ( nKeyCode == m_naPassKeys[i] ) {
				bIsValid = true;
				break;
			}
		}
		return bIsValid;
	}

	/**
	 * Turn off listeners, let components garbage collect.
	 */
	public void prepareForGc ( ) {
		// Only the focus listener is removed. Registered change listeners stay attached.
		removeFocusListener ( this );
		return;
	}
	public String getText ( ) {
		String toReturn =  super.getText ( );
		return toReturn;
	}

	/**
	 * Set the text to the string.  If a null or empty value is sent across,
	 * the blank date will be used.
	 *
	 * @param sText the date text
	 */
	public void setText ( String sText ) {
		// Null or empty text becomes the blank date, and the baseline is reset so the blank date
		// becomes the new unchanged value. Other text only sets the baseline if none is held yet.
		if ( sText == null || sText.isEmpty() ) {
			super.setText ( datefield.getBlankDate() );
			super.setCaretPosition ( 0 );
			m_OriginalText = null;
		}
		else
			super.setText ( sText );
		if ( m_OriginalText == null )
			m_OriginalText = getText ( );
	}

	@Override
	public Component getComponent ( ) {
		return this;
	}

	public void focusGained(FocusEvent e) {
		DateParser dateParser = dateParserSupplier.get();
		setCaretPosition (dateParser.YEAR_POSITION == 0 ? 2 : 0);
		int newLength = getText().length();
		if(m_nSavedLength > 0 && newLength > 0){
			setSelectionStart(m_nSavedStart);
			// The text may be shorter than when the selection was saved, so the end is clamped to
			// the current length. The caret set above is replaced by the restored selection.
			if(newLength < m_nSavedStop){
				setSelectionEnd(newLength);
			}else{
				setSelectionEnd(m_nSavedStop);
			}
		}
	}

	public void focusLost(FocusEvent e) {
		String selText = getSelectedText();
		if(selText == null){
			m_nSavedLength = 0;
		}else{
			m_nSavedLength = selText.length();
		}
		if(m_nSavedLength > 0){
			m_nSavedStart = getSelectionStart();
			m_nSavedStop  = getSelectionEnd();
		}
		String sText = getText ( );
		try {
			datefield.parse(sText);
			}
		catch(ParseException pe){
			// An unparsable date takes focus back and puts the caret at the parser's error offset.
			// The change check below still runs.
			requestFocus();
			setCaretPosition(pe.getErrorOffset());
		}

		// if the text value has changed, fire a change event
		if ( !sText.equals ( m_OriginalText ) ) {
			m_OriginalText = sText;
			fireChange ( );
		}
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

		/**
		 * Remove a ChangeListener from the component
		 */
		public void removeChangeListener(ChangeListener l) {
			listenerList.remove(ChangeListener.class, l);
		}

		/**
		 * Fire an event to any registered listeners
		 */
		public void fireChange() {
			Object[] listeners = listenerList.getListenerList();
			ChangeListener cListener = null;
			ChangeEvent e = new ChangeEvent(this);
			// EventListenerList stores class and listener in alternating pairs, so this walks
			// backwards two at a time and calls the most recently added listener first.
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==ChangeListener.class) {
					cListener = (ChangeListener)listeners[i+1];
					cListener.stateChanged(e);
				}
			}
		}
}
// cdatefield
