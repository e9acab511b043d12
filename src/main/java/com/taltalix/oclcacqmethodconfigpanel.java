/*
 * Edits the connection settings of an acquisition method: server address, port, institution
 * symbol, authorization code and password. These live in the method's data source under the keys
 * "addr", "port", "isym", "auth" and "pswd". The constructor builds and sizes the fields, and pack
 * lays them out with their labels. initializeView copies the stored values into the fields, and
 * update writes the field text back, so a caller fills the view before editing and calls update to
 * save. Both do nothing when no method was given, and enableObject/disableObject switch every
 * field between editable and read-only.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class oclcacqmethodconfigpanel extends iiipanel implements enableable
{

	// Server address
	private JTextField m_IpFld;

	// Port number
	private JTextField m_PortFld;

	// Institution symbol
	private JTextField m_SymbolFld;

	// auth code
	private JTextField m_AuthCodeFld;

	private JPasswordField m_PasswordFld;

	// Was this ever packed?
	private boolean m_bIsPacked = false;

	// Associated method object
	private acqmethod m_Method;
	
	/**
	 * Constructor for configuration panel.
	 * @param method Method that this object represents.
	 */
	public oclcacqmethodconfigpanel( acqmethod method )
	{
		super();

		m_Method = method;

		m_IpFld = new SierraJTextField();
		m_PortFld = new SierraJTextField();
		m_SymbolFld = new SierraJTextField();
		m_AuthCodeFld = new SierraJTextField();

	        // Each field gets its own iiidefaultstyleddocument before applySizing runs, because
	        // applySizing only sets a length limit when the document is of that type.
	        m_IpFld.setDocument( new iiidefaultstyleddocument());
	        m_PortFld.setDocument( new iiidefaultstyleddocument());
	        ((iiidefaultstyleddocument)m_PortFld.getDocument()).setNumericInputOnlyMode( true );
	        m_SymbolFld.setDocument( new iiidefaultstyleddocument() );
	        m_AuthCodeFld.setDocument( new iiidefaultstyleddocument() );

		m_PasswordFld = new JPasswordField();
		// The password field gets the same document type so its 25-character limit below takes
		// effect.
		m_PasswordFld.setDocument( new iiidefaultstyleddocument() );

		// set size of text fields
		applySizing( m_IpFld, 200, 50 );
		// Arguments are width in pixels, then maximum characters: the port field is 200 px wide
		// and accepts up to 50 digits.
		applySizing( m_PortFld, 200, 50 );
		// The symbol field is narrow, 50 px, and accepts at most 5 characters.
		applySizing( m_SymbolFld, 50, 5 );
		applySizing( m_AuthCodeFld, 200, 50 );
		applySizing( m_PasswordFld, 50, 25 );
	}

	/**
	 * Method update
	 * Description: Update datasource with data from view.
	 */
	public void update()
	{
		// Without a method there is no data source, so nothing is written.
		if( m_Method == null )
		{
			return;
		}

		milillacqdatasource d = m_Method.getDataSource();
		d.put( "addr", m_IpFld.getText() );
		d.put( "port", m_PortFld.getText() );
		d.put( "isym", m_SymbolFld.getText() );
		d.put( "auth", m_AuthCodeFld.getText() );
		// getPassword returns a char array, which is turned into a String for storage.
		d.put( "pswd", new String(m_PasswordFld.getPassword()) );
	}

	/**
	 * Method initializeView
	 * Description: Initialize view(fields) with data from datasource.
	 */
	public void initializeView()
	{
		if( m_Method == null )
		{
			return;
		}

		milillacqdatasource d = m_Method.getDataSource();

		String addr, port, isym, auth, pswd;
		// Each stored value is cast to String, so anything else under these keys fails here with a
		// ClassCastException.
		addr = (String) d.get( "addr" );
		port = (String) d.get( "port" );
		isym = (String) d.get( "isym" );
		auth = (String) d.get( "auth" );
		pswd = (String) d.get( "pswd" );

		m_IpFld.setText( addr );
		m_PortFld.setText( port );
		m_SymbolFld.setText( isym );
		m_AuthCodeFld.setText( auth );
		m_PasswordFld.setText( pswd );
	}

	/**
	 * Method pack
	 * Description: Pack the labels and text fields onto the panel.
	 */
	public void pack()
	{
		// pack creates new labels each time, so without this guard a second call would add a
		// second set of labels to the panel.
		if( m_bIsPacked )
		{
			return;
		}
		m_bIsPacked = true;

		setPreferredSize( new Dimension( 400, 400 ) );

		// create labels for panel
		JLabel ipLbl = computil.getJLabel( "Domain name/IP" );
		JLabel portLbl = computil.getJLabel( "Port" );
		JLabel symbolLbl = computil.getJLabel( "Symbol" );
		JLabel authCodeLbl = computil.getJLabel( "Authorization code" );
		JLabel passwordLbl = computil.getJLabel( "Authorization password" );
	
		// associate labels with fields for accessibility
		ipLbl.setLabelFor( m_IpFld );
		portLbl.setLabelFor( m_PortFld );
		symbolLbl.setLabelFor( m_SymbolFld );
		authCodeLbl.setLabelFor( m_AuthCodeFld );
		passwordLbl.setLabelFor( m_PasswordFld );

		// pack labels and fields into panel with GridBagLayout
		this.setLayout( new GridBagLayout() );
		GridBagLayout layout = (GridBagLayout)this.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		// y is pre-incremented for each later row, so the five label/field pairs land in rows 0 to
		// 4.
		int x = 0, y = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;

		addToPanel( this, ipLbl, m_IpFld, x, y, layout, c );
		addToPanel( this, portLbl, m_PortFld, x, ++y, layout, c );
		addToPanel( this, symbolLbl, m_SymbolFld, x, ++y, layout, c );
		addToPanel( this, authCodeLbl, m_AuthCodeFld, x, ++y, layout, c );
		addToPanel( this, passwordLbl, m_PasswordFld, x, ++y, layout, c );
	}

	/**
	 * Puts the label in column x and the field in column x+1 of row y. The one constraints object
	 * is reused because GridBagLayout.setConstraints stores a copy.
	 */
	private void addToPanel( iiipanel p, Component label,
		Component field, int x, int y, GridBagLayout layout,
		GridBagConstraints c )
	{
		// add label
		c.gridx = x++;
		c.gridy = y;
		// The label column gets no extra width (weight 0) and the field column gets weight 1. Fill
		// is NONE, so the field keeps its fixed size inside that space.
		c.weightx = 0;
		c.insets = new Insets( 0, 30, 10, 5 );
		layout.setConstraints( label, c );
		p.add( label );

		// add field
		c.gridx = x;
		c.gridy = y;
		c.weightx = 1;
		c.insets = new Insets( 0, 0, 10, 0 );
		layout.setConstraints( field, c );
		p.add( field );
	}

	/**
	 * Keeps the field's preferred height but fixes its width at nSize for the preferred, minimum
	 * and maximum sizes, so the layout neither stretches nor shrinks it.
	 */
	private void applySizing( JTextComponent field, int nSize, int nMaxLen )
	{
		Dimension d = field.getPreferredSize();
		d.width = nSize;
		field.setPreferredSize( d );
		field.setMinimumSize( d );
		field.setMaximumSize( d );
		if( field.getDocument() instanceof iiidefaultstyleddocument )
		{
			iiidefaultstyleddocument doc = (iiidefaultstyleddocument) field.getDocument();
			doc.setMaxLength( nMaxLen);
		}	
	}

	/* Implements the enableable interface */
	public void enableObject()
	{
		// Editability is toggled rather than the enabled state.
		m_IpFld.setEditable( true );
		m_PortFld.setEditable( true );
		m_SymbolFld.setEditable( true );
		m_AuthCodeFld.setEditable( true );
		m_PasswordFld.setEditable( true );
	}

	/* Implements the enableable interface */
	public void disableObject()
	{
		m_IpFld.setEditable( false );
		m_PortFld.setEditable( false );
		m_SymbolFld.setEditable( false );
		m_AuthCodeFld.setEditable( false );
		m_PasswordFld.setEditable( false );
	}

}
