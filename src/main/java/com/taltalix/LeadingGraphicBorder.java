package com.taltalix;

import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * The leading graphic border is a border that draws a graphic at the
 * left edge of the component it borders.
 */
public class LeadingGraphicBorder implements Border
{

    private String m_sText;

    /**
     * The graphic for this border.
     */
    private Icon m_icon;

    private double m_dScaleFactor = 1.0;

    /**
     * Construct a LeadingGraphicBorder object to paint the given graphic
     * at the leading edge of a Component when paint is invoked.
     *
     * @param proxy the Jar resource of the graphic to draw at the leading
     * edge of a Component when paint is invoked.  If this value is null
     * there is no graphic drawn.
     */
    public LeadingGraphicBorder(IconProxy proxy)
    {
        if (proxy != null)
            m_icon = ResourceManager.getInstance().getIcon(proxy);
    }

    /**
     * Returns the insets of the border.
     *
     * @param c the component for which this border insets value applies
     */
    public Insets getBorderInsets(Component c)
    {
        // The left inset follows the font height so the graphic area scales with text. A 16-pixel
        // font height gives 16; without a component it is 24.
        if (c != null)
        {
            Font f = c.getFont();
            int fontHeight = c.getFontMetrics(f).getHeight();

            return new Insets(0, fontHeight, 0, 0);
        }
        return new Insets(0, 24, 0, 0);
    }

    /**
     * Reports whether the border is opaque.
     */
    public boolean isBorderOpaque()
    {
        return false;
    }

    /**
     * Paints the border for the specified component with the
     * specified position and size.
     *
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder(Component c, Graphics g, int x, int y,
        int width, int height)
    {
        // With no icon the inset is still reserved but nothing is painted.
        if (m_icon == null)
            return;

        // The icon is drawn unscaled at the border's origin. One wider than the inset overlaps the
        // component's content.
        m_icon.paintIcon(c, g, x, y);
    }
}
