/*
 * Provides exactly three orientation constants through a private constructor, so no other
 * instances can be made outside the class.
 */
package com.taltalix;

/**
 *	An enumeration object.
 */
class Orientation
{
	public static final Orientation PORTRAIT = new Orientation("portrait");
	
	public static final Orientation LANDSCAPE = new Orientation("landscape");

	public static final Orientation REVERSE_LANDSCAPE = new Orientation("reverse-landscape");

	private String name;

	private Orientation(String name)
	{
		this.name = name;
	}

    /**
     * Returns the label passed at construction, such as "reverse-landscape" for REVERSE_LANDSCAPE.
     */
    public String toString()
	{
		return name;
	}
}
