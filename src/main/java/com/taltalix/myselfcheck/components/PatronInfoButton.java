/*
 * A Swing button whose icon and text are pulled from preferences and re-read each time refresh()
 * runs. The icon comes from an icon preference and the text from a formatter, and the text is
 * wrapped in HTML so it can span lines. An optional active background is shown while enabled, with
 * the earlier background restored when disabled. In soft-invisible mode a disabled button paints
 * only its background, so it keeps its place in the layout. setFont can also force a fixed height
 * from a ratio preference.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * A button capable of putting up a message about the patron, ie. that they owe
 * $X.XX in fines.
 * 
 */
public class PatronInfoButton extends javax.swing.JButton implements
		PreferenceRefreshable {
	private Preference iconPreference;
	private PreferenceFormatter formatter;

	private boolean softInvisibleOnDisable = false;
	private int preferredHeight = -1;

	private Color activeBackgroundColor = null;
	private Color originalBackgroundColor = null;

	public PatronInfoButton(Preference iconPreference,
			PreferenceFormatter formatter, boolean borderPainted,
			boolean focusPainted) {
		// The cast selects the JButton(Icon) constructor, so the button starts with no icon or
		// text; both are filled in by the refresh() call at the end.
		super((Icon) null);

		this.iconPreference = iconPreference;
		this.formatter = formatter;
		setBorderPainted(borderPainted);
		setFocusPainted(focusPainted);

		setHorizontalAlignment(SwingConstants.RIGHT);

		refresh();
	}

	public PatronInfoButton() {
		// With a null preference and formatter, refresh() skips the icon and text, so the button
		// stays blank until both are set and refresh() runs again.
		this((Preference) null, (PreferenceFormatter) null, true, false);
	}

	public PatronInfoButton(Preference iconPreference,
			PreferenceFormatter formatter) {
		this(iconPreference, formatter, true, false);
	}

	public PatronInfoButton(Preference iconPreference, Preference textPreference) {
		this(iconPreference, textPreference, true, false);
	}

	public PatronInfoButton(Preference iconPreference,
			Preference textPreference, boolean borderPainted,
			boolean focusPainted) {
		// The single text preference is wrapped in a DefaultFormatter, so these overloads behave
		// like the formatter-based constructor.
		this(iconPreference, new DefaultFormatter(textPreference),
				borderPainted, focusPainted);
	}

	/**
	 * Set the image that appears on this button.
	 * 
	 * @param iconPreference
	 */
	public void setIconPreference(Preference iconPreference) {
		// Only the field changes; the new icon appears at the next refresh().
		this.iconPreference = iconPreference;
	}

	/**
	 * Returns the preference which determines the icon that appears on this
	 * button.
	 */
	public Preference getIconPreference() {
		return iconPreference;
	}

	/**
	 * Set the formatter that appears on this object.
	 */
	public void setPreferenceFormatter(PreferenceFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Returns the formatter that appears on this object.
	 */
	public PreferenceFormatter getPreferenceFormatter() {
		return formatter;
	}

	public void refresh() {
		setForeground(Utils.getDefaultForeground());
		// Background priority is the active color while enabled, then the color saved by
		// setActiveBackgroundColor, then the default. For example, a disabled button with both
		// colors set shows the saved original.
		if (activeBackgroundColor != null && isEnabled()) {
			setBackground(activeBackgroundColor);
		} else if (originalBackgroundColor != null) {
			setBackground(originalBackgroundColor);
		} else {
			setBackground(Utils.getDefaultBackground());
		}

		if (iconPreference != null)
			setIcon(iconPreference.getIconValue());
		if (formatter != null)
			setText(formatter.format());
	}

	/** Wraps the text in HTML, turning literal "\n" sequences into line breaks. **/
	public void setText(String text) {
		// The regex matches a literal backslash followed by n, so the text "Due\nNow" becomes
		// "<html><body>Due<br>Now</body></html>".
		text = text.replaceAll("\\\\n", "<br>");
		super.setText("<html><body>" + text + "</body></html>");
	}

	public void setSoftInvisibleOnDisable(boolean b) {
		softInvisibleOnDisable = b;
	}

	public boolean isSoftInvisibleOnDisable() {
		return softInvisibleOnDisable;
	}

	public Dimension getMinimumSize() {
		final Dimension d = super.getMinimumSize();
		// preferredHeight stays -1 until setFont(font, true) accepts a ratio, so until then
		// Swing's own minimum height is kept.
		if (preferredHeight > 0) {
			return new Dimension(d.width, preferredHeight);
		} else {
			return d;
		}
	}

	public Dimension getPreferredSize() {
		final Dimension d = super.getPreferredSize();
		if (preferredHeight > 0) {
			return new Dimension(d.width, preferredHeight);
		} else {
			return d;
		}
	}

	public Dimension getMaximumSize() {
		// Returning the preferred size stops layouts that honor the maximum from stretching the
		// button past its text or forced height.
		return getPreferredSize();
	}

	public void setFont(Font font) {
		setFont(font, false);
	}

	public void setFont(Font font, final boolean useRatio) {
		final double rowRatio = Preference.get("BUTTON_HEIGHT_RATIO")
				.getDoubleValue();
		double ratio = 1.0;

		// Only a ratio strictly between 3.0 and 5.0 is used; for example, 4.0 with a 15-pixel font
		// height gives a preferredHeight of 60. Any other ratio leaves preferredHeight at its
		// earlier value.
		if (useRatio && rowRatio < 5.0 && rowRatio > 3.0) {
			ratio = rowRatio;
			final int height = getToolkit().getFontMetrics(font).getHeight();
			preferredHeight = (int) (height * ratio);
		}

		super.setFont(font);
	}

	public void setActiveBackgroundColor(Color c) {
		// The current background is saved as the color to show when disabled, so whatever
		// background is set at the time of this call becomes that color.
		originalBackgroundColor = this.getBackground();
		activeBackgroundColor = c;
	}

	public void setEnabled(boolean enable) {
		// This uses the same priority as refresh(), but when neither color was ever set the
		// background is left unchanged.
		if (activeBackgroundColor != null && enable) {
			setBackground(activeBackgroundColor);
		} else if (originalBackgroundColor != null) {
			setBackground(originalBackgroundColor);
		}

		super.setEnabled(enable);
	}

	@Override
	public void paint(Graphics g) {
		// The button fills its bounds with a flat background instead of drawing its icon, text or
		// border. It then looks empty but still takes up its layout space.
		if (isSoftInvisibleOnDisable() && !isEnabled()) {
			if (activeBackgroundColor != null)
				g.setColor(originalBackgroundColor);
			else
				g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);
		} else {
			super.paint(g);
		}
	}
}
