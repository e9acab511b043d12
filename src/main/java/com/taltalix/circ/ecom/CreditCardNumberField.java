package com.taltalix.circ.ecom;

import com.taltalix.AppContext;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class CreditCardNumberField extends JTextField {

	private static final String uiClassID = "IIICreditCardNumberFieldUI";
	
	private char echoChar;
	private boolean echoCharIsSet = false;

	/* static initializer */
	static {
		/*
		 * using the lazy evaluation made available by the
		 * UIManager class and the UIDefaults class, 
		 * only instatiate the class when we need  a
		 * UI instance
		 */
		UIManager.put(uiClassID, "com.taltalix.circ.ecom.CreditCardNumberFieldUI");
	}

	/**
	 * Construct a credit card number field with the 
	 * specified number of columns.
	 */
	public CreditCardNumberField(int columns) {
		super(columns);
		// Every insertion, whether typed, pasted or from setText, passes through CustomDocument's
		// digit and length check.
		setDocument(new CustomDocument());			
	}

	/**
	 * Returns the name of the UI class that implements the L&F for this component.
	 */
	public String getUIClassID() {
		
		/* the web skin uses the default text field UI */
		if (AppContext.isWebSkin()) {		
			return super.getUIClassID();
		}
		else {	
			return uiClassID;
		}	
	}

	public void setEchoChar(char ch) {
		echoChar = ch;
		echoCharIsSet = true;
		// Masking changes the drawn widths, so both a repaint and a relayout are requested.
		repaint();
		revalidate();
	}

	public char getEchoChar() {
		return echoChar;
	}

	/**
	 * Return true if an echo has been set for the Textfield
	 */
	public boolean echoCharIsSet() {
		return echoCharIsSet;
	}

	/**
	 * Clears the echo character that was previously set by setEchoChar().
	 */
	public void clearEchoChar() {
		echoCharIsSet = false;
		repaint();
		revalidate();
	}

	/**
	 * Cut the selected text to the clipboard.
	 *
	 * If an echo character is set, only an error indication is given.
	 */
    public void cut() {
		// Blocked while masked so the full number never reaches the clipboard.
		if (echoCharIsSet()) {
			UIManager.getLookAndFeel().provideErrorFeedback(this);
			return;
		}
		super.cut();
	}
		
	/**
	 * Copy the selected text to the clipboard.
	 *
	 * If an echo character is set, only an error indication is given.
	 */
    public void copy() {
		if (echoCharIsSet()) {
			UIManager.getLookAndFeel().provideErrorFeedback(this);
			return;
		}
		super.copy();
	}
	
	/**
	 * the digit string is valid if it consists of digits only
	 * and is no longer than 19.  
	 */
	private boolean isValid(String text) {
		// An empty string passes.
		if (text.length() > 19)  
			return false;
			
		for (int i = 0; i < text.length(); i++)  
			if (!Character.isDigit(text.charAt(i)))  
				return false;
		
		return true;	
	}
	
	public void setText(String text) {
		if (echoCharIsSet()) { 	
			// Rejected text leaves the field unchanged.
			if (text == null || isValid(text))
				super.setText(text);
		}
		else
			super.setText(text);
	}
	
	public String getObfuscatedText() {
		return obfuscateText(getText());
	}

	
	public static String obfuscateText(String text) {
		
		int len = text.length();
		if  (len == 0)
			return "";

		StringBuffer buf = new StringBuffer();	
		// All but the last four characters become '*': "123456789" gives "*****6789". Text of up
		// to four characters is returned unchanged.
		int stop = len - 4;

		// text shorter than 4 characters is shown as is
		if (stop < 0)	
			stop = 0;
		else		
			for (int i = 0; i < stop; i++)
				buf.append('*');
		
		for (int i = stop; i < len; i++)
			buf.append(text.charAt(i));
		
		return buf.toString(); 	
	} 	
	
	
	private class CustomDocument extends PlainDocument {

		/**
		 * the parameter is valid if it's a digit and the
		 * total string length is less than or equal to
		 * 19.
		 */	
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			// A single non-digit rejects the whole insertion; nothing is partly inserted.
			for (int i =0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (!Character.isDigit(ch)) {
					return;
				}	
			}
			
			// The cap is 19 digits; an insertion that would go past it is dropped entirely.
			if (getLength() + str.length() > 19)	 {
				return;
			}	
			
			super.insertString(offset, str, a);
		}
	}
}
