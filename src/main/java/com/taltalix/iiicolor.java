/*
 * Holds shared AWT colors as package-private static constants, with button roles pointing at the
 * base colors.
 */
package com.taltalix;

import java.awt.Color;

class iiicolor {
	static final Color green = new Color (23,107,53);
	static final Color red = new Color (210, 0, 0);

	static final Color purple = new Color(168, 38, 100);
	static final Color cyan = new Color(38, 166, 219);
	static final Color cyan2 = new Color(48, 159, 189);
	static final Color blue = new Color(49, 82, 147);
	static final Color yellow = new Color(249, 202, 0);
	static final Color magenta = new Color(255,0,255);
	
	/**
	 * Assigning the base constant shares the same Color instance, so changing green or cyan also
	 * changes these button colors.
	 */
	static final Color button_go = green;
	static final Color button_continue = cyan;

	static final Color button_exit = red;
	
	public void prepareForGc() {}
}
