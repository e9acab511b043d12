/*
 * Shows two lists side by side, destination first and source last, with add and remove arrow
 * buttons between them, and moves selected items between their DefaultListModels. The add button
 * and Ctrl+Left in the source list move the source selection to the destination; the remove button
 * and Ctrl+Right in the destination list move it back. Plain Left in the source list and Right in
 * the destination list only move focus to the other list. Typing a character selects the first
 * item that starts with it. Headers are read only when pack builds the components, so set them
 * before calling pack.
 */
package com.taltalix;

import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

/**
 * Panel that displays items in two JLists side by side with
 * controls to manage the items in the lists.
 */
public class SideBySideChooser extends iiipanel implements ActionListener, FocusListener, KeyListener
{
	/**
	 * Display panel with src and dst lists.
	 */
    public SideBySideChooser( DefaultListModel dst, DefaultListModel src )
    {
    	super();
		m_dstList = new JList( dst );
		m_srcList = new JList( src );

		m_dstList.addKeyListener( this );
		m_srcList.addKeyListener( this );

		m_dstList.addFocusListener( this );
		m_srcList.addFocusListener( this );
		
		// The source list counts as current until a focus event changes it.
		m_selectedList = m_srcList;

		ResourceManager.getInstance();
		// The add button shows tbarrowleft.png and the remove button tbarrowright.png; both report
		// to actionPerformed.
		m_addBtn = new JButton( new ImageIcon( SierraImage.getInstance().getImage( 0, "tbarrowleft.png" ) ) );
		m_addBtn.addActionListener( this );
		m_remBtn = new JButton( new ImageIcon( SierraImage.getInstance().getImage( 0, "tbarrowright.png" ) ) );
		m_remBtn.addActionListener( this );

		// Key bindings are installed on the lists here, before pack lays out the panel.
		setupActionMap();

        // Default headers; the "&" is passed as-is to computil.getJLabelFor, which also receives
        // the list each label belongs to.
        setSrcHeader( "&Source" );
        setDstHeader( "&Destination" );
    }

	/**
	 * Name displayed above the destination list (selected item list).
	 */
    public String getDstHeader()
	{
		return m_sDstHeader;
	}
	
	/**
	 * Set name to be displayed above the destination list (selected item list).
	 */
    public void setDstHeader( String s )
	{
		m_sDstHeader = s;
	}

	/**
	 * Name displayed above the source list (available item list).
	 */
    public String getSrcHeader()
	{
		return m_sSrcHeader;
	}
	
	/**
	 * Set name to be displayed above the source list (available item list).
	 */
    public void setSrcHeader( String s )
	{
		m_sSrcHeader = s;
	}

	public void pack()
	{
		// On a second call removeAll clears the earlier children first, so repeated calls rebuild
		// the three panels rather than add them again.
		if ( getComponentCount() > 0 )
			removeAll(); // Do it only once.
		
		JPanel p = new JPanel( new BorderLayout() );
		p.add( computil.getJLabelFor( getDstHeader(), m_dstList ), BorderLayout.NORTH );
		JScrollPane sp = new JScrollPane( m_dstList );
		// Both scroll panes ask for 230 by 400 pixels, so the two lists start the same size.
		sp.setPreferredSize( new Dimension( 230, 400 ) );
		p.add( sp );
		add( p );

		p = new JPanel( new GridBagLayout() );
		p.add( m_addBtn, new iiigbc( 0, 0 ) );
		p.add( m_remBtn, new iiigbc( 0, 1 ) );
		add( p );

		p = new JPanel( new BorderLayout() );
		p.add( computil.getJLabelFor( getSrcHeader(), m_srcList ), BorderLayout.NORTH );
		sp = new JScrollPane( m_srcList );
		sp.setPreferredSize( new Dimension( 230, 400 ) );
		p.add( sp );
		add( p );
	}

