package com.taltalix;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.DataConversionException;
import org.jdom.Element;

/*
 * The SlipJustifiedElement element defines a flow of text.
 */
class SlipJustifiedElement extends RendererElement implements Renderable
{
	/**
	 * The x and y fields hold a usable origin only when the matching centered flag is false; a
	 * missing, "centered" or non-numeric attribute sets the flag instead.
	 */
	private boolean centeredX; // true, if horizontally centered
	private boolean centeredY; // true, if vertically centered
	private int x; // x origin, if not centeredX
	private int y; // y origin, if not centeredY

	private Orientation orientation; // rotation of text

	private int maxLines;
	private int maxLength;

	// -------------------------------------------------------------------------

	/**
	 * Create from XML element.
	 * @param element
	 */
	public SlipJustifiedElement(Element element) throws DataConversionException
	{
		super(element);
	}

	/**
	 * Initialize
	 * @param element
	 */
	protected void processAttributes(Element element)
	{
		// Attribute names are read as given, but "centered" and the orientation values match in
		// any case. An unknown orientation falls back to portrait.
		String value;

		value = element.getAttributeValue("x");
		if ((value == null) || value.toLowerCase().equals("centered"))
		{
			x = 0;
			centeredX = true;
		}
		else
		{
			try
			{
				x = Integer.parseInt(value);
				centeredX = false;
			}
			catch (NumberFormatException e)
			{
				x = 0;
				centeredX = true;
			}
		}

		value = element.getAttributeValue("y");
		if ((value == null) || value.toLowerCase().equals("centered"))
		{
			y = 0;
			centeredY = true;
		}
		else
		{
			try
			{
				y = Integer.parseInt(value);
				centeredY = false;
			}
			catch (NumberFormatException e)
			{
				y = 0;
				centeredY = true;
			}
		}

		value = element.getAttributeValue("orientation");
		if ((value == null) || value.toLowerCase().equals("portrait"))
		{
			orientation = Orientation.PORTRAIT;
		}
		else if (value.toLowerCase().equals("landscape"))
		{
			orientation = Orientation.LANDSCAPE;
		}
		else if (value.toLowerCase().equals("reverse-landscape"))
		{
			orientation = Orientation.REVERSE_LANDSCAPE;
		}
		else
		{
			orientation = Orientation.PORTRAIT;
		}

		value = element.getAttributeValue("maxlines");
		// With the default of 1, only the first wrapped line is drawn. With 0 or less, a fully
		// fitting text draws nothing, while a word that overflows is still drawn alone.
		if (value == null) maxLines = 1;
		else
		{
			try
			{
				maxLines = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				maxLines = 1;
			}
		}

		value = element.getAttributeValue("maxlength");
		// The default of -1 lets no word fit in the width test, so each word goes on its own line,
		// up to maxLines. The width used for centering is then -1 as well.
		if (value == null) maxLength = -1;
		else
		{
			try
			{
				maxLength = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				maxLength = -1;
			}
		}
	}

	/** 
	 * Adds a child for every font, constant and data element; other children are ignored.
	 */
	protected void processChildren(Element element) throws DataConversionException
	{
		Element child;
		String name;

		for (Iterator i = element.getChildren().iterator(); i.hasNext(); )
		{
			child = (Element)i.next();
			name = child.getName().toLowerCase();

			if (name.equals("font"))
			{
				addChild(new SlipFont(child));
			}
			else if (name.equals("constant"))
			{
				addChild(new SlipConstant(child));
			}
			else if (name.equals("data"))
			{
				addChild(new SlipData(child));
			}
		}
	}

	// -- public methods -------------------------------------------------------

	/**
	 * Returns true, if text is centered horizontally.
	 * @return true, if centerted
	 */
	public boolean isCenteredX()
	{
		return centeredX;
	}

	/**
	 * Returns true, if text is centered vertically.
	 * @return true, if centerted
	 */
	public boolean isCenteredY()
	{
		return centeredY;
	}

	/**
	 * Gets X origin of this section.
	 * @return X origin
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * Gets Y origin of this section.
	 * @return Y origin
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * Gets the orientation of this text.
	 * @return orientation
	 */
	public Orientation getOrientation()
	{
		return orientation;
	}

	/**
	 * Gets the maximum number of lines this element may occupy
	 * @return max lines
	 */
	public int getMaxLines()
	{
		return maxLines;
	}

	/**
	 * Gets the maximum length of a line this element may occupy
	 * @return max length
	 */
	public int getMaxLength()
	{
		return maxLength;
	}

	/**
	 * Computes width of the justified text, which is the maximum line length
	 * @param g
	 * @return width of justified element
	 */
	private int computeWidth(Graphics2D g)
	{
		// This is the configured line limit, not a measured width.
		return maxLength;
	}

