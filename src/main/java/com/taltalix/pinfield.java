package com.taltalix;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Encapsulation of a pin field pair for pin editing.  The pin
 * editor makes use of two pin fields since pin values must be
 * confirmed when editing.
 */
public class pinfield implements ActionListener, iiifld {

	/**
	 * Password masking character.
	 */
	public static final char PIN_MASK = '*';

	/**
	 * These match the button indices that editPinField adds in order: OK 0, Cancel 1, Delete 2.
	 */
	public static final int OK = 0;
	public static final int CANCEL = 1;
	public static final int DELETE = 2;

	/**
	 * True when editing a PIN, false when editing a password.
	 */
	private boolean m_bIsPIN;

	/**
	 * Panel holding pin *GUI* components.  The dialog box holds
	 * this panel when showing it.
	 */
	private JPanel m_PinPanel  =  null;
	private JLabel m_Pinlabel1 =  null;
	private JLabel m_Pinlabel2 =  null;
	private iiipasswordfield m_PinField1 =  null;
	private iiipasswordfield m_PinField2 =  null;

	/**
	 * Parent component required for positioning
	 * window dialogs.
	 */
	private JComponent m_Parent =  null;

	/**
	 * PIN editing dialog box.
	 */
	private milmsgbox m_DialogBox =  null;

	/**
	 * pin packed?
	 */
	private boolean   m_bIsPacked =  false;


	// Event code
    protected EventListenerList listeners = new EventListenerList();

    /**
     * Creates the two password fields and registers itself as an
     * ActionListener to them.  The ActionListener moves focus between
     * the fields and signals parent objects of its actions.
     */
    public pinfield( JComponent parent, boolean isPIN ) {
		m_bIsPIN  = isPIN;
		m_Parent  = parent;
			
		// Create component and default options
		m_PinField1 = new iiipasswordfield();
		m_PinField2 = new iiipasswordfield();
		m_PinField1.setEchoChar( PIN_MASK );
		m_PinField2.setEchoChar( PIN_MASK );
		m_PinField1.setColumns( 10 );
		m_PinField2.setColumns( 10 );

		// Register as an ActionListener
		m_PinField1.addActionListener( this );
		m_PinField2.addActionListener( this );

	}


	/**
	 * Pin field column width method that is used to set this
	 * value in all components within the composite data field.
	 */
	public void setColumns( int nCols ) {
		m_PinField1.setColumns( nCols );
		m_PinField2.setColumns( nCols );
	}


	/**
	 * Retrieve the text in the pin field.
	 *
	 * @param jpf text field component reference
	 * @return field text
	 */
	public static String getText( iiipasswordfield jpf ) {
		char[] caPasswd = jpf.getPassword();
		return ( caPasswd == null ) ? "" : new String( caPasswd );
	}


	/**
	 * Pin mask method that is used to set the mask value in
	 * all components within the composite data field.
	 */
	public void setPinMask( char cPinMask ) {
		m_PinField1.setEchoChar( cPinMask );
		m_PinField2.setEchoChar( cPinMask );
	}


	/**
	 * Retrieve the text in the pin1 field.
	 *
	 * @return pin1 field text
	 */
	public String getText() {
		return getText( m_PinField1 );
	}
	

	/**
	 * Set the text in the pin1 field.
	 */
	public void setText( String sPinText ) {

		m_PinField1.setText( sPinText );

	}


	/**
	 * Get a pointer to the component if required.
	 *
	 * @return the panel holding the pin fields.
	 */
	public Component getComponent() {
		// Null until pack() has built the panel, and null again after prepareForGc().
		return m_PinPanel;
	}


	// Event code
    public void addActionListener( ActionListener l ) {
		// The Class key is looked up once and cached; add, remove and fireAction must all use this
		// same key or listeners are never matched.
		listeners.add( ( classActionListener == null ? (classActionListener = classForName("java.awt.event.ActionListener")) : classActionListener ), l );
    }


	// Event code
    public void removeActionListener( ActionListener l ) {
		listeners.remove( ( classActionListener == null ? (classActionListener = classForName("java.awt.event.ActionListener")) : classActionListener ), l );
    }


	/**
	 * Builds the labels and the editing panel holding the
	 * two pin fields.
	 */
	public void pack() {

		// Nothing to do?
		if( m_bIsPacked ) return;


		// Create field labels
		m_Pinlabel1 = computil.getJLabel( (m_bIsPIN) ? "Enter PIN" : "Enter Password" );
		m_Pinlabel2 = computil.getJLabel( (m_bIsPIN) ? "Confirm" : "Confirm" );
		m_Pinlabel1.setLabelFor( m_PinField1 );
		m_Pinlabel2.setLabelFor( m_PinField2 );

		// Create editing panel
		m_PinPanel  = new JPanel( new GridBagLayout() );
		m_PinPanel.setDoubleBuffered( false );
		// Labels go in column 0 and fields in column 1; rows 0 and 1 pair each label with its
		// field.
		m_PinPanel.add( m_Pinlabel1, new iiigbc( 0, 0 ) );
		m_PinPanel.add( m_Pinlabel2, new iiigbc( 0, 1 ) );
		m_PinPanel.add( m_PinField1, new iiigbc( 1, 0 ) );
		m_PinPanel.add( m_PinField2, new iiigbc( 1, 1 ) );
	}


