package com.taltalix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Panel container for unzoomed user settings options.
 */
public class prefstabpanel extends iiipanel implements ActionListener {
	
	public static final String OK_CMD = "ok";
    public static final String CANCEL_CMD = "cancel";

    /**
     * Username to get options for.
     */
    private String m_sUsername = null;

	/**
	 * Reference to the user options object.
	 */
	public loginOptions m_UIData;
	
	/**
	 * pack execution flag
	 */
	private boolean m_bPacked;
	
	/**
	 * Reference to the user options editor widget 
	 */
	private miloptpanel m_optionEditor;

	/**
	 * Listener registered with the UIManager for look and feel changes
	 */
	private uipropertychangelistener m_uiListener;

    /**
     * Create a new default preference panel
     */
    public prefstabpanel( String username ) {
    	super( new BorderLayout() );
    	
    	m_sUsername = username;
		// The same name is used again in reset, so both paths read from the same
		// cached options.
		m_UIData = optionscache.getInstance( m_sUsername );

		// The cast is needed because startPanel exists only on miluserpanel.
		m_optionEditor = new miluserpanel( m_UIData );
		((miluserpanel)m_optionEditor).startPanel(); 

		// allow escape to close the panel
        registerKeyboardAction( this, CANCEL_CMD, KeyStroke.getKeyStroke( "ESCAPE" ), WHEN_IN_FOCUSED_WINDOW );
        
        // add a property change listener to handle UIManager propery changes
        m_uiListener = new uipropertychangelistener( this );
        UIManager.addPropertyChangeListener( m_uiListener );        
    }
    
    /**
     * pack the user options panel 
     */
    public void pack(){
        if( !m_bPacked ) {
        	// The options editor fills the center and the OK and Cancel buttons sit along the
        	// south edge.
        	add( m_optionEditor, BorderLayout.CENTER );

        	// add ok/cancel buttons
        	iiipanel p = new iiipanel();
        	
        	JButton btn = computil.getJButton("OK");
        	btn.setActionCommand( OK_CMD );
        	btn.addActionListener( this );
            p.add( btn );
        	
        	btn = computil.getJButton("Cancel");
        	btn.setActionCommand( CANCEL_CMD );
        	btn.addActionListener( this );
            p.add( btn );
            
            add( p, BorderLayout.SOUTH );            
            m_bPacked = true;
            
        }                
    }
    
    /**
     * Given a new user name, resets the new user settings
     * @param username the user to load settings for
     */
    public void reset( String username ) {
    	m_sUsername = username;
		// The existing editor is reset with the new options rather than being rebuilt.
		m_UIData = optionscache.getInstance( m_sUsername );
		m_optionEditor.reset( m_UIData );
    }
    
	/**
	 * Sets the look and feel globally after user options saved.
	 */
	private void setLookAndFeel() {
		String sLAFClassName;
		
		String laf = m_UIData.getValue( OptionKey.LOOK_AND_FEEL );

		// Metal applies the user's theme options, while any unrecognised value falls back to Metal
		// with the default iiitheme options. The theme is set before the look and feel is applied.
		if( laf.equals("Metal") ) {
			MetalLookAndFeel.setCurrentTheme(new setabletheme(m_UIData));
			sLAFClassName = "MetalLookAndFeel";
		} else if(laf.equals("Windows")) {
			sLAFClassName = "WindowsLookAndFeel";
		} else if (laf.equals("Mac")) {
			sLAFClassName = "AquaLookAndFeel";
		} else {
			MetalLookAndFeel.setCurrentTheme(new setabletheme( new iiitheme().getOptions() ) );
			sLAFClassName = "MetalLookAndFeel";
		}

		lookandfeelsupport lafSupport = lookandfeelsupport.getInstance();
		lafSupport.setLookAndFeel( sLAFClassName );        
	}
	
	 /**
	  * Removes the UIManager property change listener.
	  */
	public void prepareForGc() {
		UIManager.removePropertyChangeListener( m_uiListener );
	}

	
	/**
	  * Process action events coming from the button or other items.
	  * @param e the action event
	  */
	 public void actionPerformed( ActionEvent e ) {
	  	
	  	
	  	String sCommand = e.getActionCommand();
	  		
	  	//If you hit the cancel button nothing happens.
	  	if ( OK_CMD.equals( sCommand ) ) {
	  		// When nothing changed, the save is skipped, but the command is still passed on to
	  		// listeners.
	  		if( m_optionEditor.isDataChanged() ) {
	  			// The editor edits m_UIData itself; getOptionsFile puts its pending edits into it
	  			// before saving, so the save sends the edited values.
	  			m_optionEditor.getOptionsFile();
	  			
		        // save the data to the server
		        if (m_UIData.save()){
		        	// The look and feel changes only after a successful save. On failure, m_UIData
		        	// still holds the edits, but the display stays as it was.
		        	setLookAndFeel();
		         }
		        else {
                    System.err.println( "prefstabpanel.java: Error saving preferences to server" );
                }
	  		}
	  	}
	  	
		// Listeners receive OK only after the save has been attempted.
		if ( sCommand != null ) {
			fireAction( sCommand );
		}
	}
	
	/**
	 * Registers a listener for the ok/cancel commands of this panel.
	 */
	public void addActionListener( ActionListener listener ) {
		listenerList.add( ( classActionListener == null ? (classActionListener = classForName("java.awt.event.ActionListener")) : classActionListener ), listener );
	}


	public void removeActionListener( ActionListener listener ) {
    	listenerList.remove( ( classActionListener ==null ? (classActionListener = classForName("java.awt.event.ActionListener")) : classActionListener ), listener );
    }

	
	/**
	 * Process any action event by firing that event to its listeners.
	 * @param sCommand type of message
	 */
	protected void fireAction( String sCommand ) {

		// The event is created with this panel as its source instead of the original button.
		ActionEvent e = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, sCommand );
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in the action
        for( int i = listeners.length-2; i >= 0; i -= 2 ) {
	    	if( listeners[i]==( classActionListener == null ? (classActionListener = classForName("java.awt.event.ActionListener")) : classActionListener ) ) {
				((ActionListener)listeners[i+1]).actionPerformed( e );
        	}
		}
	}
	
	/**
	 * Cached on first use by classForName and shared by add, remove and fireAction.
	 */
	static Class classActionListener;
	
	static Class classForName( String className ) {

		try {
			return Class.forName( className );
		} catch( ClassNotFoundException cnfe ) {
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}
}
