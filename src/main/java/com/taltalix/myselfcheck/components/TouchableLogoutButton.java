/*
 * A button with the sign-out label in the navigation color and a second line, in the status color,
 * built from the signed-in text and the patron name.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

public class TouchableLogoutButton extends TouchableButton {

	public TouchableLogoutButton() {
        super(Preference.ICON_BLANK_BUTTON, 
        		new DefaultFormatter(Preference.SIGN_OUT_TEXT), 
        		Preference.TEXT_COLOR_NAVIGATION);
        setSecondText(new LogoutOutButtonFormatter());
        setSecondTextColor(Preference.TEXT_COLOR_STATUS);
	}
	
	public class LogoutOutButtonFormatter implements PreferenceFormatter{
		/**
		 * Fetched when the formatter is built; the patron name is read on every format call, so
		 * each repaint shows the current name.
		 */
		Session session=Session.getInstance();
		public String format() {
	        String patron_text = Preference.SIGNED_IN_TEXT.format(new Object[]{session.getPatronName()});
	        return  patron_text;
	  	}
		
	}
}
