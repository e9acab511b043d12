package com.taltalix.circ.ecom;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A text control that will only accept a credit card expiration date.
 * Validation is done on a key by key basis.
 * The control returns a String of 4 characters from getText(): "MMYY".
 */
public class CreditCardExpirationField extends JTextField implements FocusListener {

	
	/**
	 * Construct a credit card expiration field with the specified number
	 * of columns.
	 */
	public CreditCardExpirationField(int columns) {
		// The shown text is kept at five characters, "MM/YY", with the slash at index 2 and spaces
		// in blank slots.
		super(columns);
		super.setText("  /  ");
		addFocusListener(this);
	}

	
	/**
	 * The text is valid iff it is 4 digits long and
	 * the first digit is 0 or 1.
	 */
	public boolean isValid() {
		return isValid(getText());
	}
	
	
	/**
	 * The text is valid iff it is 4 digits long and
	 * the first digit is 0 or 1.
	 */
	private boolean isValid(String text) {
		// test of length 
		if (text.length() != 4)
			return false;
		
		// test first digit 
		char c = text.charAt(0);
		// Only the first month digit is limited here. Its pairing with the second digit (01 to 12)
		// is enforced per keystroke in handleDigit.
		if (!(c >= '0' && c <= '1'))	
			return false;
		
		// test second digit 
		c = text.charAt(1);
		if (!(c >= '0' && c <= '9'))
			return false;
			
		// test third digit
		c = text.charAt(2);
		if (!(c >= '0' && c <= '9'))
			return false;
			
		// test fourth digit 
		c = text.charAt(3);
		if (!(c >= '0' && c <= '9'))
			return false;	

		return true;	
	}
		
	
	/**
	 * The text ("MM/YY") is accepted only if it's a valid expiration date;
	 * null or blank text resets the field.
	 */
	public void setText(String text) {
		if (text == null || text.trim().length() == 0) {
			super.setText("  /  ");
			return;
		}	
		
		// Expects the slash at index 2: "12/34" is tested as "1234". Text that fails is ignored
		// and the field keeps its old value.
		String testToTest = text.substring(0, 2) + text.substring(3); 
		if (isValid(testToTest)) {
			super.setText(text);
		}
		return;
	}

	
	/**
	 * Should always return 4 characters.
	 */
	public String getText() {
		try {
			String oldText = super.getText();
			// Drops the slash, so shown "12/34" returns "1234" and a blank field returns four
			// spaces.
			String newText = oldText.substring(0, 2) + oldText.substring(3);
			return newText; 
		}	
		catch (NullPointerException npe) {
			return "  /  ";
		} 
		catch (StringIndexOutOfBoundsException sioobe) {
			return "  /  ";
		}	
	}


	/**
	 * Handle an LEFTARROW event.
	 */
	private void handleLeft(int pos) {
		if (pos == 0) {
			return;
		}	

		pos--;
		// Caret position 2 sits before the slash, where no digit can be typed, so it is skipped.
		if (pos == 2)
			pos--;

		setCaretPosition(pos);
		return;
	}


	/**
	 * Handle an RIGHTARROW.
	 */
	private void handleRight(int pos) {
		if (pos == 5) {
			return;
		}	

		pos++;
		if (pos == 2)
			pos++;

		setCaretPosition(pos);
		return;
	}


	/**
	 * Handle a BACKSPACE event.
	 */
	private void handleBackspace(int pos) {
		if (pos == 0) {
			return;
		}	

		// find focus and adjust to exclude the slash
		pos--;
		// Backspace at caret 3 blanks the second month digit (index 1), never the slash.
		if (pos == 2)
			pos--;

		// blank out the character at focus
		StringBuffer buf = new StringBuffer(super.getText());
		buf.setCharAt(pos, ' ');
		super.setText(buf.toString());

		// now reposition the cursor onto the previous
		// location (ready to enter the digit for that
		// slot over again)
		setCaretPosition(pos);
		
		return;
	}


