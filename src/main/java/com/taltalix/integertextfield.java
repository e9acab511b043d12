/*
 * A text field that accepts only digits, plus '%' or '.' when enabled. It reads and writes its
 * text as a US-format number. The inner document filters each insertion, and maskDigit can bar
 * chosen digits.
 */
package com.taltalix;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class integertextfield extends iiitextfield {
	private Toolkit toolkit;
	// used for formatting integer values
	private NumberFormat integerFormatter;
	/**
	 * Stays null until maskDigit is first called, and isMaskedDigit treats null as no masks.
	 */
	private Hashtable m_IntTable = null;
	private boolean m_ballowPercents = false;
	private boolean m_ballowDecimal = false;

	public integertextfield() {
		this(0, 10);
	}

	public integertextfield(int value, int columns) {
		this(value, columns, true);
	}

	public integertextfield(int value, int columns, boolean bUseDefaultVal) {
		super(columns);
		setDocument(new integertextdocument());
		toolkit = Toolkit.getDefaultToolkit();
		integerFormatter = NumberFormat.getNumberInstance(Locale.US);
		// The decimal flag is still false when this runs, so parsing is set to integer-only.
		integerFormatter.setParseIntegerOnly( !m_ballowDecimal );
		if (bUseDefaultVal)
			setValue(value);
	}

	public void setAllowPercents( boolean value ) {
		m_ballowPercents = value;
	}

	public void setAllowDecimal( boolean whether ) {
		m_ballowDecimal = whether;
	}

	public boolean getAllowPercents() {
		return m_ballowPercents;
	}

	public int getValue() {
		int retVal = 0;
		try {
			// Parsing reads the leading number: "12%" gives 12 and "3.7" gives 3. Empty or
			// non-numeric text beeps and returns 0.
			retVal = integerFormatter.parse(getText()).intValue();
		} catch (ParseException e) {
			toolkit.beep();
		}
		return retVal;
	}

	public void setValue(int value) {
		setText(integerFormatter.format(value));
	}

	public void maskDigit(char cDigit) {
		if (m_IntTable == null)
			m_IntTable = new Hashtable();
			
		Character c = new Character(cDigit);
		m_IntTable.put(c, c);
	}

	public boolean isMaskedDigit(char cDigit) {
		Character c = new Character(cDigit);
		if (m_IntTable == null)
			return false;

		return m_IntTable.containsKey(c);
	}

	protected class integertextdocument extends PlainDocument {
		public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException {
			// Each character is kept or dropped on its own, with one beep per dropped character.
			// Pasting "1a2" inserts "12" and beeps once.
			char[] source = text.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			for (int i = 0; i < result.length; i++) {
				if (Character.isDigit(source[i])
					&& !isMaskedDigit(source[i])) {
					result[j++] = source[i];
				} else if (m_ballowPercents && source[i] == '%') {
					result[j++] = source[i];
				}else if (m_ballowDecimal && source[i] == '.' ) {
				    result[j++] = source[i];
				}else {
					toolkit.beep();
				}
			}

			super.insertString(offs, new String(result, 0, j), attributes);
		}
	}

}
