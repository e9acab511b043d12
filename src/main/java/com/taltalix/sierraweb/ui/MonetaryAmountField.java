/*
 * Formatted text field for money amounts that always right-aligns its text, with the factory
 * supplying the display and edit formatters.
 */
package com.taltalix.sierraweb.ui;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

public class MonetaryAmountField extends JFormattedTextField {

	
	public MonetaryAmountField(AbstractFormatterFactory factory) {
		super(factory);
		setHorizontalAlignment(JTextField.RIGHT);
	}
	
	public MonetaryAmountField(AbstractFormatterFactory factory, Object currentValue) {
		super(factory, currentValue);
		setHorizontalAlignment(JTextField.RIGHT);
	}
	
	
}