	// The following sets up the "arrow key" hot keys for the screen.
	private void setupActionMap()
	{
		// getInputMap() returns the WHEN_FOCUSED map, so each binding fires only while its list
		// has focus; the keys MOVE_FOCUS and MOVE_ELEMENT link each keystroke to the action stored
		// under the same key.
		InputMap im = m_dstList.getInputMap();
    	im.put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ),              MOVE_FOCUS );
    	im.put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK ), MOVE_ELEMENT );
		im = m_srcList.getInputMap();
    	im.put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ),               MOVE_FOCUS );
    	im.put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK ),  MOVE_ELEMENT );

		ActionMap am = m_dstList.getActionMap();
    	am.put( MOVE_FOCUS, new FocusMove( m_srcList ) );
    	am.put( MOVE_ELEMENT, new ElementMove( m_dstList, m_srcList ) );
		am = m_srcList.getActionMap();
    	am.put( MOVE_FOCUS, new FocusMove( m_dstList ) );
    	am.put( MOVE_ELEMENT, new ElementMove( m_srcList, m_dstList ) );
    }
    
	/**
	 * Move the selected rows in the source JList to the destination list.
	 */
    private void moveSelection( JList srcList, JList dstList )
    {
        // The first selected index is read before any removal, so the selection can land on the
        // item that slides into its place.
        Object[] objs = srcList.getSelectedValues();
        int nFirstSelectedRow = srcList.getSelectedIndex();
        DefaultListModel srcModel = (DefaultListModel)srcList.getModel();
        DefaultListModel dstModel = (DefaultListModel)dstList.getModel();
        
    	for ( int i = 0; i < objs.length; i++ )
    	{
            // With duplicate values, removeElement drops the first equal element, which need not
            // be the selected one.
            dstModel.addElement( objs[i] );
            srcModel.removeElement( objs[i] );
    	}
    	
    	// Nothing is left to select once the source is empty.
    	if ( srcModel.getSize() == 0 )
    		return;
    	
    	// When the selection reached the end, the new last row is selected. For example, source
    	// [A, B, C, D] with C and D selected gives first index 2 and a new size of 2, so index 1
    	// (B) is selected; with only B selected the size becomes 3 and index 1, now C, is
    	// selected.
    	if ( nFirstSelectedRow == srcModel.getSize() )
    		srcList.setSelectedIndex( nFirstSelectedRow - 1 );
    	else
    		srcList.setSelectedIndex( nFirstSelectedRow );
    }
    
    /**
     * Find the first item in the list starting with a given character.
     * Select that row and scroll it into view.
     */
    private void findFirstMatch( JList list, char c )
    {
    	// Scans from the top each time and compares the first character case-sensitively; null
    	// elements count as empty and never match, and with no match the selection stays as it
    	// was.
    	ListModel model = list.getModel();
    	for ( int i = 0; i < model.getSize(); i++ )
    	{
    		Object obj = model.getElementAt( i );
    		String s   = ( obj != null ) ? obj.toString() : "";

    		if ( s.length() > 0 && s.charAt(0) == c )
    		{
    			list.setSelectedIndex( i );
    			list.ensureIndexIsVisible( i );
    			break;
    		}
    	}
    }

    /**
     * Handle the arrow button is pressed for the lists.
     */
    public void actionPerformed(ActionEvent e)
    {
    	Object obj = e.getSource();
    	// Add moves source to destination and remove moves destination to source; other sources
    	// are ignored.
    	if ( obj == m_addBtn )
    		moveSelection( m_srcList, m_dstList );
    	else if ( obj == m_remBtn )
    		moveSelection( m_dstList, m_srcList );
    }

    public void focusLost(FocusEvent e)
	{
	}

    public void focusGained(FocusEvent e)
	{
		// Records the focused list, then revalidates and repaints the other one so it redraws
		// after losing focus.
		Object source = e.getSource();
		if ( source instanceof JList )
		{
			m_selectedList = (JList)source;
			
			if ( m_selectedList == m_dstList )
			{
				// Repaint the other list.
				m_srcList.revalidate();
				m_srcList.repaint();
			}
			else if ( m_selectedList == m_srcList )
			{
				// Repaint the other list.
				m_dstList.revalidate();
				m_dstList.repaint();
			}
		}
	}

	public void keyPressed( KeyEvent e )
	{
	}

	public void keyReleased( KeyEvent e )
	{
	}

	public void keyTyped( KeyEvent e )
	{
    	// Characters typed with Alt held are ignored, so they do not move the selection.
    	if ( e.isAltDown() )
    		return;

		// The constructor adds this listener only to the two lists, so the cast expects a JList
		// source.
		findFirstMatch( (JList)e.getSource(), e.getKeyChar() );
	}

	private JList m_dstList;
	private JList m_srcList;
	/**
	 * Set by focusGained to the list that last received focus.
	 */
	private JList m_selectedList;
	private JButton m_addBtn;
	private JButton m_remBtn;
	private String m_sSrcHeader;
	private String m_sDstHeader;

	/**
	 * Shared keys that link the input-map keystrokes to their actions.
	 */
	private static final String MOVE_FOCUS   = "$move_focus";
	private static final String MOVE_ELEMENT = "$move_element";

	/**
	 * Static because it needs only its target component, on which it requests focus.
	 */
	private static class FocusMove extends AbstractAction
    {
    	private Component im_target;
    	
        public FocusMove( Component c )
        {
        	im_target = c;
        }
        
        public void actionPerformed( ActionEvent e )
        {
            im_target.requestFocus();
        }
    }
    
	/**
	 * Non-static so that actionPerformed can call the enclosing chooser's moveSelection with its
	 * fixed direction.
	 */
	private class ElementMove extends AbstractAction
    {
    	private JList im_srcList;
    	private JList im_dstList;
    	
        public ElementMove( JList srcList, JList dstList )
        {
        	im_srcList = srcList;
        	im_dstList = dstList;
        }
        
        public void actionPerformed( ActionEvent e )
        {
            moveSelection( im_srcList, im_dstList );
        }
    }
}
