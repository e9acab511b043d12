/*
 * Lays out a search text field, a search button and an optional extra button in one fixed-size
 * horizontal row, and paints a two-tone border line. pack must run after m_Target and m_Search are
 * assigned, since it and getPreferredSize read them directly.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.border.Border;

public class SierraSearchPanel extends iiipanel {
	protected SierraSearchTextField m_Target;
	protected JButton m_Search, m_Additional;

	private SierraButton optionButton1, optionButton2;
	
	protected SierraToolbarButton m_BackToBrowseBtn;

	private boolean m_bPacked = false;

	public SierraSearchPanel() {
		super();

		setBackground(SierraColor.SEARCH_PANE_BACKGROUND);

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

	}

	/**
	 * In the web skin the lines follow the position of the field's parent, the padded box built in
	 * pack; otherwise they run along the panel's top and left edges. The vertical line uses a
	 * lighter shade of the border colour.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int h = getHeight();
		int w = getWidth();

		if (AppContext.isWebSkin()) {
			
			if (m_Target == null) {
				return;
			}
			Point targetPos = m_Target.getParent().getLocation();

			Graphics2D g2d = (Graphics2D) g;

			Color _borderStart = SierraColor.SEARCH_PANEL_INNER_BORDER;
			// Draw Border as Line
			g2d.setColor(_borderStart);

			g2d.drawLine(targetPos.x - 1, targetPos.y - 1, w, targetPos.y - 1);

			_borderStart = SierraGUIUtils.lighter(_borderStart, 0.8);

			g2d.setColor(_borderStart);
			g2d.drawLine(targetPos.x - 1, targetPos.y, targetPos.x - 1, m_Target.getHeight() + targetPos.y);
		}

		if (!AppContext.isWebSkin()) {
			Graphics2D g2d = (Graphics2D) g;

			Color _borderStart = SierraColor.SEARCH_PANEL_INNER_BORDER;
			// Draw Border as Line
			g2d.setColor(_borderStart);

			g2d.drawLine(0,0, w, 0);

			_borderStart = SierraGUIUtils.lighter(_borderStart, 0.8);

			g2d.setColor(_borderStart);
			g2d.drawLine(0, 1, 0, h);
		}

	}

	public void pack() {
		if (!m_bPacked) {
			removeAll();

			// left border
			add(Box.createHorizontalStrut(1));

			if (AppContext.isWebSkin()) {
				Box outer = Box.createVerticalBox();
				// The wrapper copies the field's background and sizes so that the 3-pixel strut
				// above the field is filled with the field's colour.
				outer.setBackground(m_Target.getBackground());
				outer.setOpaque(true);
				outer.add(Box.createVerticalStrut(3));
				outer.add(m_Target);
				outer.setPreferredSize(m_Target.getPreferredSize());
				outer.setMaximumSize(m_Target.getMaximumSize());
				outer.setMinimumSize(m_Target.getMinimumSize());

				add(outer);
			} else {
				add(m_Target);
			}

			// space
			add(Box.createHorizontalStrut(1));

			Box box = Box.createVerticalBox();
			box.add(Box.createVerticalStrut(2));
			box.add(m_Search);
			box.add(Box.createVerticalStrut(1));

			add(box);

			// space
			add(Box.createHorizontalStrut(2));

			if (m_Additional != null) {
				Dimension d = m_Additional.getPreferredSize();
				// The extra button takes the search button's preferred height so both sit level.
				d.height = m_Search.getPreferredSize().height;
				m_Additional.setPreferredSize(d);
				m_Additional.setMinimumSize(d);

				box = Box.createVerticalBox();
				box.add(Box.createVerticalStrut(2));
				box.add(m_Additional);
				box.add(Box.createVerticalStrut(1));

				add(box);

				// right border
				add(Box.createHorizontalStrut(2));
			}
		}
	}

	/**
	 * Each part adds its preferred width plus 2 for the struts; the height is the search button's
	 * plus 3, matching the 2- and 1-pixel struts around it. The extra button counts only while it
	 * is visible.
	 */
	public Dimension getPreferredSize() {
		int width = 0;
		int height;
		width = m_Target.getPreferredSize().width + 2;
		width += m_Search.getPreferredSize().width + 2;
		if (m_Additional != null && m_Additional.isVisible()) {
			width += m_Additional.getPreferredSize().width + 2;
		}

		height = m_Search.getPreferredSize().height + 3;
		return new Dimension(width, height);
	}

	/**
	 * Minimum and maximum equal the preferred size, so BoxLayout parents neither stretch nor
	 * shrink the panel.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	/**
	 * Any border passed in is discarded; the panel draws its own lines.
	 */
	public void setBorder(Border b) {
		super.setBorder(null);
	}

}
