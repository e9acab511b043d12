package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * PromptLabel is a label for prompt messages.
 */
public class PromptLabel extends JTextArea implements PreferenceRefreshable  {
	/**
	 * Evaluated once when the class loads; every label built without an explicit font size shares
	 * this value.
	 */
	private static final int FONT_SIZE = Preference.getFontSize(22);
	private PreferenceFormatter formatter;
	
	private Color foregroundColor;
	private Color backgroundColor;

	private Timer timer;
	private int timeout = 0;
	private int tick = 0;
	private String timeoutText = "";
	private boolean m_bKeepText;

	/**
	 * Create a PromptLabel.
	 * 
	 * @param formatter      PreferenceFormatter to format the text
	 * @param fontSize     int representing the font size
	 * @param fontType     int representing the font type (plain, bold, italic)
	 * @param foregroundColor Foreground color of the label
	 * @param backgroundColor Background color of the label
	 */
	public PromptLabel(PreferenceFormatter formatter, int fontSize, int fontType, Color foregroundColor, Color backgroundColor) {
		super(2, 80);
		this.formatter = formatter;
		setWrapStyleWord(true);
		setLineWrap(true);
		setFont(new Font("", fontType, fontSize));
		setEditable(false);
		setFocusable(false);
		// Colors are kept in fields so a non-error setText can restore the normal foreground after
		// an error message.
		this.foregroundColor = (foregroundColor == null) ? Utils.getDefaultForeground() : foregroundColor;
		this.backgroundColor = (backgroundColor == null) ? Utils.getDefaultBackground() : backgroundColor;
		setForeground(this.foregroundColor);
		setBackground(this.backgroundColor);

		// With a null formatter the text stays empty until setText is called.
		refresh();
	}
	
	/**
	 * Create a PromptLabel.
	 * 
	 * @param formatter   PreferenceFormatter to generate the text
	 * @param fontSize  int representing the font size
	 * @param fontType  int representing the font type (plain, bold, italic)
	 */
	public PromptLabel(PreferenceFormatter formatter, int fontSize, int fontType) {
		this(formatter, fontSize, fontType, null, null);
	}

	/**
	 * Create a PromptLabel.
	 * 
	 * @param defaultTextPreference Default Preference object for text
	 * @param fontSize            int representing the font size
	 * @param fontType            int representing the font type (plain, bold, italic)
	 */
	public PromptLabel(Preference defaultTextPreference, int fontSize, int fontType) {
		this(new DefaultFormatter(defaultTextPreference), fontSize, fontType);
	}

	/**
	 * Create a PromptLabel.
	 * 
	 * @param fontSize  int representing the font size
	 * @param fontType  int representing the font type (plain, bold, italic)
	 */
	public PromptLabel(int fontSize, int fontType) {
		// The cast selects the PreferenceFormatter overload; a bare null would be ambiguous
		// against the Preference one.
		this((PreferenceFormatter) null, fontSize, fontType);
	}

	/**
	 * Create a PromptLabel.
	 * 
	 * @param defaultTextPreference Default Preference object for text
	 */
	public PromptLabel(Preference defaultTextPreference) {
		this(new DefaultFormatter(defaultTextPreference));
	}

	/**
	 * Create a PromptLabel.
	 * 
	 * @param formatter PreferenceFormatter to format text
	 */
	public PromptLabel(PreferenceFormatter formatter) {
		this(formatter, FONT_SIZE, Font.BOLD);
	}

	/**
	 * Create a PromptLabel.
	 */
	public PromptLabel() {
		this((PreferenceFormatter) null);
	}
	
	/**
	 * Refresh the screen according to the current settings.
	 */
	@Override
	public void refresh() {
		if (formatter != null) {
			setText(formatter.format());
		}
	}


	/* (non-Javadoc)
	 * @see javax.swing.JTextArea#setText(java.lang.String)
	 */
	@Override
	public void setText(String text) {
		setText(text, false);
	}
	
	/**
	 * Set the text displayed by this label.
	 * 
	 * @param text        the text to be displayed
	 * @param isErrorText true to display as an error message, false if not
	 */
	public void setText(String text, boolean isErrorText) {

		// While keep-text is on, every update is dropped, including refresh() output and the
		// timeout text, and the color is left as it is.
		if (m_bKeepText)
		{
			return;
		}

		if (isErrorText) {
			setForeground(Utils.getErrorColor());
		} else {
			setForeground(foregroundColor);
		}
		// The pattern matches a literal backslash followed by n, so the two-character sequence \n
		// in the text becomes a real line break. For example, "Scan\nbook" shows on two lines.
		// This must run before the next line, which deletes every remaining backslash. A null text
		// throws.
		String newText = text.replaceAll("\\\\n", System.getProperty("line.separator"));
		newText = newText.replaceAll("\\\\", "");

		super.setText(newText);
	}

	public void setKeepText(boolean bKeepText)
	{
		m_bKeepText = bKeepText;
	}

	public void setTimeoutAction(String timetoutText, int timeout) {
		// A zero or negative timeout becomes 5 seconds.
		if (timeout <= 0)
			timeout = 5;
		setTimeout(timeout);
		setTimeoutText(timetoutText);

		resetTimer();
	}

	/**
	 * The one-second timer is created on first use. restart() drops any pending tick, so calling
	 * this again starts the countdown over.
	 */
	public void resetTimer() {
		if (timer == null) {
			timer = new Timer(1000, new TimerAction());
		}

		timer.restart();
		tick = 0;
	}

	public void stopTimer() {
		if (timer != null) {
			timer.stop();
			// Dropping the timer makes the next resetTimer build a new one.
			timer = null;
		}
	}

	private class TimerAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// A timeout of 0 leaves the timer firing with no effect. Only setTimeout can set it,
			// since setTimeoutAction forces a positive value.
			if (getTimeout() == 0)
				return;

			// The check comes before the increment, so with timeout 5 the text appears on the
			// sixth tick, about 6 seconds after reset. It goes through setText(String), so it
			// shows in the normal color and is skipped while keep-text is on.
			if (tick >= getTimeout()) {
				timer.stop();
				if (getTimeoutText() != null)
					setText(getTimeoutText());
			} else
				tick++;
		}
	}

	/**
	 * @param timeoutInSeconds
	 *                the timeoutInSeconds to set
	 */
	public void setTimeout(int timeoutInSeconds) {
		this.timeout = timeoutInSeconds;
	}

	/**
	 * @return the timeoutInSeconds
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param s
	 *                the timeoutText to set
	 */
	public void setTimeoutText(String s) {
		timeoutText = s;
	}

	/**
	 * @return the timeoutText
	 */
	public String getTimeoutText() {
		return timeoutText;
	}

	public int getTimerTick() {
		return tick;
	}

}
