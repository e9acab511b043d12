package com.taltalix.asrs;

import com.taltalix.iiipanel;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is a GUI for the information that comes from
 * the ASRS protocol's mineServLog method.
 *
 */
public class ASRSLogPanel extends iiipanel
{
	private Vector m_vData;
	
	/**
	 * Constructor that accepts a barcode and a boolean indicating whether this
	 * is a patron barcode or an item barcode.  The ctor displays the 
	 * service log for the item or patron provided.
	 * 
	 * @param sBarcode
	 * @param bPatron
	 */
	public ASRSLogPanel( String sBarcode, boolean bPatron )
	{
		String sLogData = "";
		JTextArea jta;
		
		this.setLayout( new BorderLayout() );
		sLogData = mineServLog( sBarcode, bPatron );
		
		jta = new JTextArea();
		jta.setFont( new Font( "monospaced", Font.PLAIN, 12 ) );
		jta.setRows( 25 );
		jta.setColumns( 80 );
		jta.setEditable( false );
		jta.setText( sLogData );
		// Moving the caret back to 0 keeps the view at the first log line instead of wherever
		// setText left it.
		jta.setCaretPosition( 0 );
		
		JScrollPane jsp = new JScrollPane( jta );
		this.add( jsp, BorderLayout.CENTER );
	}
	
	/**
	 * The ctor uses this method to retrieve data from the ASRS servlet
	 * for display
	 * 
	 * @param sBarcode
	 * @param bPatron
	 * @return String
	 */
	private String mineServLog( String sBarcode, boolean bPatron )
	{
		// With no barcode no request is sent, and this message is shown in place of the log.
		if( sBarcode == null )
			return milstring.getInstance().getString( "A barcode is required for this feature." );
			
		Hashtable h = milasrsprotocol.mineServLog( sBarcode, bPatron );
		String sStatus = (String)h.get( "status" );
		// A missing or non-ok status ends here. This includes the empty table that
		// milasrsprotocol.mineServLog returns on failure, and it leads to the no-data message.
		if( sStatus != null && sStatus.compareTo( "ok" ) == 0 )
		{
			m_vData = (Vector)h.get( "data" );
			if( m_vData == null || m_vData.size() == 0 )
				return milstring.getInstance().getString( "There are no log entries for barcode:  " ) + sBarcode;
			
			StringBuffer sb = new StringBuffer();
			
			for( int i = 0; i < m_vData.size(); i++ )
			{
				String s = (String)m_vData.get( i );
				if( s != null )
				{
					sb.append( s );
					// Null entries are skipped, and no newline follows the final element, so ["a",
					// "b"] gives "a\nb".
					if( i != m_vData.size() - 1 )
						sb.append( "\n" );
				}
			}
			
			return sb.toString();
		}
		
		return milstring.getInstance().getString( "No data to report" );
	}

	/**
	 * @see com.taltalix.iiipanel#refresh()
	 */
	public void refresh()
	{
		// This drops only the retained log lines; the text already shown in the text area stays.
		if( m_vData != null )
		{
			m_vData.clear();
			m_vData = null;
		}		
	}
}
