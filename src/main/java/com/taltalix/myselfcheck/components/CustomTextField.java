/*
 * Text field whose colors and text follow preferences. Refresh applies the field foreground and
 * background, keeps disabled text the same color, and replaces the content with the formatter's
 * output or an empty string. Each constructor that takes a formatter stores it before calling
 * refresh.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import javax.swing.JTextField;

/**
 * This component is a subclass of JTextField, which sets its font color
 * to Utils.getDefaultFieldForeground() on refresh.
 * The background color will be the same as Utils.getDefaultFieldBackground().
 */
public class CustomTextField extends JTextField
							 implements PreferenceRefreshable {
	private PreferenceFormatter formatter = null;
	
	public CustomTextField()
	{
		refresh();
	}
	
	public CustomTextField(int size)
	{
		super(size);
		refresh();
	}
	
	public CustomTextField(PreferenceFormatter formatter)
	{
		setPreferenceFormatter(formatter);
		refresh();
	}
	
	public CustomTextField(PreferenceFormatter formatter, int size)
	{
		super(size);
		setPreferenceFormatter(formatter);
		refresh();
	}
	
	/**
	 * Only stores the formatter; the displayed text changes at the next refresh.
	 */
	public void setPreferenceFormatter(PreferenceFormatter formatter)
	{
		this.formatter = formatter;
	}
	
	public PreferenceFormatter getPreferenceFormater()
	{
		return formatter;
	}
	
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
			// Without a formatter, refresh clears whatever text the field held, including typed
			// input.
			setText("");
		}
	}
}
