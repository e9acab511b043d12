package com.taltalix.myselfcheck;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class CreditCardNumberField extends JTextField
{
	public CreditCardNumberField(int columns)
	{
		super(columns);
		setDocument(new CustomDocument(this));
	}

	// Masks all but the last four digits.
	public String getObfuscatedText()
	{	String    text = getText();
		int       len = text.length();
	
		if ( len == 0 )
			return "";
		
		StringBuffer  buf = new StringBuffer();
		int           stop = len - 4;

		if ( stop < 0 )
			stop = 0;
		else
			for ( int i = 0; i < stop; i++ )
				buf.append('*');

		for ( int i = stop; i < len; i++ )
			buf.append(text.charAt(i));
	
		return buf.toString();
	}

	// Accepts digits only, up to 19 of them.
	private static class CustomDocument extends PlainDocument
	{
		private final CreditCardNumberField	field;
		
		private CustomDocument(CreditCardNumberField field)
		{
			this.field = field;
		}
		
		/**
		 * One non-digit rejects the whole insert, so pasted text containing spaces is dropped. The
		 * length test runs on the resulting length.
		 */
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
		{
			for ( int i = 0; i < text.length(); i++ )
			{
				if ( !Character.isDigit(text.charAt(i)) )
					return;
			}
	
			if ( getLength() + text.length() > 19 )
				return;

			super.insertString(offset,text,attributes);
		}
	}
}
