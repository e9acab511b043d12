package com.taltalix;

import java.awt.Graphics2D;

/**
 * An object which can be <i>rendered</i> to a graphics context.
 *
 * <p><i>Package Private</i>.
 */
interface RenderableElementFragment {

	/**
	 * Computes the width that this object will require for
	 * its graphical representation.
	 * @param g the graphics context
	 */
	public int computeWidth(Graphics2D g);

	/**
	 * Computes the height that this object will require for
	 * its graphical representation.
	 * @param g the graphics context
	 */
	public int computeHeight(Graphics2D g);

	/**
	 * Draws this <i>ElementFragment</i> to the specified
	 * graphics context, at the specified coordinates.
	 * @param g the graphics context
	 * @param x the x-coordinate
	 * @param y the y-coordinate
	 * @return    the maximum y-coordinate of the graphic
	 */
	public int render(Graphics2D g, int x, int y);
}
