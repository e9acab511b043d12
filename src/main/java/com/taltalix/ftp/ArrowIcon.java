/*
 * Paints a fixed 13 by 11 pixel arrow, black when the component is enabled and gray otherwise. The
 * head is at the left when the leading flag matches computil.isLeftToRight for the component, and
 * at the right otherwise.
 */
package com.taltalix.ftp;

import com.taltalix.computil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public
class ArrowIcon implements Icon
{
	private boolean im_bLeading = true;

	public ArrowIcon( boolean bLeading )
{
	im_bLeading = bLeading;
}

	public void paintIcon( Component c, Graphics g, int x, int y )
{
	g.translate( x, y );
	if ( c.isEnabled() ) {
		g.setColor( Color.black );
	} else {
		g.setColor( Color.gray );
	}
	int nWidth = getIconWidth();
	// With height 11 this is 5. The head grows one pixel each way per column across five columns,
	// and the 3-pixel shaft fills the other six columns up to the edge gap.
	int nMidHeight = (getIconHeight() + 1) / 2 - 1;
	int nTopY = nMidHeight;
	int nBottomY = nMidHeight;
	boolean bLeftToRight = (im_bLeading == computil.isLeftToRight( c ));
	if ( bLeftToRight ) {
		for ( int nX = 1; nX <= nMidHeight; nX++ )
{
	g.drawLine( nX, nTopY, nX, nBottomY );
	nTopY--;
	nBottomY++;
}
		g.fillRect( nMidHeight + 1, nMidHeight - 1, nWidth - nMidHeight - 2, 3 );
	} else {
		for ( int nX = nWidth - 2; nX >= nWidth - nMidHeight - 1; nX-- )
{
	g.drawLine( nX, nTopY, nX, nBottomY );
	nTopY--;
	nBottomY++;
}
		g.fillRect( 1, nMidHeight - 1, nWidth - nMidHeight - 2, 3 );
	}
	
	// Restores the caller's origin, which was shifted at the start.
	g.translate( -x, -y );
}

	public int getIconWidth()
{
	return 13;
}

	public int getIconHeight()
{
	return 11;
}

	public boolean isLeading()
{
	return im_bLeading;
}
}
