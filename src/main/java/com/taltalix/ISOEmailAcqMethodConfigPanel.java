/*
 * Swing form for editing the four ISO e-mail settings of an acquisition method. initializeView
 * copies the method's data source values into the text fields, update writes the field text back,
 * and pack builds the label and field grid once. Both data methods do nothing when the panel was
 * created with a null method. enableObject and disableObject toggle all four fields together.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ISOEmailAcqMethodConfigPanel extends iiipanel implements enableable
{
	private JTextField m_EmailAddrFld ;
	private JTextField m_RequesterFld ;
	private JTextField m_ResponderFld ;
	private JTextField m_NameFld ;
	private boolean m_bIsPacked = false ;
	private acqmethod m_Method ;

	/**
	 * Each field gets its custom document before applySizing, because the length limit is set only
	 * on that document type; reversing the order would put the limit on a document that is then
	 * replaced.
	 */
	public ISOEmailAcqMethodConfigPanel( acqmethod method )
	{
		super() ;
		m_Method = method ;
		m_EmailAddrFld = new SierraJTextField() ;
		m_NameFld = new SierraJTextField() ;
		m_RequesterFld = new SierraJTextField() ;
		m_ResponderFld = new SierraJTextField() ;
		m_EmailAddrFld.setDocument( new iiidefaultstyleddocument() ) ;
		m_RequesterFld.setDocument( new iiidefaultstyleddocument() ) ;
		m_ResponderFld.setDocument( new iiidefaultstyleddocument() ) ;
		m_NameFld.setDocument( new iiidefaultstyleddocument() ) ;
		// The address field is 300 pixels wide with at most 128 characters, the name field 250
		// pixels and 50 characters, and the two ID fields 200 pixels and 25 characters each.
		applySizing( m_EmailAddrFld, 300, 128 ) ;
		applySizing( m_NameFld, 250, 50 ) ;
		applySizing( m_RequesterFld, 200, 25 ) ;
		applySizing( m_ResponderFld, 200, 25 ) ;
	}

	public void update()
	{
		if ( m_Method == null )
		{
			return ;
		}
		milillacqdatasource d = m_Method.getDataSource() ;
		// Empty fields are stored as empty strings, which ISOEmailAcqMethod.isInitialized treats
		// as unset.
		d.put( "isoemail_addr", m_EmailAddrFld.getText() ) ;
		d.put( "isoemail_requester", m_RequesterFld.getText() ) ;
		d.put( "isoemail_responder", m_ResponderFld.getText() ) ;
		d.put( "isoemail_name", m_NameFld.getText() ) ;
	}

	public void initializeView()
	{
		if ( m_Method == null )
		{
			return ;
		}

		milillacqdatasource d = m_Method.getDataSource() ;
		String addr = ( String ) d.get( "isoemail_addr" ) ;
		String requester = ( String ) d.get( "isoemail_requester" ) ;
		String responder = ( String ) d.get( "isoemail_responder" ) ;
		String name = ( String ) d.get( "isoemail_name" ) ;
		m_EmailAddrFld.setText( addr ) ;
		m_NameFld.setText( name ) ;
		m_RequesterFld.setText( requester ) ;
		m_ResponderFld.setText( responder ) ;
	}

	public void pack()
	{
		// This guard makes the labels and fields get laid out only once, even if pack is called
		// again.
		if ( m_bIsPacked )
		{
			return ;
		}

		m_bIsPacked = true ;

		setPreferredSize( new Dimension( 400, 400 ) ) ;

		JLabel emailAddrLbl = computil.getJLabel( "ISO ILL Address" ) ;
		JLabel nameLbl = computil.getJLabel( "Supplier Name" ) ;
		JLabel requesterLbl = computil.getJLabel( "Local ID" ) ;
		JLabel responderLbl = computil.getJLabel( "Supplier ID" ) ;
		emailAddrLbl.setLabelFor( m_EmailAddrFld ) ;
		requesterLbl.setLabelFor( m_RequesterFld ) ;
		responderLbl.setLabelFor( m_ResponderFld ) ;
		nameLbl.setLabelFor( m_NameFld ) ;

		setLayout( new GridBagLayout() ) ;
		GridBagLayout layout = ( GridBagLayout ) getLayout() ;
		GridBagConstraints c = new GridBagConstraints() ;

		int x = 0 ;
		int y = 0 ;

		// Anchor and fill are set once here and persist, because addToPanel reuses the same
		// constraints object and overwrites only grid position, weight and insets.
		c.anchor = GridBagConstraints.NORTHWEST ;
		c.fill = GridBagConstraints.NONE ;

		// Rows 0 to 3 hold the address, local ID, supplier ID and name, each with its label in
		// column 0 and its field in column 1.
		addToPanel( this, emailAddrLbl, m_EmailAddrFld, x, y, layout, c ) ;
		addToPanel( this, requesterLbl, m_RequesterFld, x, ++y, layout, c ) ;
		addToPanel( this, responderLbl, m_ResponderFld, x, ++y, layout, c ) ;
		addToPanel( this, nameLbl, m_NameFld, x, ++y, layout, c ) ;
	}

	private void addToPanel( iiipanel p, Component label,
			Component field, int x, int y,
			GridBagLayout layout, GridBagConstraints c )
	{
		// x is a local copy, so the post-increment only places the field one column to the right
		// of its label.
		c.gridx = x++ ;
		c.gridy = y ;
		c.weightx = 0.0 ;
		c.insets = new Insets( 0, 30, 10, 5 ) ;
		layout.setConstraints( label, c ) ;
		p.add( label ) ;

		c.gridx = x ;
		c.gridy = y ;
		// The field's column takes all extra horizontal space while the label's column does not,
		// but with fill NONE the field keeps its preferred width.
		c.weightx = 1.0 ;
		c.insets = new Insets( 0, 0, 10, 0 ) ;
		layout.setConstraints( field, c ) ;
		p.add( field ) ;
	}// end of addToPanel

	private void applySizing( JTextComponent field, int nSize, int nMaxLen )
	{
		Dimension d = field.getPreferredSize() ;
		d.width = nSize ;
		field.setPreferredSize( d ) ;
		field.setMinimumSize( d ) ;
		field.setMaximumSize( d ) ;
		// A field whose document is not the custom type still gets its size settings but no length
		// limit.
		if ( field.getDocument() instanceof iiidefaultstyleddocument )
		{
			iiidefaultstyleddocument doc = ( iiidefaultstyleddocument ) field.getDocument() ;
			doc.setMaxLength( nMaxLen ) ;
		}
	}

	 public void enableObject()
	 {
		m_EmailAddrFld.setEnabled( true ) ;
		m_RequesterFld.setEnabled( true ) ;
		m_ResponderFld.setEnabled( true ) ;
		m_NameFld.setEnabled( true ) ;
	 }

	 public void disableObject()
	 {
		m_EmailAddrFld.setEnabled( false ) ;
		m_RequesterFld.setEnabled( false ) ;
		m_ResponderFld.setEnabled( false ) ;
		m_NameFld.setEnabled( false ) ;
	 }
}