	/**
	 * Computes height of the justified text as the height of its tallest fragment
	 * @param g
	 * @return height of justified element
	 */
	private int computeHeight(Graphics2D g)
	{
		// This walks the children in the same order as render, so the fonts tracked here match the
		// fonts of the drawn fragments. Each font child also changes the font on g as it is met.
		RendererElement element;
		SlipFont slipFont;
		FragmentEntry entry;
		int height;
		int maxHeight;
		String text;

		// build list of fragments
		List entryList = new ArrayList();
		for (Iterator i = childIterator(); i.hasNext(); )
		{
			element = (RendererElement)i.next();

			if (element instanceof SlipFont)
			{
				slipFont = (SlipFont)element;
				g.setFont(new Font(slipFont.getName(), slipFont.getStyle(), slipFont.getSize()));
			}
			else if (element instanceof RenderableElementFragment)
			{
				text = null;

				if (element instanceof SlipData)
				{
					text = ((SlipData)element).getIDValue();
				}
				else if (element instanceof SlipConstant)
				{
					text = ((SlipConstant)element).getValue();
				}
				if (text != null)
				{
					StringTokenizer tokens = new StringTokenizer(text);
					while (tokens.hasMoreTokens())
					{
						entry = new FragmentEntry(g.getFont(), tokens.nextToken());
						entryList.add(entry);
					}
				}
			}
		}

		// find the tallest fragment
		maxHeight = 0;
		FontMetrics fm0 = null;
		Font font0 = null;
		for (Iterator i = entryList.iterator(); i.hasNext(); )
		{
			entry = (FragmentEntry)i.next();

			// Fonts are compared by identity. Each font child builds a new Font, so metrics are
			// fetched once per run of words in the same font.
			if (entry.getFont() != font0)
			{
				font0 = entry.getFont();
				fm0 = g.getFontMetrics(entry.getFont());
			}
			// Line height is ascent plus descent plus leading, the same sum render stores on each
			// fragment.
			height = fm0.getAscent() + fm0.getDescent() + fm0.getLeading();

			if (height > maxHeight) maxHeight = height;
		}

		return maxHeight;
	}

