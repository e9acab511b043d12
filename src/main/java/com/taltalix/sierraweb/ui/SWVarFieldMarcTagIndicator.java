/*
 * Text field whose constructor argument sets its visible column count and is also kept as a stored
 * value.
 */
package com.taltalix.sierraweb.ui;

import javax.swing.JTextField;

public class SWVarFieldMarcTagIndicator extends JTextField {
	Integer _maximumNumberOfCharacters;
	
	public SWVarFieldMarcTagIndicator(
		Integer _maximumNumberOfCharacters)
	{
		super(_maximumNumberOfCharacters.intValue());
		this._maximumNumberOfCharacters = _maximumNumberOfCharacters;
	}
}
