/*
 * Draws a 12-pixel square icon: a colour fill, when a colour was given, under a black outline,
 * restoring the caller's graphics colour afterwards.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small square filled with one colour and outlined in black, shown on colour-choice buttons.
 */
public class coloredsquareicon implements Icon
{
    private static final int SIZE = 12;
    private final Color m_Color;

    public coloredsquareicon(Color color)
    {
        m_Color = color;
    }

    public int getIconWidth()
    {
        return SIZE;
    }

    public int getIconHeight()
    {
        return SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Color oldColor = g.getColor();
        if (m_Color != null)
        {
            g.setColor(m_Color);
            g.fillRect(x, y, SIZE - 1, SIZE - 1);
        }
        g.setColor(Color.black);
        // drawRect with width 11 spans 12 pixels, the full icon; drawing it after the 11-pixel
        // fill covers the fill's top and left edge.
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(oldColor);
    }
}
