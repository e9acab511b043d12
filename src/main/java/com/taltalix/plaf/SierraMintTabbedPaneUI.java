package com.taltalix.plaf;

import com.jtattoo.plaf.mint.MintTabbedPaneUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Tabbed pane UI of the Mint skin as the client's panels use it: the titles of the selected and
 * the hovered tab are drawn in white, all others in black.
 */
public class SierraMintTabbedPaneUI extends MintTabbedPaneUI
{
    @Override
    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex,
                             String title, Rectangle textRect, boolean isSelected)
    {
        if (isSelected || rolloverIndex == tabIndex)
        {
            g.setColor(Color.WHITE);
            g.setFont(font);
            // drawString takes the baseline, so the ascent is added to the top of the text rectangle.
            g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
        }
        else
        {
            g.setColor(Color.BLACK);
            super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        }
    }
}
