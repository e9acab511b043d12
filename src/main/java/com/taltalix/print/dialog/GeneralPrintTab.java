/*
 * Builds the General tab of the print dialog: a combo box for choosing the print service with its
 * job-acceptance status, and panels for page range, number of copies and collation. Picking a
 * service in the combo calls setService, and serviceChanged reloads every control from the given
 * service and its attributes. save writes the range, copies and collation into the request
 * attribute set. Edits to the copies field enable collation only while more than one copy is asked
 * for.
 */
package com.taltalix.print.dialog;

import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.stacklayout;
import com.taltalix.text.FilteredTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.SheetCollate;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GeneralPrintTab extends PrintTab implements ActionListener, ItemListener, DocumentListener
{
	/**
	 * Holds one PrintServiceItem per service returned by getServices, in the same order.
	 */
	private JComboBox m_servicesCombo;
	private JLabel m_statusLbl;
	private JRadioButton m_allPagesBtn;
	private JRadioButton m_pageRangeBtn;
	private JTextField m_startFld;
	private JTextField m_endFld;
	private JTextField m_copiesFld;
	private JCheckBox m_collateBtn;

	/**
	 *
	 * @param model a reference to the data model for the print dialog
	 */
	GeneralPrintTab( PrintDialog.Model model )
	{
		super( model );
		setLayout( new BorderLayout() );

		milstring ms = milstring.getInstance();

		JPanel servicePanel = new JPanel( new stacklayout( 5 ) );

		// Wrapping each service lets the combo show its name through PrintServiceItem.toString.
		PrintService[] services = getServices();
		Object[] items = new Object[ services.length ];
		for( int i = 0; i < services.length; i++ )
		{
			items[i] = new PrintServiceItem( services[i] );
		}
		m_servicesCombo = new SierraJComboBox( items );
		m_servicesCombo.addActionListener( this );
		m_statusLbl = new JLabel();

		Box box = new Box( BoxLayout.LINE_AXIS );
		box.add( computil.getJLabel( "Name:" ) );
		box.add( Box.createHorizontalStrut( 5 ) );
		box.add( m_servicesCombo );
		servicePanel.add( box );

		box = new Box( BoxLayout.LINE_AXIS );
		box.add( computil.getJLabel( "Status:" ) );
		box.add( Box.createHorizontalStrut( 5 ) );
		box.add( m_statusLbl );
		servicePanel.add( box );

		servicePanel.setBorder(
			BorderFactory.createCompoundBorder( 
				BorderFactory.createTitledBorder( ms.getString( "Print Service" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		add( servicePanel, BorderLayout.CENTER );

		JPanel rangePanel = new JPanel( new stacklayout( 5 ) );

		// Start and end both begin at 1 and stay disabled until Pages is selected.
		m_startFld= new SierraJTextField( 4 );
		m_startFld.setText( "1" );
		m_endFld = new SierraJTextField( 4 );
		m_endFld.setText( "1" );
		m_allPagesBtn = computil.getJRadioButton( "All" );
		m_pageRangeBtn = computil.getJRadioButton( "Pages" );
		// Only Pages has a listener: selecting All deselects Pages, which fires the same event and
		// disables the fields.
		m_pageRangeBtn.addItemListener( this );
		ButtonGroup group = new ButtonGroup();
		group.add( m_allPagesBtn );
		group.add( m_pageRangeBtn );

		box = new Box( BoxLayout.LINE_AXIS );
		box.add( m_allPagesBtn );
		rangePanel.add( box );

		box = new Box( BoxLayout.LINE_AXIS );
		box.add( m_pageRangeBtn );
		box.add( Box.createHorizontalStrut( 10 ) );
		box.add( m_startFld );
		box.add( Box.createHorizontalStrut( 5 ) );
		box.add( computil.getJLabel( "to" ) );
		box.add( Box.createHorizontalStrut( 5 ) );
		box.add( m_endFld );
		rangePanel.add( box );
		rangePanel.setBorder(
			BorderFactory.createCompoundBorder( 
				BorderFactory.createTitledBorder( ms.getString( "Print Range" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

		JPanel copiesPanel = new JPanel( new stacklayout( 5 ) );

		m_collateBtn = computil.getJCheckbox( "Collate" );
		// Every change to the copies text reaches removeUpdate, which decides whether collation
		// can be chosen.
		m_copiesFld = FilteredTextField.getIntegerField( 1, Integer.MAX_VALUE );
		m_copiesFld.getDocument().addDocumentListener( this );

		box = new Box( BoxLayout.LINE_AXIS );
		box.add( computil.getJLabel( "Number of copies:" ) );
		box.add( Box.createHorizontalStrut( 5 ) );
		box.add( m_copiesFld );
		copiesPanel.add( box );

		box = new Box( BoxLayout.LINE_AXIS );
		box.add( m_collateBtn );
		copiesPanel.add( box );

		copiesPanel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder( ms.getString( "Copies" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		
		// When isFlavorServerFormatted is true, the range and copies panels are never shown,
		// though their controls are still built, loaded and saved.
		if( !isFlavorServerFormatted() )
		{
			JPanel p = new JPanel( new GridLayout( 1, 2 ) );
			p.add( rangePanel );
			p.add( copiesPanel );

			add( p, BorderLayout.SOUTH );
		}

		// Runs last because serviceChanged touches every control created above.
		serviceChanged( getService() );
	}

	/**
	 *
	 * @return the name of the tab
	 */
	@Override
	public String getTabName()
	{
		return "General";
	}

	/**
	 * Called by model when print service has been changed and the tab should update itself
	 * accordingly.
	 *
	 * @param service the currently selected print service
	 */
	@Override
	public void serviceChanged( PrintService service )
	{
		// Falls back to the first entry when the service is not in the list.
		int index = 0;
		int cnt = m_servicesCombo.getItemCount();
		for( int i = 0; i < cnt; i++ )
		{
			PrintServiceItem item = (PrintServiceItem)m_servicesCombo.getItemAt( i );
			if( item.im_service.equals( service ) )
			{
				index = i;
				break;
			}
		}
		// The listener is detached while the index is set, since a programmatic selection fires
		// actionPerformed, which would call setService again for the service being loaded.
		m_servicesCombo.removeActionListener( this );
		m_servicesCombo.setSelectedIndex( index );
		m_servicesCombo.addActionListener( this );

		PrinterIsAcceptingJobs piaj = service.getAttribute( PrinterIsAcceptingJobs.class );
		milstring ms = milstring.getInstance();
		// Any acceptance state other than the two known ones, including no attribute at all,
		// leaves the status blank.
		String status = "";
		if( piaj == PrinterIsAcceptingJobs.ACCEPTING_JOBS )
		{
			status = ms.getString( "Accepting jobs" );
		}
		else if( piaj == PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS )
		{
			status = ms.getString( "Not accepting jobs" );
		}
		m_statusLbl.setText( status );

		// The range resets to All on each service change and switches to Pages only for a stored
		// bounded range.
		m_allPagesBtn.setSelected( true );
		m_startFld.setEnabled( false );
		m_endFld.setEnabled( false );
		if( isCategorySupported( PageRanges.class ) )
		{
			m_pageRangeBtn.setEnabled( true );
			PageRanges pr = (PageRanges)getAttribute( PageRanges.class );
			if( pr != null )
			{
				// Only the first member is shown. An upper bound below Integer.MAX_VALUE marks a
				// real range, so 3 to 7 selects Pages with 3 and 7, while 1 to MAX_VALUE keeps
				// All.
				int[][] range = pr.getMembers();
				if( range[0][1] < Integer.MAX_VALUE )
				{
					m_pageRangeBtn.setSelected( true );
					m_startFld.setText( String.valueOf( range[0][0] ) );
					m_endFld.setText( String.valueOf( range[0][1] ) );
				}
			}
		}
		else
		{
			m_pageRangeBtn.setSelected( false );
			m_pageRangeBtn.setEnabled( false );
		}

		if( isCategorySupported( Copies.class ) )
		{
			m_copiesFld.setEnabled( true );
			// A missing Copies attribute shows 1; an unsupported category also shows 1 and locks
			// the field.
			Copies c  = (Copies)getAttribute( Copies.class );
			if( c != null )
			{
				m_copiesFld.setText( String.valueOf( c.getValue() ) );
			}
			else
			{
				m_copiesFld.setText( "1" );
			}
		}
		else
		{
			m_copiesFld.setText( "1" );
			m_copiesFld.setEnabled( false );
		}

		// When collation is unsupported, the box keeps its previous tick. Setting the copies text
		// above fires the document listener, which sets whether this box is enabled.
		if( isCategorySupported( SheetCollate.class ) )
		{
			SheetCollate sc = (SheetCollate)getAttribute( SheetCollate.class );
			m_collateBtn.setSelected( sc == SheetCollate.COLLATED );
		}
	}

	/**
	 * Save the data represented in the tab to the request attributes.
	 *
	 * @param pras the data model to save to
	 */
	@Override
	protected void save( PrintRequestAttributeSet pras )
	{
		// All removes any range. A start past the end is pulled down to the end and written back,
		// so 9 to 4 becomes 4 to 4. Unparsable text or a start below 1 removes the range.
		if( m_allPagesBtn.isSelected() )
		{
			pras.remove( PageRanges.class );
		}
		else if( m_pageRangeBtn.isSelected() )
		{
			try
			{
				// NumberFormatException is an IllegalArgumentException, so the one catch below
				// covers both unparsable text and a range that PageRanges rejects.
				int start = Integer.parseInt( m_startFld.getText() );
				int end = Integer.parseInt( m_endFld.getText() );
				if( start > end )
				{
					start = end;
					m_startFld.setText( String.valueOf( start ) );
				}

				pras.add( new PageRanges( start, end ) );
			}
			catch( IllegalArgumentException e )
			{
				pras.remove( PageRanges.class );
			}
		}

		// Unparsable copies text saves a single copy.
		int copies = 1;
		try
		{
			copies = Integer.parseInt( m_copiesFld.getText() );
		}
		catch( NumberFormatException e ) {}
		pras.add( new Copies( copies ) );

		// Collation should only be saved if the control is enabled (copies > 1 and the
		// attribute category is supported).
		if( m_collateBtn.isEnabled() )
		{
			// Adds only when the wanted value differs from what getAttribute returns: ticked with
			// no attribute present adds COLLATED, and ticked with COLLATED already present adds
			// nothing.
			boolean selected = m_collateBtn.isSelected();
			Attribute attr = getAttribute( SheetCollate.class );
			if( selected && attr != SheetCollate.COLLATED )
			{
				pras.add( SheetCollate.COLLATED );
			}
			else if( !selected && attr != SheetCollate.UNCOLLATED )
			{
				pras.add( SheetCollate.UNCOLLATED );
			}
		}
	}

	/**
	 *
	 * @param e the event that caused this method to be called
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		if( source == m_servicesCombo )
		{
			// Only PrintServiceItem entries lead to a service change.
			Object item = m_servicesCombo.getSelectedItem();
			if( item instanceof PrintServiceItem )
			{
				PrintService ps = ( (PrintServiceItem)item ).im_service;
				setService( ps );
			}
		}
	}

	/**
	 *
	 * @param e the event that caused this method to be called
	 */
	@Override
	public void itemStateChanged( ItemEvent e )
	{
		if( e.getSource() == m_pageRangeBtn )
		{
			// Start and end are editable only while Pages is selected.
			boolean selected = m_pageRangeBtn.isSelected();
			m_startFld.setEnabled( selected );
			m_endFld.setEnabled( selected );
		}
	}

	/**
	 *
	 * @param e  the document event
	 */
	@Override
	public void changedUpdate( DocumentEvent e )
	{
	}

	/**
	 *
	 * @param e  the document event
	 */
	@Override
	public void insertUpdate( DocumentEvent e )
	{
		// Insertions and removals both re-check the copies count the same way.
		removeUpdate( e );
	}

	/**
	 *
	 * @param e  the document event
	 */
	@Override
	public void removeUpdate( DocumentEvent e )
	{
		try // to get the number of copies
		{
			// Collate is enabled only when its category is supported and copies exceed 1, so 3
			// enables it and 1 disables it. Empty text during editing leaves it as it was.
			int copies = Integer.parseInt( m_copiesFld.getText() );
			m_collateBtn.setEnabled( isCategorySupported( SheetCollate.class ) && copies > 1 );
		}
		catch( NumberFormatException exc )
		{
		}
	}

	/**
	 * Combo entry that pairs a service with its display name; serviceChanged finds the entry whose
	 * service equals the current one.
	 */
	private static class PrintServiceItem
	{
		private PrintService im_service;

		private PrintServiceItem( PrintService service )
		{
			im_service = service;
		}

		@Override
		public String toString()
		{
			return im_service.getName();
		}
	}
}
