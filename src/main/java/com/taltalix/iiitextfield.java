package com.taltalix;

import com.taltalix.sierraweb.ui.SelectedOnPaint;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.plaf.TextUI;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * An extension of the <code>SierraJTextField</code> class.  This
 * class adds overwrite mode, key filtering, automatic selection and
 * an optional label.
 */
public class iiitextfield extends SierraJTextField implements iiifld, 
                                                               FocusListener, 
                                                               KeyListener, SelectedOnPaint
{
    private JLabel m_Label;
    private boolean m_bEnableOverwriteMode = true;
    private boolean m_bAutoSelectAll = true;
    private boolean m_bAutoDeSelect = true;
    private iiidefaultstyleddocument m_Document;
    private overwritecaret m_Caret;
    private filter m_strFilter;
    private boolean m_bIsManagingFocus = false;
    private boolean m_bEnterNextFocus = false;
    private String m_sReplaceWithSpace = null;
    
    /**
     * Number of upcoming paints that still select the text; 0 disables it.
     */
    private int selectOnPaint = 0;
    
    @Override
	public void paint(Graphics g) {
    	super.paint(g);
    	if(selectOnPaint>0){
    		AppContext.selectTextContent(this);
    		selectOnPaint -= 1;
    	}
	}

	/**
	 * Each paint selects the text and decrements the count, so 2 means the next two paints.
	 */
	public void selectOnPaint(int countForPaint){
    	selectOnPaint = countForPaint;
    }

    /**
     * Constructs a blank iiitextfield.
     */
    public iiitextfield()
    {
        addFocusListener(this);
        setDocumentModel();
    }

    /**
     * Constructs a iiitextfield initialized with the specified string.
     * @param strField The text string to show in the field.
     */
    public iiitextfield( String strField )
    {
    	super(strField);
        addFocusListener(this);
        setDocumentModel();
    }
    
    public iiitextfield( int nColumns )
    {
    	super(nColumns);
        addFocusListener(this);
        setDocumentModel();
    }

    public iiitextfield( String strName, int nDataLimit )
    {
        super(strName, nDataLimit);
        addFocusListener(this);
        setDocumentModel();
    }

    /**
     * Keeps the supplied document: setDocumentModel is not called, so m_Document and m_Caret stay
     * null and the key listener is not installed.
     */
    public iiitextfield( Document ytDoc, String strField, int nColSize )
    {
    	super(ytDoc, strField, nColSize);
        addFocusListener(this);
    }
    
    public iiitextfield( boolean hasLabel, String labelName )
    {
    	super();
    	if(hasLabel){
    		m_Label = computil.getJLabelFor(labelName,this);
    	}
        addFocusListener(this);
        setDocumentModel();
    }
    
    @Override
	public void replaceSelection(String content) {
		// Non-editable fields ignore the replacement; otherwise characters listed by
		// setReplaceWithSpace become spaces first.
		if (isEditable())
			super.replaceSelection(replaceWithSpace(content));
	}

    /**
     * Installs the overwrite caret, a new document model and the key listener.
     */
    public void setDocumentModel()
    {
        // Installs a fresh caret and document on each call; setDocument keeps the typed reference
        // the helper methods use.
        m_Caret = new overwritecaret();
        m_Caret.setBlinkRate(500);
        setDocument( new iiidefaultstyleddocument() );
        setCaret(m_Caret);
        super.addKeyListener(this);
    }

    /**
     * Sets the document model for the field.
     * @param doc iiidefaultstyleddocument model to associate.
     */
    public void setDocument( iiidefaultstyleddocument doc )
    {
        m_Document = doc;
        super.setDocument( doc );
    }
    
    /**
     * Sets the maximum length (better yet, maximum number of characters) for the field.
     * Convenience method to pass the call directly to the document model.
     * @param nMaxLength Maximum allowed length of field.
     */
    public void setMaxLength( int nMaxLength )
    {
        // Without an iiidefaultstyleddocument the call is ignored.
        if( m_Document != null )
            m_Document.setMaxLength( nMaxLength);
    }

    /**
     * Convenience method to unset the maximum length of the iiitextfield.
     * Just sets length to -1.
     */
    public void unsetMaxLength()
    {
        // -1 is the unset value; getMaxLength also returns it when no document is set.
        setMaxLength( -1 );
    }

    /**
     * Convenience method which retrieves the document model maximum length.
     * @return length Maximum allowed length of field.
     */
    public int getMaxLength()
    {
       if( m_Document != null )
          return m_Document.getMaxLength();
       return -1; 
    }
    
    /**
     * Convenience method to enable overwrite (replace character) mode.
     * By default, overwrite mode is on.
     * @param bEnableOverwriteMode Flag to control enabled state.
     */
    public void setEnableOverwriteMode( boolean bEnableOverwriteMode )
    {
        m_bEnableOverwriteMode = bEnableOverwriteMode;
    }

    /**
     * Convenience method to find out if overwrite mode is enabled.
     * @return Flag which indicates whether characters will replace
     * those at the current cursor position.
     */
    public boolean isOverwriteModeEnabled()
    {
        return m_bEnableOverwriteMode;
    }

    /**
     * Toggles the insert mode of the document and the caret.
     * @param bIsInsertMode The toggle only happens when this is true and
     * overwrite mode is enabled.
     */
    public void setInsertMode( boolean bIsInsertMode )
    {
        // Only a true argument with overwrite mode enabled does anything, and then it toggles
        // rather than sets; document and caret flip together so typing mode and caret shape match.
        if( bIsInsertMode == false || isOverwriteModeEnabled() == false )
            return;

        m_Document.setInsertMode( !m_Document.getInsertMode() );
        m_Caret.setInsertMode( !m_Caret.getInsertMode() );         
    }
    
    public void setNumericInputOnlyMode( boolean bNumericInputOnlyMode )
    {
        if( m_Document != null )
            m_Document.setNumericInputOnlyMode( bNumericInputOnlyMode );
    }
    
    /**
     * Convenience method that sets a flag which determines automatic selection of
     * entire contents of field on focus gained.
     */
    public void setAutoSelectAll( boolean b )
    {
        m_bAutoSelectAll = b;
    }

    /**
     * Convenience method that sets a flag which determines automatic de-selection of
     * all characters of field on focus lost.
     */
    public void setAutoDeSelect( boolean b )
    {
        m_bAutoDeSelect = b;
    }

    /**
     * Convenience method which returns the flag determining automatic selection of
     * entire contents of field on focus gained.
     */
    public boolean isAutoSelectAll()
    {
        return m_bAutoSelectAll;
    }

    /**
     * Convenience method which returns the flag determining automatic de-selection of
     * entire contents of field on focus los.
     */
    public boolean isAutoDeSelect()
    {
        return m_bAutoDeSelect;
    }

    /**
     * Convenience method to define acceptable characters for the field.
     * @param sKeys Acceptable character codes.
     */
    public void setAcceptKeys(String sKeys)
    {
    	m_Document.setAcceptKeys( sKeys );
    }
    
    /**
     * Convenience method to add acceptable characters for the field.
     * @param sKeys Additional acceptable character codes.
     */
    public void addAcceptKey(String sKeys)
    {
        m_Document.addAcceptKey(sKeys);
    }
    
    public void setReplaceWithSpace( String sKeys )
    {
        m_sReplaceWithSpace = sKeys;
    }
    
    public void addReplaceWithSpace( String sKeys )
    {
        m_sReplaceWithSpace = (m_sReplaceWithSpace == null) ? sKeys : m_sReplaceWithSpace + sKeys;
    }
    
    public String replaceWithSpace( String sData )
    {
        // Strings shorter than two characters pass unchanged, so single typed keys are never
        // replaced, only longer inserts: with "\t" set, "a\tb" becomes "a b".
        if (sData == null || sData.length() < 2 || m_sReplaceWithSpace == null || m_sReplaceWithSpace.length() == 0)
            return sData;

        char[] source = sData.toCharArray();
        for (int i = 0; i < source.length; i++)
        {
            if (m_sReplaceWithSpace.indexOf( source[i] ) != -1)
                source[i] = ' ';
        }
        return new String( source );
    }

    /**
     * Convenience method to define unacceptable characters for the field.
     * @param sKeys Unacceptable character codes.
     */
    public void setExcludeKeys( String sKeys )
    {
        m_Document.setExcludeKeys( sKeys );
    }

    /**
     * Convenience method which activates acceptance/exclusion of characters
     * at time of text entry.
     */
    public void disableExcludeKeys()
    {
        m_Document.disableExcludeKeys();
    }

    /**
     * Convenience method which retrieves the label associated with this field.
     * @return JLabel
     */    
    public JLabel getLabel()
    {
        return m_Label;
    }

    
    /**
     * Convenience method that sets the text string and the mnemonic of the JLabel.
     * @param sKey The string key into a properties containing the label string and mnemonic.
     */    
    public JLabel getLabel( final String sKey )
    {
    	if (m_Label == null){
    		m_Label = computil.getJLabelFor(sKey,this);
    		return m_Label;
    	}
    	
        // Later calls retranslate the existing label; a null-character mnemonic leaves the current
        // mnemonic in place.
        m_Label.setText(milstring.getInstance().getString(sKey));
        
        char cMnemonic = milstring.getInstance().getMnemonic(sKey);
        if (cMnemonic!='\0')
        	m_Label.setDisplayedMnemonic(cMnemonic);

        return m_Label;
    }
    
    public void prepareForGc(){}
    
    /**
     * Convenience method to set string content of field.
     * @param s String to associate.
     */
    public void setText(String s)
    {
    	super.setText( s );
    }
    
    public String getText()
    {
    	return super.getText();
    }

    /**
     * Returns this field as a component.
     */
    public Component getComponent()
    {
        return this;
    }
    
    public void setManagingFocus( boolean bValue )
    {
        m_bIsManagingFocus = bValue;
    }

    public boolean isManagingFocus()
    {
        return m_bIsManagingFocus;
    }

    public void keyPressed( KeyEvent e)
    {
        // toggle insert mode on, don't pass to super
        if( e.getKeyCode() == KeyEvent.VK_INSERT && isOverwriteModeEnabled() )
        {
            // Both are toggled together so typing mode and caret shape stay matched.
            m_Document.setInsertMode( !m_Document.getInsertMode() );
            m_Caret.setInsertMode( !m_Caret.getInsertMode() );
            e.consume();
            return;
        }
        if (isEnterNextFocus() && e.getKeyCode() == KeyEvent.VK_ENTER)
        {
        	// Enter is not consumed, so other listeners still receive it after focus moves.
        	KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
        }
    }
    
    public void setEnterNextFocus(boolean b){
    	m_bEnterNextFocus = b;
    }
    
    public boolean isEnterNextFocus(){
    	return m_bEnterNextFocus;
    }

    public void keyReleased( KeyEvent e)
    {
    }

    public void keyTyped( KeyEvent e)
    {
    }
    
    public void focusGained( FocusEvent e )
    {
        if( isAutoSelectAll() ){
            super.selectAll();
            // The web skin gets an extra select-all call through AppContext.
            if (AppContext.isWebSkin()){
            	AppContext.selectAllOnFocus(this);
            }
        }
    }

    public void focusLost(FocusEvent e)
    {
        // select(0,0) collapses the selection to the start.
        if( isAutoDeSelect() )
            select(0,0);
    }
    
    // inner class to allow for overwrite mode
    public static class overwritecaret extends DefaultCaret
    {
        private boolean m_bIsInsertMode = true;
        /**
         * False suppresses all caret painting; the constructor that sets it also leaves the
         * default blink rate.
         */
        private boolean m_bDoPaint = true;

        public overwritecaret(){
        	setBlinkRate(500);
        }
        
        public overwritecaret(boolean doPaint){
        	m_bDoPaint = doPaint;
        }

        public void setInsertMode( boolean bIsInsertMode )
        {
            m_bIsInsertMode = bIsInsertMode;
            repaint();
        }

        public boolean getInsertMode()
        {
            return m_bIsInsertMode;
        }
        
        protected synchronized void damage( Rectangle r )
        {
            if(r != null)
            {
                // DefaultCaret is a Rectangle, and these fields define the repaint area, widened
                // to cover the 6-pixel overwrite block: for r.x = 100 the area spans 96 to 108,
                // the block 100 to 106.
                x = r.x - 4;
                y = r.y;
                width = 12;
                height = r.height;
                repaint();
            }
        }

        public void paint( Graphics g )
        {
            if( isVisible() && m_bDoPaint )
            {
                try
                {
                    JTextComponent c = getComponent();
                    TextUI mapper = c.getUI();
                    // modelToView can throw or return null; any exception here only prints a
                    // message and skips drawing the caret.
                    Rectangle r = mapper.modelToView(c, c.getCaretPosition() );
                    g.setColor( c.getCaretColor());
                    // Overwrite mode draws a 6-pixel block, insert mode a one-pixel line.
                    if( !getInsertMode() )
                       g.fillRect( r.x, r.y, 6, r.height - 1 );
                    else
                       g.drawLine( r.x, r.y, r.x, r.y + r.height - 1 );
                }
                catch( Exception e ){ System.out.println("Error painting cursor"); }
            }
        }
    }
}
