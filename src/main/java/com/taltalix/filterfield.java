/*
 * Provides a text field whose characters, length and insert or overwrite mode are limited by its
 * own document and caret, and which reports Enter and a full field through action commands.
 * processKeyEvent drops characters outside the accepted set, keyPressed toggles insert mode, and
 * keyReleased fires a nextfield action once the caret reaches the maximum length.
 */
package com.taltalix;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.swing.JTextField;

class filterfield extends JTextField implements KeyListener, FocusListener
{
	private int				m_nMaxLength;
	/**
	 * Local copy read by isAcceptKey; the setters update it and the document together.
	 */
	private String			m_sAcceptKeys;

	private iiidefaultstyleddocument	m_Document;
	private iiitextfield.overwritecaret m_Caret;
	private boolean			m_bAutoSelectAll = false;
	
	filterfield( String sAcceptKeys, int nLength)
	{
		super( nLength );

		m_Caret = new iiitextfield.overwritecaret();
        m_Caret.setInsertMode( false );
		m_Caret.setBlinkRate( 500 );
        
		m_Document = new iiidefaultstyleddocument( false );
		setCaret( m_Caret );

        setAcceptKeys( sAcceptKeys );
		m_nMaxLength = nLength;
        m_Document.setMaxLength( m_nMaxLength );
		setDocument( m_Document );

		super.addKeyListener( this );
        addFocusListener( this );
	}

	public void setInsertMode( boolean bInsertMode )
	{
		m_Document.setInsertMode( bInsertMode );
		m_Caret.setInsertMode( bInsertMode );
	}
    
	public void setAutoSelectAll( boolean b )
	{
		m_bAutoSelectAll = b;
	}
	public boolean isAutoSelectAll()
	{
		return m_bAutoSelectAll;
	}
	
	public void setAcceptKeys( String sKeys )
	{
		m_sAcceptKeys = sKeys;
        m_Document.setAcceptKeys( sKeys );
	}
	
	public void addAcceptKey( String sKeys )
	{
		m_sAcceptKeys += sKeys;
        m_Document.addAcceptKey( sKeys );
	}

	protected void setMaxLen( int nLength )
	{
		m_nMaxLength = nLength;
        m_Document.setMaxLength( m_nMaxLength );
	}
	
	private int getMaxLen()
	{
		return m_nMaxLength;
	}

	// only catch and process event we are interested in like enter, function keys, tab, etc.
	public void processKeyEvent(KeyEvent e)
	{
		// Action keys, Alt combinations and Enter pass straight through; other characters pass
		// only when they are Backspace, Delete, Escape or accepted, so with accepted keys
		// "0123456789" a typed "a" never reaches the field or its key listeners.
		if ( !e.isActionKey() && !e.isAltDown() && e.getKeyCode() != KeyEvent.VK_ENTER )
		{
			char c = e.getKeyChar();
			if ( ((int)c == KeyEvent.VK_BACK_SPACE) ||
				 ((int)c == KeyEvent.VK_DELETE) ||
				 ((int)c == KeyEvent.VK_ESCAPE) ||
				 isAcceptKey( c ))
			{
				super.processKeyEvent( e );
			}
		}
		else
		{
			if ( e.getKeyCode() == KeyEvent.VK_ENTER )
			{
				// Setting the command first lets action listeners tell Enter apart from the
				// nextfield action.
				setActionCommand( "enterpressed" );
			}
			super.processKeyEvent( e );
		}
	}
	
	public void keyPressed( KeyEvent e )
	{
		if ( e.getKeyCode() == KeyEvent.VK_INSERT )
        {
            // Each part negates its own state, so document and caret stay in step only while they
            // start in the same mode.
            m_Document.setInsertMode( !m_Document.getInsertMode() );
		    m_Caret.setInsertMode( !m_Caret.getInsertMode() );
		    e.consume();
        }
	}

	// go to the next field automatically when this field is filled
	public void keyReleased( KeyEvent e )
	{
		// With a maximum length of 3, the release after the third character leaves the caret at 3
		// and fires the action.
		if ( getCaretPosition() >= m_nMaxLength )
		{
			setActionCommand( "nextfield" );
			fireActionPerformed();
		}
	}

	public void keyTyped( KeyEvent e )
	{
	}

	private boolean isAcceptKey( char cKeyChar )
	{
		boolean bIsValid = false;
		
		StringCharacterIterator sci = new StringCharacterIterator( m_sAcceptKeys );
		char c;
		for ( c=sci.first(); c != CharacterIterator.DONE; c = sci.next() )
		{
			if ( c == cKeyChar )
			{
				bIsValid = true;
				break;
			}
		}
		
		return bIsValid;
	}

	public void requestFocus()
	{
		super.requestFocus();
		// In overwrite mode the caret returns to the start so typing replaces text from its first
		// character.
		if ( !m_Caret.getInsertMode() )
		{
            setCaretPosition(0);
		}
	}

    public void prepareForGc()
    {
        
    }
    
	public void focusGained( FocusEvent e )
	{
		if ( isAutoSelectAll() )
		{
			super.selectAll();
		}
	}
	
	public void focusLost( FocusEvent e )
	{
		select( 0,0);
	}

}
