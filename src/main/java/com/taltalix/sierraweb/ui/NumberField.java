package com.taltalix.sierraweb.ui;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NumberField extends JFormattedTextField {

	/**
	 * Each NumberField gets its own formatter, which serves as default, display and edit
	 * formatter. It takes integers only, with no grouping, e.g. 12345 rather than 12,345.
	 */
	private static NumberFormatter intFormatter;
	
	public NumberField(int columns) {
		super(new DefaultFormatterFactory(createIntFormatter()));
		setColumns(columns);
	}
	
	private static NumberFormatter getIntFormatter() {
		if (intFormatter == null) {
			intFormatter = createIntFormatter();
		}
		
		return intFormatter;
	}
	
	private static NumberFormatter createIntFormatter() {
		NumberFormat intfmt = NumberFormat.getIntegerInstance();
		intfmt.setGroupingUsed(false);
		return new NumberFormatter(intfmt);
	}
	
}
