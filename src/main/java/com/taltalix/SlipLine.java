/*
 * Reads a horizontal rule's size from an XML element and draws it as stacked one-pixel lines
 * rising from the given baseline.
 */
package com.taltalix;

import java.awt.Graphics2D;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/*
 * The SlipLine element draws a horizontal line of a given length and thickness.
 */
class SlipLine extends RendererElement implements RenderableElementFragment
{
	private int length;
	private int thickness;

	public SlipLine(Element element) throws DataConversionException
	{
		super(element);
	}

	public void processAttributes(Element element) throws DataConversionException
	{
		Attribute attribute;

		attribute = element.getAttribute("length");
		// A missing length gives a zero-length line, and a non-integer value makes getIntValue
		// throw DataConversionException.
		if (attribute == null) length = 0;
		else length = attribute.getIntValue();

		attribute = element.getAttribute("thickness");
		if (attribute == null) thickness = 1;
		else thickness = attribute.getIntValue();
	}

	public int getLength() { return length; }
	public int getThickness() { return thickness; }

	public int computeWidth(Graphics2D graphics)
	{
		return getLength();
	}

	public int computeHeight(Graphics2D graphics)
	{
		return getThickness();
	}

	public int render(Graphics2D graphics, int x, int y)
	{
		// Each pass draws one pixel row, i rows above the baseline, so thickness 3 at y = 100
		// fills rows 100, 99 and 98; a thickness of 0 or less draws nothing.
		for (int i = 0; i < thickness; i++)
		{
			graphics.drawLine(x, y - i, x + length, y - i);
		}

		// The advance returned is the length alone, whatever the thickness.
		return length;
	}
}
