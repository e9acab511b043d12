package com.taltalix;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * A text (input) area that performs various filtering of what the user may type (length limitation, exclusion keys) 
 * @see iiijtextarea
 * @see outputtextarea
 */
public class filtertextarea extends JTextArea implements FocusListener
{
	private boolean			m_bAcceptReturn = true;

	private boolean			m_bAutoSelectAll = false;
	private Filter			m_filter;
	private boolean			m_bLargerHeight;
	/** 
	 * Set of {@link KeyStroke} keys which will change the focus to the next object in the focus traversal cycle
	 */
	static Set focusForwardTraversalKeys = null;
	/** 
	 * Set of {@link KeyStroke} keys which will change the focus to the previous object in the focus traversal cycle
	 */
	static Set focusBackwardTraversalKeys = null;
	
	/**
	 * Constructor. Creates a text area and sets initial maximum length
	 * @param len The maximum length (in characters) of this text area
	 */
	public filtertextarea( int len )
	{
		super();
		addFocusListener( this );

		// Length and exclude checks only apply when the document is an AbstractDocument. A
		// document set later does not carry this filter.
		m_filter = new Filter( len );
		Document doc = getDocument();
		if (doc instanceof AbstractDocument)
		{
			((AbstractDocument) doc).setDocumentFilter(m_filter);
		}
	}
	
	/**
	 * Sets the larger height mode or not (default is false). If set to true,
	 * makes the height of a row of the text area equal to single row height plus 4 
	 * @param bLargerHeight true to add 4 to the row height
	 */	
	public void setNeedLargerHeight( boolean bLargerHeight )
	{
		m_bLargerHeight = bLargerHeight;
	}
	
	/**
	 * Gets the height of a single row of text plus 4, if this row need larger height.
	 * Otherwise, returns the height of a single row of text. 
	 */
	protected int getRowHeight()
	{
		int currentHeight =  super.getRowHeight();	
		if( m_bLargerHeight)
		{
			// Adds 4 pixels to each row.
			currentHeight = currentHeight + 4;	
		}
		return currentHeight;
	}
	
	/**
	 * Accesses the character filter to set a string of characters to be filtered out (typically, non-standard ASCII characters).
	 * Text containing such a character is not inserted.
	 * @param s The string of keys that this text area is exclude
	 */
	public void setExcludeKeys( String s )
	{
		m_filter.setExcludeKeys(s);
	}
	
	public void setAcceptReturn( boolean b )
	{
		m_bAcceptReturn = b;	
	}

