package com.taltalix;

import java.awt.Color;
import java.awt.Font;

/**
* This class represents a hard coded user interface style: background color,
* text color and font.
 */
class iiistyle
{
	/**
	 * These are shared constants. Color and Font are immutable, so callers can safely share the
	 * instances that the accessors return.
	 */
	public static final Color m_BackgroundColor = iiicolor.cyan;
	public static final Font m_Font = new Font("Dialog", Font.BOLD, 16);
	public static final Color m_TextColor = Color.black;

  	public void prepareForGc() {} // end prepareForGc()

  	/*************************************************************************
	 **************************  Resource Accessors  ***************************
	 *************************************************************************/
  	public static final Color getBackgroundColor()
  	{
	  	return m_BackgroundColor;
  	} // end getBackgroundColor()
  	
  	public static final Color getTextColor()
  	{
	  	return m_TextColor;
  	} // end getTextColor()
  	
  	public static final Font getFont()
  	{
	  	return m_Font;
  	} // end getFont()
} // end iiistyle class
