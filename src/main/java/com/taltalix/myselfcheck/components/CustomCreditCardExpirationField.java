/*
 * Credit card expiration field whose colors and text come from preferences. The constructor calls
 * refresh once, and callers can call it again to pick up changed preferences.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.circ.ecom.CreditCardExpirationField;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

public class CustomCreditCardExpirationField extends CreditCardExpirationField
implements PreferenceRefreshable {
	
	private PreferenceFormatter formatter;
	
	public CustomCreditCardExpirationField(PreferenceFormatter formatter, int size)
	{
		super(size);
		this.formatter = formatter;
		// This call comes after the formatter is stored, so the first refresh already shows the
		// formatted text instead of an empty field.
		refresh();
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable#refresh()
	 */
	@Override
	public void refresh()
	{
		setForeground(Utils.getDefaultFieldForeground());
		setBackground(Utils.getDefaultFieldBackground());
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
