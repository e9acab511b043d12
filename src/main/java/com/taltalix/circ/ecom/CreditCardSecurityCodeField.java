package com.taltalix.circ.ecom;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text control that will only accept a credit card security code:
 * digits only, at most 4 of them.
 */
public class CreditCardSecurityCodeField extends JTextField {

	private static final int MAX_DIGITS = 4;

	/**
	 * Construct a credit card security code field with the
	 * specified number of columns.
	 */
	public CreditCardSecurityCodeField(int columns) {
		super(columns);
		setDocument(new CustomDocument());
	}


	private class CustomDocument extends PlainDocument {

		/**
		 * the parameter is valid if it's a digit and the
		 * total string length is less than or equal to 4.
		 */
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			for (int i = 0; i < str.length(); i++) {
				if (!Character.isDigit(str.charAt(i))) {
					return;
				}
			}

			if (getLength() + str.length() > MAX_DIGITS) {
				return;
			}

			super.insertString(offset, str, a);
		}
	}
}
