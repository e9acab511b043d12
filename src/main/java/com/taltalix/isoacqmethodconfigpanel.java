/*
 * Edits seven connection settings of an acqmethod's data source in a form: a name, a domain name
 * or IP address, a port, requester and responder identifiers, an authorization code and a
 * password. initializeView copies the stored values into the fields, and update writes the field
 * text back under the same iso_ keys, so the two mirror each other; both do nothing when the
 * method is null. pack lays the fields out once as label and field rows, and enableObject and
 * disableObject switch whether all seven fields accept typing.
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

public class isoacqmethodconfigpanel extends iiipanel
                                     implements enableable
{
  private JTextField m_NameFld;
  private JTextField m_AddrFld;
  private JTextField m_PortFld;
  private JTextField m_RequestorFld;
  private JTextField m_ResponderFld;
  private JTextField m_AuthFld;
  private JPasswordField m_PswdFld;

  /**
   * Set by the first pack call, so later calls return early instead of adding every label and
   * field to the panel a second time.
   */
  private boolean m_bIsPacked = false;
  private acqmethod m_Method;

  public isoacqmethodconfigpanel( acqmethod method )
  {
    m_Method = method;
    m_AddrFld = new SierraJTextField( new iiidefaultstyleddocument(), "", 0 );
    m_PortFld = new SierraJTextField( new iiidefaultstyleddocument(), "", 0 );
    m_RequestorFld = new SierraJTextField( new iiidefaultstyleddocument(), "", 0 );
    m_ResponderFld = new SierraJTextField( new iiidefaultstyleddocument(), "", 0 );
    m_AuthFld = new SierraJTextField( new iiidefaultstyleddocument(), "", 0 );
    m_PswdFld = new JPasswordField( new iiidefaultstyleddocument(), "", 0 );
    m_NameFld = new SierraJTextField( new iiidefaultstyleddocument(), "", 0 );

    // The port field's document is switched to numeric-only input; the cast holds because the port
    // field was built above with an iiidefaultstyleddocument.
    iiidefaultstyleddocument d = (iiidefaultstyleddocument) m_PortFld.getDocument();
    d.setNumericInputOnlyMode( true );

    // Each call sets a fixed width in pixels and a character limit. For example, the address field
    // is 150 wide and accepts at most 50 characters, and the password field is 50 wide and holds
    // at most 25.
    applySizing( m_AddrFld, 150, 50 );
    applySizing( m_PortFld, 150, 50 );
    applySizing( m_RequestorFld, 500, 150 );
    applySizing( m_ResponderFld, 500, 150 );
    applySizing( m_AuthFld, 150, 50 );
    applySizing( m_PswdFld, 50, 25 );
    applySizing( m_NameFld, 500, 150 );
  }

  public void update()
  {
    if (m_Method == null) { return; }
    milillacqdatasource d = m_Method.getDataSource();

    d.put( "iso_addr", m_AddrFld.getText() );
    d.put( "iso_port", m_PortFld.getText() );
    d.put( "iso_requestor", m_RequestorFld.getText() );
    d.put( "iso_responder", m_ResponderFld.getText() );
    d.put( "iso_auth", m_AuthFld.getText() );
    // getPassword returns a char array, so it is turned into a String before being stored
    // alongside the other values.
    d.put( "iso_pswd", new String( m_PswdFld.getPassword() ) );
    d.put( "iso_name", m_NameFld.getText() );
  }

  public void initializeView()
  {
    if (m_Method == null) { return; }
    milillacqdatasource d = m_Method.getDataSource();
    // The casts assume each key holds a String. A missing key yields null, and setText treats null
    // as clearing the field.
    String name = (String) d.get( "iso_name" );
    String addr = (String) d.get( "iso_addr" );
    String port = (String) d.get( "iso_port" );
    String reqstr = (String) d.get( "iso_requestor" );
    String respdr = (String) d.get( "iso_responder" );
    String auth = (String) d.get( "iso_auth" );
    String pswd = (String) d.get( "iso_pswd" );

    m_NameFld.setText( name );
    m_AddrFld.setText( addr );
    m_PortFld.setText( port );
    m_RequestorFld.setText( reqstr );
    m_ResponderFld.setText( respdr );
    m_AuthFld.setText( auth );
    m_PswdFld.setText( pswd );
  }

  /**
   * Pins the field's width by passing one dimension as the preferred, minimum and maximum size.
   * That dimension keeps the current preferred height but takes the new width, so the layout can
   * neither stretch nor shrink the field. The length limit applies only when the field's document
   * is an iiidefaultstyleddocument.
   */
  private void applySizing( JTextComponent field, int nSize, int nMaxLen )
  {
    Dimension d = field.getPreferredSize();
    d.width = nSize;
    field.setPreferredSize( d );
    field.setMinimumSize( d );
    field.setMaximumSize( d );
    if (field.getDocument() instanceof iiidefaultstyleddocument)
    {
      iiidefaultstyleddocument doc = (iiidefaultstyleddocument) field.getDocument();
      doc.setMaxLength( nMaxLen );
    }
  }

  @Override
  public void pack()
  {
    if (m_bIsPacked) { return; }
    m_bIsPacked = true;
    setPreferredSize( new Dimension( 400, 400 ) );

    JLabel addrLbl = computil.getJLabel( "Domain name/IP" );
    JLabel portLbl = computil.getJLabel( "Port" );
    JLabel requestorLbl = computil.getJLabel( "Requester" );
    JLabel responderLbl = computil.getJLabel( "Responder" );
    JLabel authLbl = computil.getJLabel( "Authorization code" );
    JLabel pswdLbl = computil.getJLabel( "Authorization password" );
    JLabel nameLbl = computil.getJLabel( "Name" );

    nameLbl.setLabelFor( m_NameFld );
    addrLbl.setLabelFor( m_AddrFld );
    portLbl.setLabelFor( m_PortFld );
    requestorLbl.setLabelFor( m_RequestorFld );
    responderLbl.setLabelFor( m_ResponderFld );
    authLbl.setLabelFor( m_AuthFld );
    pswdLbl.setLabelFor( m_PswdFld );

    setLayout( new GridBagLayout() );
    // The layout is read back from the panel so that addToPanel registers constraints on the same
    // GridBagLayout instance the panel uses.
    GridBagLayout layout = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    int x = 0;
    int y = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;

    // Rows are placed top to bottom in call order, with y rising from 0 for Name to 6 for the
    // password.
    addToPanel( this, nameLbl, m_NameFld, x, y, layout, c );
    addToPanel( this, addrLbl, m_AddrFld, x, ++y, layout, c );
    addToPanel( this, portLbl, m_PortFld, x, ++y, layout, c );
    addToPanel( this, requestorLbl, m_RequestorFld, x, ++y, layout, c );
    addToPanel( this, responderLbl, m_ResponderFld, x, ++y, layout, c );
    addToPanel( this, authLbl, m_AuthFld, x, ++y, layout, c );
    addToPanel( this, pswdLbl, m_PswdFld, x, ++y, layout, c );
  }

  /**
   * Puts the label in column x and the field in column x + 1 of row y. One GridBagConstraints
   * object is reused for every row; this works because GridBagLayout.setConstraints stores a copy,
   * so later changes to c leave earlier components alone. The label gets no extra width and insets
   * of 30 pixels on the left and 5 on the right. The field takes weightx 1.0, so spare width goes
   * to its column, but fill NONE keeps the field at its fixed size.
   */
  private void addToPanel( iiipanel p, Component label, Component field, int x, int y, GridBagLayout layout, GridBagConstraints c )
  {
    c.gridx = x++;
    c.gridy = y;
    c.weightx = 0.0;
    c.insets = new Insets( 0, 30, 10, 5 );
    layout.setConstraints( label, c );
    p.add( label );

    c.gridx = x;
    c.gridy = y;
    c.weightx = 1.0;
    c.insets = new Insets( 0, 0, 10, 0 );
    layout.setConstraints( field, c );
    p.add( field );
  }

  // ----------------------------------------------------------------
  // implementation of the enableable interface
  // ----------------------------------------------------------------
  @Override
  public void enableObject() 
  {
    // Turns editing back on for every field. disableObject below does the reverse, leaving the
    // fields visible but read-only.
    m_NameFld.setEditable( true );
    m_AddrFld.setEditable( true );
    m_PortFld.setEditable( true );
    m_RequestorFld.setEditable( true );
    m_ResponderFld.setEditable( true );
    m_AuthFld.setEditable( true );
    m_PswdFld.setEditable( true );
  }

  @Override
  public void disableObject() 
  {
    m_NameFld.setEditable( false );
    m_AddrFld.setEditable( false );
    m_PortFld.setEditable( false );
    m_RequestorFld.setEditable( false );
    m_ResponderFld.setEditable( false );
    m_AuthFld.setEditable( false );
    m_PswdFld.setEditable( false );
  }
}
