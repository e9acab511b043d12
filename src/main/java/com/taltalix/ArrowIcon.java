package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Arrow icon that points down when open and right when closed.
 */
public class ArrowIcon implements Icon
{
	private final int size;
	private final boolean open;

	public ArrowIcon( final int size, final boolean open)
	{
		this.size = size;
		this.open = open;
	}

	public int getIconWidth()
	{
		// A right-pointing arrow is drawn from a quarter in, so the closed icon needs the full
		// width too.
		return size;
	}

	public int getIconHeight()
	{
		return size;
	}

	public void paintIcon( final Component c, final Graphics g,
			final int x, final int y)
	{
		Color oldColor = g.getColor();
		g.translate( x, y);

		g.setColor( UIManager.getColor( "controlDkShadow"));
		int mid = size / 2;
		// Draws mid lines from widest to a point, starting a quarter in. For size 12: mid 6,
		// offsets 3 to 8, half-widths 5 down to 0.
		for ( int i = mid - 1, j = ( size + 3) / 4; i >= 0; i--)
		{
			if ( open)
			{
				g.drawLine( mid - i, j, mid + i, j);
			}
			else
			{
				g.drawLine( j, mid - i, j, mid + i);
			}
			j++;
		}

		// Restore colour and origin so the caller's Graphics is left as it was.
		g.setColor( oldColor);
		g.translate( -x, -y);
	}
}
