/*
 * Credit card number field whose field colors and initial text come from preferences through
 * refresh. The constructor calls refresh once, and callers can repeat it after a change.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.circ.ecom.CreditCardNumberField;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

public class CustomCreditCardNumberField extends CreditCardNumberField
								implements PreferenceRefreshable {
	
	private PreferenceFormatter formatter = null;
	
	public CustomCreditCardNumberField(PreferenceFormatter formatter, int size)
	{
		super(size);
		this.formatter = formatter;
		refresh();
	}
	
	@Override
	public void refresh()
	{
		setForeground(Utils.getDefaultFieldForeground());
		setBackground(Utils.getDefaultFieldBackground());
		// Disabled text uses the same color as enabled text, so disabling the field does not
		// change how its text looks.
		setDisabledTextColor(getForeground());
		if(formatter != null)
		{
			setText(formatter.format());
		}
		else
		{
			setText("");
		}
	}
}