	/*
	 * Splits the text of the children into words, wraps them into at most maxLines lines
	 * of maxLength width and draws them in the configured orientation.
	 *
	 * @param g graphics to draw on
	 */
	public void render(Graphics2D g)
	{
		// The steps must run in this order: split the children into words, wrap them into lines,
		// place the origin, then draw.
		RendererElement element;
		SlipFont slipFont;
		String text;
		int width;
		int height;
		FragmentEntry entry;
		boolean first = true;

		// build list of fragments
		List entryList = new ArrayList();
		for (Iterator i = childIterator(); i.hasNext(); )
		{
			element = (RendererElement)i.next();

			if (element instanceof SlipFont)
			{
				slipFont = (SlipFont)element;
				g.setFont(new Font(slipFont.getName(), slipFont.getStyle(), slipFont.getSize()));
			}
			else if (element instanceof RenderableElementFragment)
			{
				text = null;

				if (element instanceof SlipData)
				{
					text = ((SlipData)element).getIDValue();
				}
				else if (element instanceof SlipConstant)
				{
					text = ((SlipConstant)element).getValue();
				}
				if (text != null)
				{
					StringTokenizer tokens = new StringTokenizer(text);
					while (tokens.hasMoreTokens())
					{
						if (first)
						{
							entry = new FragmentEntry(g.getFont(), tokens.nextToken());
							first = false;
						}
						else
						{
							entry = new FragmentEntry(g.getFont(), " " + tokens.nextToken()); // need leading space for stringwidth
						}
						entryList.add(entry);
					}
				}
			}
		}
		// No words means nothing is drawn, and the transform and font are left as they are.
		if (entryList.size() == 0) return;

		// assign fragments to lines
		List lineList = new ArrayList(); // lineList is list of lines
		List lineFragments = null; // lineFragments is list of fragments on a single line
		int lineWidth = 0; // width of line, as measured

		FontMetrics fm0 = null;
		Font font0 = null;
		for (Iterator iter = entryList.iterator(); iter.hasNext(); )
		{
			entry = (FragmentEntry)iter.next();

			if (entry.getFont() != font0)
			{
				font0 = entry.getFont();
				fm0 = g.getFontMetrics(entry.getFont());
			}
			width = fm0.stringWidth(entry.getText());
			entry.setMeasuredWidth(width);

			height = fm0.getAscent() + fm0.getDescent() + fm0.getLeading();
			entry.setMeasuredHeight(height);

			// Example: with maxLength 100, a line at 80 and " foo" measuring 30, 110 exceeds 100,
			// so the word starts a new line.
			if (lineWidth + width <= maxLength)
			{
				// if room for word, add to current line
				if (lineFragments == null) lineFragments = new ArrayList();
				lineFragments.add(entry);
				lineWidth += width;
			}
			else
			{
				// word doesn't fit on this line

				entry.setText(entry.getText().trim()); // remove leading space inserted for string length measurement
				entry.setMeasuredWidth(fm0.stringWidth(entry.getText()));

				// A word that is wider than the whole line still gets a line of its own, so it is
				// never dropped.
				if (lineWidth == 0)
				{
					lineFragments = new ArrayList(1);
					lineFragments.add(entry);
					lineList.add(lineFragments);

					// The list made here stays empty while lineWidth stays 0, so the next word is
					// tested against an empty line.
					if (lineList.size() < maxLines)
					{
						lineFragments = new ArrayList();
					}
					else
					{
						break;
					}
				}
				else
				{
					lineList.add(lineFragments);

					if (lineList.size() < maxLines)
					{
						lineFragments = new ArrayList();
						lineFragments.add(entry);
						// Here lineWidth counts the width measured before the leading space was
						// trimmed.
						lineWidth = width;
					}
					else
					{
						// too many lines
						break;
					}
				}
			}
		}
		// A break only happens once maxLines lines are stored, so the last line is added only when
		// the loop ran out of words. That line may be an empty list, which draws nothing and adds
		// no height.
		if (lineList.size() < maxLines) lineList.add(lineFragments); // add last line

		// compute first baseline coordinate
		int x = getX();
		int y = getY();
		Orientation orientation = getOrientation();
		if (isCenteredX())
		{
			// This needs a clip on g. Example: clip width 300 and maxLength 200 give x = 50.
			x = (g.getClipBounds().width - computeWidth(g)) / 2;
		}
		if (isCenteredY())
		{
			if (orientation == Orientation.PORTRAIT)
			{
				y = (g.getClipBounds().height - computeHeight(g)) / 2;
			}
			else if (orientation == Orientation.LANDSCAPE)
			{
				// Rotated by -90 degrees, the text runs upward, so its origin sits at the bottom
				// of the centered span. Example: height 400 and width 200 give y = 300, and the
				// text runs up to 100.
				y = (g.getClipBounds().height + computeWidth(g)) / 2;
			}
			else if (orientation == Orientation.REVERSE_LANDSCAPE)
			{
				// Rotated by +90 degrees, the text runs downward from the top of the span.
				// Example: height 400 and width 200 give y = 100.
				y = (g.getClipBounds().height - computeWidth(g)) / 2;
			}
		}

		int startX, xx; // xx is working X coordinate for rendering text
		int yy; // yy is working Y coordinate for rendering text
		AffineTransform originalMatrix = null;

		if ((orientation == Orientation.LANDSCAPE) || (orientation == Orientation.REVERSE_LANDSCAPE))
		{
			// The transform is saved so it can be restored after drawing. The translate and rotate
			// below move the origin to (x, y), so drawing then starts at 0,0.
			originalMatrix = g.getTransform();

			double rad = (orientation == Orientation.LANDSCAPE) ? -Math.PI/2 : Math.PI/2;

			g.translate(x, y);
			g.rotate(rad);
			startX = xx = 0;
			yy = 0;
		}
		else // orientation == Orientation.PORTRAIT
		{
			// The y value is used directly as the baseline of the first line.
			startX = xx = x;
			yy = y;
		}

		Font originalFont = g.getFont();
		for (Iterator lines = lineList.iterator(); lines.hasNext(); )
		{
			lineFragments = (List)lines.next();

			// draw the line, tracking its height
			int maxHeight = 0;
			for (Iterator j = lineFragments.iterator(); j.hasNext(); )
			{
				entry = (FragmentEntry)j.next();

				g.setFont(entry.getFont());
				g.drawString(entry.getText(), xx, yy);
				xx += entry.getMeasuredWidth();

				if (maxHeight < entry.getMeasuredHeight()) maxHeight = entry.getMeasuredHeight();
			}

			// Each line restarts at the line start, which is 0 in the rotated frame.
			xx = (originalMatrix == null) ? startX : 0;
			// The next baseline moves down by the tallest fragment on this line. In the rotated
			// frame this step runs across the text direction.
			yy += maxHeight;
		}
		g.setFont(originalFont);

		if (originalMatrix != null)
		{
			g.setTransform(originalMatrix);
		}
	}

	private class FragmentEntry
	{
		private Font font;
		private String text;
		private int measuredWidth;
		private int measuredHeight;

		public FragmentEntry(Font font, String text)
		{
			setFont(font);
			setText(text);
			setMeasuredWidth(-1);
			setMeasuredHeight(-1);
		}

		public void setFont(Font f) { font = f; }
		public Font getFont() { return font; }

		public void setText(String s) { text = s; }
		public String getText() { return text; }

		public void setMeasuredWidth(int n) { measuredWidth = n; }
		public int getMeasuredWidth() { return measuredWidth; }

		public void setMeasuredHeight(int n) { measuredHeight = n; }
		public int getMeasuredHeight() { return measuredHeight; }
	}
}
