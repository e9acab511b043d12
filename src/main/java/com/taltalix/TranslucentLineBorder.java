package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel separator line drawn along the top of a component in a half-transparent colour,
 * so the background image behind the upper content pane shows through it.
 */
public class TranslucentLineBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final Color m_color = new Color(255, 255, 255, 96);

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		g.setColor(m_color);
		g.drawLine(x, y, x + width - 1, y);
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 0, 0, 0);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(1, 0, 0, 0);
		return insets;
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