	/**
	 * Handle a DELETE event.
	 */
	private void handleDelete(int pos) {
		clearSelectedCharacters();
		return;
	}


	/**
	 * Handle the HOME event.
	 */
	private void handleHome(int pos) {
		setCaretPosition(0);
	}	

	
	/**
	 * Handle the END event.
	 */
	private void handleEnd(int pos) {
		setCaretPosition(5);
	}	


	/** 
     * Interpret a key event.
 	 */
    private void keyPressed(KeyEvent e) {
    	int code = e.getKeyCode();
    	int pos = getCaretPosition();
    	
		switch (code) {
			case KeyEvent.VK_LEFT :
				handleLeft(pos);
				break;
		
			case KeyEvent.VK_RIGHT :
				handleRight(pos);
				break;

			case KeyEvent.VK_BACK_SPACE :
				handleBackspace(pos);
				break;
				
			case KeyEvent.VK_DELETE :
				handleDelete(pos);
				break;

			case KeyEvent.VK_HOME :
				handleHome(pos);
				break;
					
			case KeyEvent.VK_END :
				handleEnd(pos);
				break;					

			default :
				break;	
		}
    }


	/** 
	 * Clear the characters in the text that are associated with
	 * the selected characters.
 	 */
	private void clearSelectedCharacters() {
		int start = getSelectionStart();
		int stop = getSelectionEnd();
	
		// if stop > start then there are characters to delete
		if (stop > start) {
			char[] buf = super.getText().toCharArray();
			for (int i = start; i < stop; i++)
				buf[i] = ' ';

			// replace the slash	
			buf[2] = '/';
			super.setText(new String(buf));
			setCaretPosition(start);
		}
	}


	/**
	 * Handle a digit event.
	 */
	private boolean handleDigit(char ch, int pos) {
		boolean isValid = false;
		char c0;

		switch (pos) {
			case 0:
				// The selection is cleared before the digit is checked, so a rejected digit still
				// blanks it.
				clearSelectedCharacters();
				isValid = ch == '0' || ch == '1';
				break;

			case 1:
				clearSelectedCharacters();
				c0 = super.getText().charAt(0);
				// A leading 0 allows 1-9 and anything else allows 0-2, which keeps the month
				// within 01-12.
				if (c0 == '0')
					isValid = ch >= '1' && ch <= '9';
				else
					isValid = ch >= '0' && ch <= '2';
				break;

			case 3:
			case 4:
				clearSelectedCharacters();
				isValid = ch >= '0' && ch <= '9';
				break;

			default:
				break;
		}

		return isValid;		
	}
						
						
	/** 
     * Test the validity of the typed character and either:
     * 1) if valid, a) put the char in the textbfield
     *              b) move the cursor to the next position
     * 2) if invalid, ignore it and return without doing (1).
 	 */
    private void keyTyped(KeyEvent e) {
    	boolean display = false;

		char ch = e.getKeyChar();
		int pos  = getCaretPosition();

		if (Character.isDigit(ch)) 
			display = handleDigit(ch, pos);

		if (display) {
			StringBuffer buf = new StringBuffer(super.getText());
			buf.setCharAt(pos, ch);
			super.setText(buf.toString());

			// After the second month digit the caret jumps past the slash to the year.
			if (pos == 1)
				setCaretPosition(3);
			else	
				setCaretPosition(pos+1);
		}
 		return;   
    }
	
	
	/**
	 * Process a KeyEvent.
	 */
	public void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) 
			keyPressed(e);
		else 	
			if (e.getID() == KeyEvent.KEY_TYPED) 
				keyTyped(e);	

		// Every key event is consumed, releases included, and super is not called, so default text
		// editing never runs and all changes go through the handlers above.
		e.consume();
	}
	

	/**
	 * Handle focus gained.
	 */
	public void focusGained(FocusEvent e) {
		setCaretPosition(0);
	}


	/**
	 * Handle focus lost.
	 * Default implementation is a no-op.
	 */
	public void focusLost(FocusEvent e) { }
}
