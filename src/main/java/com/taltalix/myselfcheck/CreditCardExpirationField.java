/*
 * A masked MM/YY text field whose text is always the five-character template "  /  ", with the
 * slash kept at index 2. processKeyEvent consumes every key event and routes it: pressed keys go
 * to the caret-moving and clearing handlers, and typed digits go to handleDigit, which decides
 * whether the digit fits its position. Accepted digits overwrite text in place, so the length
 * stays five and the caret steps over the slash. getText hands back the four digits as MMYY, and
 * isValid checks them as a month from 01 to 12 followed by two year digits.
 */
package com.taltalix.myselfcheck;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class CreditCardExpirationField extends JTextField implements FocusListener
{
	/**
	 * The field listens to its own focus events, so each time it gains focus the caret returns to
	 * the start.
	 */
	public CreditCardExpirationField(int columns)
	{
		super(columns);
		setText("  /  ");
		addFocusListener(this);
	}

	// Returns the date as MMYY, without the slash.
	public String getText()
	{
		String    oldText = super.getText();

		// This drops index 2, the slash, so "07/25" becomes "0725"; the template keeps the text at
		// five characters.
		return(new StringBuffer().append(oldText.substring(0,2))
				.append(oldText.substring(3)).toString());
	}
	
	/**
	 * A blank fails because a space sorts below '0'. For example, "13/25" reads as "1325": c0 is
	 * '1' and '3' is above '2', so the result is false.
	 */
	public boolean isValid()
	{
		String    text = getText();
		char      ch = text.charAt(0);
		
		if ( ch < '0' || ch > '1' )
			return false;
		
		char      c0 = ch;
		
		ch = text.charAt(1);
		
		if ( c0 == '0' ? ( ch < '1' || ch > '9' ) : ( ch < '0' || ch > '2' ) )
			return false;
		
		ch = text.charAt(2);
		
		if ( ch < '0' || ch > '9' )
			return false;
		
		ch = text.charAt(3);
		
		if ( ch < '0' || ch > '9' )
			return false;
		
		return true;
	}

	private void handleLeft(int pos)
	{
		if ( pos == 0 )
			return;
	
		// Moving left from 3 would land on the slash at 2, so the caret steps once more, to 1.
		if ( --pos == 2 )
			pos--;

		setCaretPosition(pos);
	}

	private void handleRight(int pos)
	{
		if ( pos == 5 )
			return;
		
		// Moving right from 1 skips the slash and lands on 3; at 5, the end, nothing happens.
		if ( ++pos == 2 )
			pos++;

		setCaretPosition(pos);
	}

	private void handleBackspace(int pos)
	{
		if ( pos == 0 )
			return;
	
		// This blanks the character before the caret and skips the slash: with the caret at 3,
		// index 1 is cleared and the caret stays at 1.
		if ( --pos == 2 )
			pos--;

		StringBuffer  buf = new StringBuffer(super.getText());
		
		buf.setCharAt(pos,' ');
		setText(buf.toString());
		setCaretPosition(pos);
	}
	
	private void handleDelete(int pos)
	{	clearSelectedCharacters();
	}

	private void handleHome(int pos)
	{	setCaretPosition(0);
	}

	private void handleEnd(int pos)
	{	setCaretPosition(5);
	}
	
	/**
	 * Keys not listed here do nothing, because processKeyEvent never passes them on to JTextField.
	 */
	private void keyPressed(KeyEvent e)
	{
		int       code = e.getKeyCode();
		int       pos = getCaretPosition();

		switch ( code )
		{	case KeyEvent.VK_LEFT:
				handleLeft(pos);
				break;

			case KeyEvent.VK_RIGHT:
				handleRight(pos);
				break;

			case KeyEvent.VK_BACK_SPACE:
				handleBackspace(pos);
				break;

			case KeyEvent.VK_DELETE:
				handleDelete(pos);
				break;

			case KeyEvent.VK_HOME:
				handleHome(pos);
				break;

			case KeyEvent.VK_END:
				handleEnd(pos);
				break;
		}
	}

	private void clearSelectedCharacters()
	{	int       start = getSelectionStart();
		int       stop = getSelectionEnd();

		// Selected characters become spaces rather than being removed, which keeps the
		// five-character layout.
		if ( stop > start )
		{	char[] buf = super.getText().toCharArray();
			
			for ( int i = start; i < stop; i++ )
				buf[i] = ' ';
/*
 * Add slash in case of backspace or delete.
 */
			buf[2] = '/';
			setText(new String(buf));
			setCaretPosition(start);
		}
	}

	/**
	 * Each allowed position first clears any selection and then tests the digit; position 2 (the
	 * slash) and position 5 fall through to false. At position 1 the limit depends on the month
	 * digit already at index 0.
	 */
	private boolean handleDigit(char ch, int pos)
	{	String    text;
	
		switch ( pos )
		{	case 0:
				clearSelectedCharacters();
				return ( ch == '0' || ch == '1' ) ? true : false;
			
			case 1:
				clearSelectedCharacters();
				text = super.getText();
				char c0 = text.charAt(0);
				
				if ( c0 == '0' )
					return ( ch < '1' || ch > '9' ) ? false : true;
				else
				  return ( ch < '0' || ch > '2' ) ? false : true;
			
			case 3:     // Fall thru
			case 4:
				clearSelectedCharacters();
				return ( ch < '0' || ch > '9' ) ? false : true;
		}
		
		return false;
	}
	
	private void keyTyped(KeyEvent e)
	{	boolean   display = false;
		char      ch = e.getKeyChar();
		int       pos = getCaretPosition();
			
		// Typed characters that are not digits leave display false and are dropped.
		if ( Character.isDigit(ch) )
			display = handleDigit(ch,pos);
	
		if ( display )
		{	StringBuffer  buf = new StringBuffer(super.getText());
		
			// The digit overwrites the character under the caret instead of being inserted.
			buf.setCharAt(pos,ch);
			setText(buf.toString());
			
			// Skip over the slash after the month.
			if ( pos == 1 )
			{	setCaretPosition(3);
			}  
			else
				setCaretPosition(pos + 1);
		}
	}

	public void processKeyEvent(KeyEvent e)
	{
		if ( e.getID() == KeyEvent.KEY_PRESSED )
			keyPressed(e);
		else if ( e.getID() == KeyEvent.KEY_TYPED )
			keyTyped(e);
		
		// Because super.processKeyEvent is never called, only the handlers here ever change the
		// text.
		e.consume();
	}

	public void focusGained(FocusEvent e)
	{	setCaretPosition(0);
	}

	public void focusLost(FocusEvent e)
	{
	}
}
