package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class additemreportpanel extends iiipanel
{
	private miltable				m_Table;
	private JLabel					m_MesgLabel;
	private boolean					m_bShowDialog;

	/**
	 * Creates the panel from the add-items report held by the pay protocol.
	 */
	additemreportpanel()
	{
		this( milpayprotocol.getInstance().getAddItemsReport() );
	}

	/**
	 * Creates the panel from the given add-items report.
	 */
	additemreportpanel( Hashtable ht )
	{
		// The table is built only for a usable report; otherwise m_Table stays null and pack shows
		// the unavailable message.
		m_bShowDialog = hasReport( ht );
		if ( m_bShowDialog )
			m_Table = new miltable( ht );

		this.pack();
	}

	/**
	 *	Gets the barcodes of the created records.
	 *	@return	A vector containing the barcodes of the created records.
	 */
	public Vector getBarcodes()
	{
		Vector						v = new Vector();

		// Barcodes come from column 2 of each row.
		for ( int i = 0; i < m_Table.getRowCount(); i++ )
			v.add( m_Table.getValueAt( i, 2 ) );

		return v;
	}

	/**
	 *	Gets the records created.
	 *	@return	A vector containing the records created.
	 */
	public Vector getItemRecords()
	{
		Vector						v = new Vector();

		for ( int i = 0; i < m_Table.getRowCount(); i++ )
			v.add( m_Table.getValueAt( i, 0 ) );	// get the ItemRec records

		return v;
	}

	/**
	 *	Gets whether or not we should show the dialog.
	 *	If this is true it means that a report is available.
	 */
	public boolean getShowDialog()
	{
		return m_bShowDialog;
	}

	/**
	 * Checks if there is a valid report.  A missing report, a missing status
	 * or an error status means there is none.
	 * @return true if there is a report to display
	 */
	public boolean hasReport( Hashtable ht )
	{
		// A report counts when it has any status other than "error".
		if ( ht == null )
			return false;

		String						sStatus = ( String )ht.get( "status" );

		if ( sStatus == null )
			return false;
		else if ( sStatus.equals( "error" ) )
			return false;

		return true;
	}

    /**
     * Pack the panel for display.
     */
	public void pack()
	{
		this.setLayout( new BorderLayout() );

		if ( m_Table != null )
		{
			// One row gives "1 item has been created."; any other count, including 0, uses the
			// plural wording.
			String			sRow = String.valueOf( m_Table.getTableModel().getRowCount() );

			if ( sRow.equals( "1" ) )
				m_MesgLabel = computil.getJLabel( sRow + " " + "item has been created." );
			else
				m_MesgLabel = computil.getJLabel( sRow + " " + "items have been created." );

			this.add( m_MesgLabel, BorderLayout.NORTH );

			JScrollPane			scrollPane = new JScrollPane( m_Table );
			scrollPane.setPreferredSize( new Dimension( 500, 300 ) );
			this.add( scrollPane, BorderLayout.CENTER );
		}
		else
		{
			m_MesgLabel = computil.getJLabel( "The additem report is not available." );
			this.add( m_MesgLabel, BorderLayout.CENTER );
		}
	}

	/**
	 * Prints the created item report.
	 */
	public void printReport()
	{
		milprinter			printer = milprinter.getStandardPrinter();

		printer.print( m_Table );
	}

    /**
     * Release all resources used.
     */
	public void prepareForGc()
	{
		this.removeAll();

		// m_Table is null afterwards, so repeated calls skip it.
		if ( m_Table != null )
		{
			m_Table.prepareForGc();
			m_Table = null;
		}
	}
}
