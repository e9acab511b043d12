/*
 * Integer codes for the modes of a bib holds view, from title holds (0) through volume holds (4).
 */
package com.taltalix;

class milbibholdsmode  {

	// -----------------------------------------------------------------------
	// CONSTANTS
	// -----------------------------------------------------------------------
	public static final int HOLD_TITLE_MODE	= 0;
	public static final int HOLD_ITEM_MODE	= 1;
	public static final int DUPCHECK_MODE	= 2;
	public static final int VIEW_ITEM_MODE	= 3;
	public static final int HOLD_VOLUME_MODE = 4;
}
