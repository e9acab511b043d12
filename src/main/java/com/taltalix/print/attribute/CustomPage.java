/*
 * Stores a custom media size shorter side first, and remembers whether the caller gave the longer
 * side first.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class CustomPage extends MediaSize
{
	/**
	 * Reverse flag
	 */
	private boolean reverse;
	
	public CustomPage(float x, float y, int units)
	{
		// MediaSize rejects a width above the height, hence the swap; CustomPage(297, 210, MM)
		// stores 210 by 297, and getX returns 297.
		super(x > y ? y : x, x > y ? x : y, units, MediaSizeName.A);
		reverse = x > y;
    }
	
	public boolean isReverse()
	{
		return reverse;
	}

	public float getX(int units)
	{
		return isReverse() ? super.getY(units) : super.getX(units);
	}

	public float getY(int units)
	{
		return isReverse() ? super.getX(units) : super.getY(units);
	}
}
