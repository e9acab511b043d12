package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;

/** The patron info "Done" button component */
public class LogoutButton extends PatronInfoButton 
{

	/**
	 * Computed once when the class loads, so all logout buttons share this font size.
	 */
	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(20);

	/** constructor using the done button icon and the logout text */ 
	public LogoutButton()
	{
		this(Preference.ICON_DONE_BUTTON,
			 Preference.BUTTON_TEXT_LOGOUT);
	}
	
	/** constructor
	@param iconPreference	the icon preference
	@param textPreference	the text preference
	*/ 
	public LogoutButton(Preference iconPreference, Preference textPreference)
	{
		super(iconPreference, textPreference);
		
		// The active background follows the general background color preference, not a
		// button-specific one.
		Color activeDoneButtonBackgroundColor = 
			Utils.getColorCode(Preference.BACKGROUND_COLOR);
		
		this.setActiveBackgroundColor(activeDoneButtonBackgroundColor);
		this.setSoftInvisibleOnDisable(true);
		this.setFont(new Font("", Font.BOLD, BUTTON_FONT_SIZE), true);
		this.setHorizontalAlignment(SwingConstants.LEFT);
		
	}
	
}
