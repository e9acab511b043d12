package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * This component is a subclass of JLabel, which sets its font color to
 * Utils.getDefaultForeground() on refresh.
 * The BackgroundColor defaults to Utils.getDefaultBackground().
 */
public class CustomLabel extends JLabel
						implements PreferenceRefreshable
{
	private Preference iconPreference;
	private PreferenceFormatter formatter;
	private String rawText = null;
	/**
	 * Captured at construction. A later setBackgroundColor applies only at the next refresh().
	 */
	private Color BackgroundColor = Utils.getDefaultBackground();
	
	/**
	 * Construct a CustomLabel with the given icon preference, and
	 * default formatter (with text preference).
	 * @param iconPreference
	 * @param textPreference
	 */
	public CustomLabel(Preference iconPreference,
						Preference textPreference)
	{
		super("");
		this.iconPreference = iconPreference;
		formatter = new DefaultFormatter(textPreference);
		refresh();
	}
	
	/**
	 * Construct a CustomLabel with the given icon preference and formatter.
	 * @param iconPreference
	 * @param formatter
	 */
	public CustomLabel(Preference iconPreference, PreferenceFormatter formatter)
	{
		super("");
		this.iconPreference = iconPreference;
		this.formatter = formatter;
		refresh();
	}
	
	/**
	 * Construct a CustomLabel with the given text preference, and
	 * default formatter (with text preference). Icon will be null.
	 * @param textPreference
	 */
	public CustomLabel(Preference textPreference)
	{
		this(null, textPreference);
	}
	
	/**
	 * Construct a CustomLabel with the given formatter, and null icon
	 * preference.
	 * @param formatter
	 */
	public CustomLabel(PreferenceFormatter formatter)
	{
		this(null, formatter);
	}
	
	public void setBackgroundColor(Color c)
	{
		// Not applied until refresh() runs.
		BackgroundColor = c;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable#refresh()
	 */
	@Override
	public void refresh()
	{
		this.setForeground(Utils.getDefaultForeground());
		this.setBackground(BackgroundColor);
		if (iconPreference != null)
			setIcon(iconPreference.getIconValue());
		// A null formatter sets "", which makes isEmptyLabel() return true.
		if (formatter != null)	
			setText(formatter.format());
		else
			setText("");
	}
	
	/**
	 * Sets the current text value. Transforms literal "\n" sequences to &lt;br&gt;.
	 * @param text Current text value.
	 * See JLabel#setText(String) for further details.
	 */
	@Override
	public void setText(String text) {
		// Keeps the text as given, before HTML wrapping, so isEmptyLabel() tests what the caller
		// set. text must not be null.
		rawText = text;
		// The regex matches a literal backslash followed by n, not a newline character. For
		// example, the characters Line1\nLine2 become Line1<br>Line2, wrapped in html tags.
		text = text.replaceAll("\\\\n", "<br>");
		super.setText("<html>" + text + "</html>");
	}
	
	public boolean isEmptyLabel()
	{
		// Text that was never set (null) is not empty. Whitespace-only text counts as empty.
		return (rawText != null) && (rawText.trim().length() == 0);
	}
}
