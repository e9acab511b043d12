/*
 * A JButton that shows no pressed look and paints only its background while disabled. It saves its
 * icon and foreground on disable and restores them on enable. Releasing the mouse outside the
 * button sends focus to the enclosing window.
 */
package com.taltalix.myselfcheck;

import com.taltalix.milmsgbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.plaf.metal.MetalButtonUI;

public class MySelfCheckCustomButton extends JButton
{
	private Icon savedIcon;
	private Color savedForeground;

	public MySelfCheckCustomButton( Icon icon )
	{
		super( icon );
		init( );
	}

	public MySelfCheckCustomButton( String text )
	{
		super( text );
		init( );
	}

	private void init( )
	{
		// Leaves the pressed-state painting empty, so pressing draws no darkened fill.
		setUI( new MetalButtonUI( ) {
			protected void paintButtonPressed( Graphics g, AbstractButton b ) {
				// empty
			}
		} );

		setFocusPainted( false );

		// A release outside the bounds means the press was dragged off the button. Focus then goes
		// to the window found by milmsgbox.getWindowForComponent, if there is one.
		addMouseListener( new MouseAdapter( ) {

			public void mouseReleased( MouseEvent e ) {
				Point point = e.getPoint( );
				Rectangle bounds = new Rectangle( getSize( ) );
				if ( !bounds.contains( point ) ) {
					Component c = milmsgbox.getWindowForComponent( MySelfCheckCustomButton.this );
					if ( c != null )
						c.requestFocusInWindow( );
				}
			}
		} );
	}

	/**
	 * Enabling before any disable leaves the icon and colour alone, because the saved values are
	 * still null.
	 */
	public void setEnabled( boolean b ) {
		if ( b ) {
			if ( savedIcon != null )
				setIcon( savedIcon );
			if ( savedForeground != null )
				setForeground( savedForeground );
		}
		else {
			savedIcon = getIcon( );
			savedForeground = getForeground( );
		}
		super.setEnabled( b );
	}

	public void paint( Graphics g ) {
		if ( isEnabled( ) )
			super.paint( g );
		else {
			// Fill button with background color so icon and text isn't seen.
			g.setColor( getBackground( ) );
			g.fillRect( 0, 0, getSize( ).width, getSize( ).height );
		}
	}
}