	  /**
	   * Returns the set of {@link KeyStroke} keys which will 
	   * change the focus to the next object in the focus traversal cycle. 
	   * The keystroke is Ctrl+Tab
	   */
	  static Set getFocusForwardTraversalKeys()
	  {
	    if (focusForwardTraversalKeys == null)
	    {
	      focusForwardTraversalKeys = new HashSet();
	      focusForwardTraversalKeys.add(
	        KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK));
	    }
	    return focusForwardTraversalKeys;
	  } 
	  
	  /**
	   * Returns the set of {@link KeyStroke} keys which will 
	   * change the focus to the previuos object in the focus traversal cycle. 
	   * The keystroke is Ctrl+Shift+Tab
	   */
	  static Set getFocusBackwardTraversalKeys()
	  {
	    if (focusBackwardTraversalKeys == null)
	    {
	      focusBackwardTraversalKeys = new HashSet();
	      focusBackwardTraversalKeys.add(
	        KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
	          InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
	    }
	    return focusBackwardTraversalKeys;
	  }

	
	public void setAcceptTab( boolean b )
	{
	    if ( b )
	    {
			// Focus then moves with Ctrl+Tab and Ctrl+Shift+Tab, leaving plain Tab to be typed
			// into the text. Passing null restores the inherited traversal keys.
			setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, getFocusForwardTraversalKeys() );
			setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, getFocusBackwardTraversalKeys() );
	    }
	    else
	    {
	    	setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
	    	setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	    }

	}
	
	public void setAutoSelect( boolean b )
	{
		m_bAutoSelectAll = b;
	}
	
	protected void setMaxLen( int len )
	{
		m_filter.setMaxLength(len);
	}
	

	public void processKeyEvent(KeyEvent e)
	{
		char c = e.getKeyChar();
		
		if (!m_bAcceptReturn) 
		{
		    // With returns disabled, Enter key-character events are dropped entirely.
		    if ( c == KeyEvent.VK_ENTER )
		    {
		        return;
		    }
		}
		
		// accept the characters we are interested in
		if ( (e.isActionKey()) || (e.isAltDown()) ) // if this is an action key
		{
			super.processKeyEvent( e );
		}
		else
		{
			if ( ((int)c == KeyEvent.VK_BACK_SPACE) 	||
				 ((int)c == KeyEvent.VK_DELETE))
			{
				super.processKeyEvent(e);
			}
			else
			{
				super.processKeyEvent( e );
			}
		}
	}
	
	

	public void focusGained( FocusEvent e )
	{
		if ( m_bAutoSelectAll )
		{
			selectAll();
			if (AppContext.isWebSkin()) 
			{
				AppContext.selectAllOnFocus(this);
			}
		}
	}
	
	public void focusLost( FocusEvent e )
	{
		select( 0,0);
	}

    /**
     * Rejects a whole insert or replace, with nothing applied partially, if it would exceed the
     * maximum length or contains any excluded character.
     */
    private static class Filter extends DocumentFilter 
    {
    	
    	
     	private int im_nMaxLength;
    	private Set m_excludeKeys = java.util.Collections.EMPTY_SET;
        private Filter(int len)
        {
       	  	setMaxLength( len );
        }

	    private void setMaxLength( int len ) 
	    {
	        im_nMaxLength = len;
	    }
	    
	    public void setExcludeKeys( String s )
	    {
	    	// clear up the set
	    	if ( (s == null) || (s.length() == 0) )
	    	{
	    		m_excludeKeys = java.util.Collections.EMPTY_SET;
	    		return;
	    	}
	    	
	    	// put the keys in a Set
	    	m_excludeKeys = new HashSet();
			StringCharacterIterator iter = new StringCharacterIterator(s);
			char c;
			for(c=iter.first();c!=CharacterIterator.DONE;c=iter.next())
			{
				m_excludeKeys.add( new Character(c) );
			}
	    }
	    
	    public boolean isExcludeKey(char c)
	    {
	    	if (m_excludeKeys.isEmpty()) return false;
	    	boolean result = m_excludeKeys.contains(new Character(c));
	    	return result;
	    }

      	public void insertString(FilterBypass fb, int offs, String s, AttributeSet attr) throws BadLocationException 
      	{

            Document doc = fb.getDocument();
            int resultingLen = doc.getLength();
            if (s != null) resultingLen += s.length();
            // For example, with a maximum of 10 and 8 characters present, pasting 3 characters
            // gives 11, so nothing is inserted.
            if (resultingLen > im_nMaxLength) return;
             
            if (s != null) 
            {
          		int strLen = s.length();
          		for (int i = 0; i < strLen; i++) 
          		{
              		char c = s.charAt(i);
              		if (isExcludeKey(c)) 
              		{
            			return;
              		}
          		}
	        }
            
{
            super.insertString(fb, offs, s, attr);
}
        }

        public void replace(FilterBypass fb, int offs, int len, String s, AttributeSet attr)
                                    throws BadLocationException 
       	{
            Document doc = fb.getDocument();
            int resultingLen = doc.getLength();
            // The removed span is subtracted first. For example, with a maximum of 10 and length
            // 10, replacing 2 selected characters with 3 gives 11, so the replace is rejected.
            resultingLen -= len;
            if (s != null) resultingLen += s.length();
            if (resultingLen > im_nMaxLength) return;
             
            if (s != null) 
            {
          		int strLen = s.length();
          		for (int i = 0; i < strLen; i++) 
          		{
              	char c = s.charAt(i);
              	if (isExcludeKey(c)) 
              		{
            			return;
              		}
          		}
	       }

                super.replace(fb, offs, len, s, attr);
        }

    }
    
    /*-----------------------------------------------------------------------
    * Input method events that follow an Alt+letter key event are swallowed
    *----------------------------------------------------------------------*/
    
    private transient boolean m_bivLastKeyEventWasAlt; 
    
    /**
     * Remembers whether the last letter key, or key with no character, was pressed with Alt. Any
     * other key clears the flag.
     */
    protected synchronized void processComponentKeyEvent(
        KeyEvent keyevent) {
        super.processComponentKeyEvent(keyevent);
        int i = keyevent.getKeyCode();
        if(i >= KeyEvent.VK_A && i <= KeyEvent.VK_Z
        || keyevent.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
            m_bivLastKeyEventWasAlt = keyevent.isAltDown();
        } else {
            m_bivLastKeyEventWasAlt = false;
        }
    }

    protected synchronized void processInputMethodEvent(
        InputMethodEvent inputmethodevent) {
        // After an Alt+letter key, the following input method event is marked consumed before
        // default handling sees it, so that the letter is swallowed.
        if(m_bivLastKeyEventWasAlt) {
            inputmethodevent.consume();
        }
        super.processInputMethodEvent(inputmethodevent);
    }

	
}
