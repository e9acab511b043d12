/*
 * Draws the combo box's background as a rounded rectangle inside an empty border, leaving the
 * border area and corners unpainted. Each constructor passes its arguments down to the
 * six-argument one, filling in the defaults: insets of 3, 5, 3, 5 and 8 by 8 arcs.
 */
package com.taltalix.core;

import java.awt.Graphics;

import javax.swing.BorderFactory;

public class RoundedPopComboBox extends PopComboBox
{
	private static final int dfltTopBorderInset = 3;
	private static final int dfltLeftBorderInset = 5;
	private static final int dfltBottomBorderInset = 3;
	private static final int dfltRightBorderInset = 5;
	private static final int dfltArcWidth = 8;
	private static final int dfltArcHeight = 8;
	private int arcWidth = dfltArcWidth;
	private int arcHeight = dfltArcHeight;


    public RoundedPopComboBox()
    {
		this(dfltTopBorderInset, dfltLeftBorderInset, dfltBottomBorderInset, dfltRightBorderInset);
    }

    public RoundedPopComboBox(int tbi, int lbi, int bbi, int rbi)
    {
		this(tbi, lbi, bbi, rbi, dfltArcWidth, dfltArcHeight);
    }

	public RoundedPopComboBox(int tbi, int lbi, int bbi, int rbi, int aw, int ah)
    {
		setOpaque(false); // don't paint the entire background of the component
		setBorder(BorderFactory.createEmptyBorder(tbi, lbi, bbi, rbi));		
		arcWidth = aw;
		arcHeight = ah;
    }

	/**
     * Paints the rounded background inside the insets.
     * 
     * @param g the paint graphics
     */
    protected void paintComponent(Graphics g) 
    {
		// Painted area is the size minus the insets, e.g. a 100 by 24 box with default insets
		// gives 90 by 18.
		int width = getWidth() - getInsets().left - getInsets().right;
		int height = getHeight() - getInsets().top - getInsets().bottom;

		g.setColor(getBackground());
		g.fillRoundRect(getInsets().left, getInsets().top, width, height, arcWidth, arcHeight);
		// The superclass paints after the fill, so the combo's own content lands on top of the
		// rounded background.
		super.paintComponent(g);
    }
}
