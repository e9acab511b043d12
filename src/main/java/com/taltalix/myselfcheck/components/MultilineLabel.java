package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import javax.swing.JLabel;

/** The multi-line label (automatically detecting new line)
*/
public class MultilineLabel
	extends JLabel
	implements PreferenceRefreshable
{
	private Preference iconPreference;
	private PreferenceFormatter formatter;
	
	/** Constructor
	@param iconPreference	icon neeeded (could be null)
	@param textPreference	the preference to be shown
	*/
	public MultilineLabel(Preference iconPreference,
				Preference textPreference)
	{
		this(iconPreference, new DefaultFormatter(textPreference));
	}

	/** Constructor
	@param iconPreference	icon neeeded (could be null)
	@param formatter	the formatter to be shown
	*/
	public MultilineLabel(Preference iconPreference,
			PreferenceFormatter formatter)
	{
		// The superclass constructor calls the overridden setText before the fields are set, and
		// "" passes through it unchanged.
		super("");
		
		this.iconPreference = iconPreference;
		this.formatter = formatter;
		
		refresh();
	}

	/** Constructor
	@param textPreference	the preference to be shown
	*/
	public MultilineLabel(Preference textPreference)
	{
		this(null, textPreference);
	}

	/** Constructor
	@param formatter	the formatter to be shown
	*/
	public MultilineLabel(PreferenceFormatter formatter)
	{
		this(null, formatter);
	}

	/** refresh the label */
	public void refresh()
	{
		setForeground(Utils.getDefaultForeground());
		setBackground(Utils.getDefaultBackground());
		
		if(iconPreference != null) {
			setIcon(iconPreference.getIconValue());
		}
		
		// A null formatter leaves the existing text.
		if(formatter != null) {
			setText(formatter.format());
		}
	}
	
	/** override setText() to detect escaped new lines
	@param text		the text to be shown
	*/
	public void setText(String text)
	{
		// Looks for a literal backslash followed by n, not a newline character, and text must not
		// be null. For example, a\nb becomes <html><body><center>a<br>b</center></body></html>,
		// while text without the sequence stays plain.
		if(text.indexOf("\\n") >= 0) {
			text = "<html><body><center>" + 
			       text.replaceAll("\\\\n", "<br>") +
			       "</center></body></html>";
		}
		
		super.setText(text);
	}
}
