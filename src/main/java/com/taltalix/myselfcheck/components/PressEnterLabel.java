/*
 * A label that tells the user to press Enter. It is shown only when no mouse is present, and its
 * preference text is rendered as centered HTML.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import javax.swing.JLabel;

/**
 * The label telling the user to press "Enter" to continue.
 * 
 */
public class PressEnterLabel extends JLabel implements PreferenceRefreshable {
	public PressEnterLabel() {
		super("");

		refresh();
	}

	public void refresh() {
		boolean visible = !Utils.hasMouse();
		// never display this if there's a mouse
		setVisible(visible);
		if (visible) {
			setForeground(Utils.getDefaultForeground());
			setBackground(Utils.getDefaultBackground());

			setText(Preference.PRESS_ENTER_MESSAGE.getValue());
		}
	}

	public void setText(String text) {
		String head = "<html><body><center>";
		String tail = "</center></body></html>";

		// A literal backslash followed by n in the preference text becomes an HTML line break.
		String msg = text.replaceAll("\\\\n", "<br />");
		super.setText(head + msg + tail);
	}

	public void setEnabled(boolean b) {
		// Disabling the label sets its text color to its background color, so the text disappears
		// but the label keeps its space.
		if (b)
			setForeground(Utils.getDefaultForeground());
		else
			setForeground(getBackground());

		super.setEnabled(b);
	}
}
