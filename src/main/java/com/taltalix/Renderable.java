package com.taltalix;

import java.awt.Graphics2D;

/**
 * <i>Package Private</i>: A graphic that can render itself.
 */
interface Renderable {

	/**
	 * Renders this graphic using the specified <tt>Graphics</tt>.
	 * @param g the graphics context
	 */
	public void render(Graphics2D g);
}