	/**
	 * Bring up the data field in edit mode.  Shows the pin editing
	 * dialog with the two fields and repeats until both entries match
	 * or the dialog is left without OK.
	 *
	 * @return the index of the selected button
	 */
	public int editPinField( boolean canDelete ) {

		// Recreate panel
			pack();


		// Create dialog box
		m_DialogBox  = new milmsgbox( (m_bIsPIN) ? "Set PIN" : "Set Password", 5 );
		// The panel must already exist here, which is why pack() runs first.
		m_DialogBox.addObjElement( m_PinPanel );
		m_DialogBox.setInitFocusElement( m_PinField1 );
		m_DialogBox.addOptButton( "OK" );
		m_DialogBox.addOptButton( "Cancel" );
		if( canDelete )
			m_DialogBox.addOptButton( "Delete" );


		// Show it
		Integer result = null;
		// The cast relies on showDialog returning the index of the selected button as an Integer.
		result = (Integer)m_DialogBox.showDialog( m_Parent );

		// Where was OK selected?
		if( result.intValue() == 0 ) {
			if( !validPIN( getText( m_PinField1 ), getText( m_PinField2 ) ) ) {
				
				// Alert user of error
				milmsgbox dlg;
				milstring ms = milstring.getInstance();
				if( m_bIsPIN ) {
					dlg = new milmsgbox( "Bad PIN" );
					dlg.addMessage( ms.getString( "The pin values entered did not match." ) );
				} else {
					dlg = new milmsgbox( "Bad Password" );
					dlg.addMessage( ms.getString( "The password values entered did not match." ) );
				}
				dlg.addMessage( ms.getString( "Please try again." ) );
				dlg.showDialog( m_Parent );


				// Clear fields
				m_PinField1.setText( "" );
				// Both fields are emptied so the retried dialog starts blank. Each mismatch shows
				// the dialog again until the user chooses OK with matching entries, Cancel or
				// Delete.
				m_PinField2.setText( "" );
				
				
				// Call editing again
				return editPinField( canDelete );

			} else {

				// Encrypt the entered PIN and store it in the first field
				updatePIN( getText( m_PinField1 ) );
			}
		}

		// Let parent figure out what to do
		return result.intValue();
	}


	/**
	 * Checks that both pin entries match, ignoring case.
	 *
	 * @param sVal1 pin field value 1.
	 * @param sVal2 pin field value 2.
	 * @return true if the values match
	 */
	public boolean validPIN( String sVal1, String sVal2 ) {

		// The comparison ignores case, so "AbC" and "abc" match. A null sVal2 gives false, while a
		// null sVal1 throws.
		if( sVal1.equalsIgnoreCase( sVal2 ) )
			return true;
		else
			return false;
	}


	/**
	 * Encrypt pin text and store it in the first pin field.
	 *
	 * @param sPinText PIN text to encrypt.
	 */
	private void updatePIN( String sPinText ) {
		
		// Attempt to encrypt
		if( sPinText == null ) return;
		// An empty entry leaves both fields editable and unencrypted, yet editPinField still
		// returns OK.
		if( sPinText.length() == 0 ) return;
		// Lowercasing here pairs with the case-insensitive match, so entries that differ only in
		// case produce the same cipher.
		String sCipherPin = milstdprotocol.encryptPin( sPinText.toLowerCase() );
		if( sCipherPin != null ) {
			// After this, getText() returns the cipher text, not what was typed, and neither field
			// can be edited again.
			m_PinField1.setText( sCipherPin );
			m_PinField1.setEditable( false );
			m_PinField2.setEditable( false );

		} else {
			// When encryption fails, the plain entry stays in field 1 and both fields remain
			// editable.
			iiilog.sysprint( "Error in pinfield.encryptPIN()" );
		}
	}


	/**
	 * Process keyboard events passed from the pin fields.  Enter in the
	 * first field moves to the second; enter in the second confirms
	 * the dialog with OK.
	 */
	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if( source == m_PinField1 ) {
			m_PinField2.requestFocus();
		} else if( source == m_PinField2 ) {
			m_PinField2.transferFocus();
			// m_DialogBox is set only by editPinField, so this branch expects the dialog to be
			// showing.
			m_DialogBox.setValue( "OK" );
		}

		// Pass the event on to this field's own listeners.
		fireAction( e );
    }


	// Event code
    public void fireAction( ActionEvent e ) {
		ActionListener tl = null;
		Object[] listenerArray = listeners.getListenerList();
		// EventListenerList stores (class, listener) pairs, so stepping by 2 from the end notifies
		// the listener added last first.
		for( int i = listenerArray.length - 2; i >= 0; i -= 2 ) {
			if( listenerArray[i] == ( classActionListener == null ? (classActionListener = classForName("java.awt.event.ActionListener")) : classActionListener ) ) {
				tl = (ActionListener)(listenerArray[i+1]);
				tl.actionPerformed( e );
			}
		}
    }


	/**
	 *  Called when the object is about to be taken off the UI.
	 *  Removes listeners and releases the components and the
	 *  dialog box so they are ready for GC.
	 */
	public void prepareForGc() {

		// double check for GC ( set member vars to null )
		if( m_PinPanel != null ) {
			// After this method the fields are null, so any later call to edit, getText or
			// setColumns throws NullPointerException.
			m_PinPanel.removeAll();
			m_PinPanel = null;
		}
		if( m_PinField1 != null ) {
			m_PinField1.removeActionListener( this );
			m_PinField1 = null;
		}
		
		if( m_PinField2 != null ) {
			m_PinField2.removeActionListener( this );
			m_PinField2 = null;
		}
		
		if( m_DialogBox != null ) {
			m_DialogBox.prepareForGc();
			m_DialogBox = null;
		}

		m_Pinlabel1 = null;
		m_Pinlabel2 = null;

	}


    static Class classActionListener;

    /**
     * Looks up a class by name, rethrowing a missing class as
     * NoClassDefFoundError.
     */
    static Class classForName( String className ) {
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			// A missing class is turned into an Error, so callers need no checked-exception
			// handling.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
