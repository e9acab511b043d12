/*
 * Adds type-to-select to a SelectableTable: printable keys build a prefix that the table maps to a
 * cell to select, Enter submits, and a two-second idle timer clears the prefix.
 */
package com.taltalix;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;

public class TableCellSelector implements KeyListener
{
	private SelectableTable m_Table;
	private StringBuffer m_sLastKeys = new StringBuffer();
	private Timer m_keyTimer;

	public TableCellSelector( SelectableTable table )
	{
		m_Table = table;
		m_Table.addKeyListener( this );
	}

	public void keyReleased( KeyEvent e )
	{
	}

	public void keyTyped( KeyEvent e )
	{
	}

	public void keyPressed( KeyEvent e )
	{
		if( e.isAltDown())
			return;
		if( e.isActionKey())
			return;
		if( e.getKeyCode() == KeyEvent.VK_ENTER )
		{
		   m_Table.handleSubmit();
		   e.consume();
		   return;
		}

		if( e.getKeyChar() == KeyEvent.CHAR_UNDEFINED || Character.isISOControl( e.getKeyChar()))
			return;
		// The buffer is cleared once a cell matches, so each match starts a fresh prefix;
		// unmatched keys keep accumulating until the timer fires.
		m_sLastKeys.append( e.getKeyChar());
		Point p = m_Table.getTablePoint( m_sLastKeys );
		if( p != null )
		{
			m_Table.setSelection( p );
			m_sLastKeys.setLength( 0 );
		}

		// clear the typed keys after two seconds without a key press
		if( m_keyTimer == null )
		{
			// Created on the first printable key and restarted by each later one, so the prefix is
			// cleared 2000 ms after the last key.
			m_keyTimer = new Timer( 2000, new ActionListener()
				{
					@Override
					public void actionPerformed( ActionEvent e )
					{
						m_sLastKeys.setLength( 0 );
						m_keyTimer.stop();
					}
				}
			  );
			m_keyTimer.setRepeats( false );
			m_keyTimer.start();
		}
		else
			m_keyTimer.restart();
	}

}
