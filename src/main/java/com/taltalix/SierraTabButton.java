/*
 * Draws a tab of the column itself instead of using the look and feel: the constructor turns off
 * the standard focus, fill and border painting, and paintComponent draws the gradient body,
 * inner-corner squaring, bottom line and both strings. The preferred size is worked out from the
 * same insets and font metrics that painting uses, so the text fits. Setters that change text
 * revalidate as well as repaint, because the size depends on the text; the warning and list-end
 * setters only repaint.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

/**
 * One tab of a SierraTabbedPane: a button in the tab column showing the title and, on the right,
 * the value (a count, for example) of the tab's component. The selected tab is drawn pressed; a tab with a warning
 * is drawn in the warning colours. The first and last buttons of the column get rounded outer
 * corners.
 */
public class SierraTabButton extends JToggleButton {

	private static final long serialVersionUID = 1L;
	private static final int ARC = 8;
	private static final int GAP = 12;

	private SierraTabbedPane m_pane;
	private String m_title;
	private String m_value;
	private boolean m_bWarning = false;
	private boolean m_bFirstInList = false;
	private boolean m_bLastInList = false;
	/**
	 * Set only by the mouse listener added in the constructor, and read through getMouseInBounds.
	 */
	private boolean m_bMouseInBounds = false;

	public SierraTabButton(SierraTabbedPane pane, Component comp, String title, String value) {
		m_pane = pane;
		m_title = title;
		m_value = value;
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setOpaque(false);
		// These insets (8 at each side, 4 above and below) are where getPreferredSize adds room
		// and where paintComponent places the title and value.
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) { m_bMouseInBounds = true; }
			public void mouseExited(MouseEvent e) { m_bMouseInBounds = false; }
		});
	}

	public SierraTabbedPane getSierraTabbedPane() { return m_pane; }

	public void setSierraTabbedPane(SierraTabbedPane pane) { m_pane = pane; }

	public String getTitle() { return m_title; }

	public void setTitle(String title) {
		m_title = title;
		revalidate();
		repaint();
	}

	public void setValue(String value) {
		m_value = value;
		revalidate();
		repaint();
	}

	public void setWarning(boolean warn) {
		m_bWarning = warn;
		repaint();
	}

	public void setFirstInList(boolean first) {
		m_bFirstInList = first;
		repaint();
	}

	public void setLastInList(boolean last) {
		m_bLastInList = last;
		repaint();
	}

	/**
	 * True while the mouse pointer is over this button.
	 */
	public boolean getMouseInBounds() { return m_bMouseInBounds; }

	private String getShownTitle() {
		// The stored title goes through milstring before it is measured or drawn; a null title
		// shows as an empty string.
		return (m_title == null) ? "" : milstring.getInstance().getString(m_title);
	}

	private String getShownValue() {
		return (m_value == null) ? "" : m_value;
	}

	/**
	 * Width is title width plus the side insets, plus GAP and the value width when there is a
	 * value. With a 60-pixel title and a value of 7 pixels: 60 + 8 + 8 + 12 + 7 = 95.
	 */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		Insets in = getInsets();
		int w = fm.stringWidth(getShownTitle()) + in.left + in.right;
		String value = getShownValue();
		if (value.length() > 0)
			w += GAP + fm.stringWidth(value);
		int h = fm.getHeight() + in.top + in.bottom;
		return new Dimension(w, h);
	}

	public Dimension getMaximumSize() {
		// Height stays at the preferred height, but the width may grow to Short.MAX_VALUE, so a
		// layout that honours maximum sizes can stretch the button across the column.
		Dimension d = getPreferredSize();
		return new Dimension(Short.MAX_VALUE, d.height);
	}

	protected void paintComponent(Graphics g) {
		// Works on a copy of the Graphics and disposes it at the end, so the antialiasing hint and
		// the paint do not carry over to the caller's Graphics.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth();
		int h = getHeight();

		Color top, bottom, titleColor, valueColor;
		// The selected state wins over the warning state, which wins over normal.
		if (isSelected()) {
			top = SierraColor.TABBED_PANEL_BUTTON_PRESSED_COLOR;
			bottom = SierraColor.TABBED_PANEL_BUTTON_PRESSED_COLOR_D;
			titleColor = SierraColor.TABBED_PANEL_BUTTON_TITLE_PRESSED_COLOR;
			valueColor = SierraColor.TABBED_PANEL_BUTTON_VALUE_PRESSED_COLOR;
		}
		else if (m_bWarning) {
			top = SierraColor.TABBED_PANEL_BUTTON_WARNING_COLOR;
			bottom = SierraColor.TABBED_PANEL_BUTTON_WARNING_COLOR_D;
			titleColor = SierraColor.TABBED_PANEL_BUTTON_TITLE_WARNING_COLOR;
			valueColor = SierraColor.TABBED_PANEL_BUTTON_VALUE_WARNING_COLOR;
		}
		else {
			top = SierraColor.TABBED_PANEL_BUTTON_NORMAL_COLOR;
			bottom = SierraColor.TABBED_PANEL_BUTTON_NORMAL_COLOR_D;
			titleColor = SierraColor.TABBED_PANEL_BUTTON_TITLE_NORMAL_COLOR;
			valueColor = SierraColor.TABBED_PANEL_BUTTON_VALUE_NORMAL_COLOR;
		}
		// A disabled tab keeps its state's background and changes only its text colours.
		if (!isEnabled()) {
			titleColor = SierraColor.BUTTON_DISABLED_TEXT_COLOR;
			valueColor = SierraColor.BUTTON_DISABLED_TEXT_COLOR;
		}

		g2.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
		g2.fillRoundRect(0, 0, w - 1, h - 1, ARC, ARC);
		// Only the outer ends of the column are rounded: square off the inner corners.
		if (!m_bFirstInList)
			g2.fillRect(0, 0, w - 1, h / 2);
		// The height h - h/2 - 1 makes this fill end at h - 1, where the rounded rectangle also
		// ends. For h = 25 it covers rows 12 to 24.
		if (!m_bLastInList)
			g2.fillRect(0, h / 2, w - 1, h - h / 2 - 1);
		g2.setColor(SierraColor.TABBED_PANEL_BUTTON_BORDER_COLOR);
		g2.drawLine(0, h - 1, w - 1, h - 1);

		g2.setFont(getFont());
		FontMetrics fm = g2.getFontMetrics();
		Insets in = getInsets();
		// Centres the text line vertically and places the baseline. With h = 25, font height 15
		// and ascent 12: (25 - 15) / 2 + 12 = 17.
		int y = (h - fm.getHeight()) / 2 + fm.getAscent();
		String value = getShownValue();
		int valueWidth = fm.stringWidth(value);
		if (value.length() > 0) {
			g2.setColor(valueColor);
			// The value is aligned right, against the right inset. The title is aligned left at
			// the left inset.
			g2.drawString(value, w - in.right - valueWidth, y);
		}
		g2.setColor(titleColor);
		g2.drawString(getShownTitle(), in.left, y);
		g2.dispose();
	}
}
