/*
 * Shows a range of records in a preview area, either as raw strings or converted into one XML
 * document. The range panel at the top supplies the range string and, with this panel registered
 * as its record listener, triggers recordAction. The combo box choice picks the output format.
 * getRangeVector expands the range into record IDs, and milcatprotocol turns these into record
 * strings that a SAX parser feeds into an XML document builder under one marc element.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.sun.xml.tree.XmlDocumentBuilder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class exportrecpanel extends JPanel implements recordlistener
{

	private static final String sXML   = "XML";
	private static final String sMarc  = "Marc";
	
	private milrangepanel m_RangePanel = new milrangepanel( milrangepanel.Filter.EXPORT_RANGE);
	private JTextArea m_PreviewArea;
	private JComboBox m_FormatCb;
	private iiitabpane m_TabPane;

	public exportrecpanel()
	{
		// range panel specifications
		m_RangePanel.setRecordType( RecordType.BIB );
		m_RangePanel.setFilter( milrangepanel.Filter.EXPORT_RANGE );
		m_RangePanel.startPanel();
		// Registers this panel so the range panel's events reach recordAction.
		m_RangePanel.addRecordListener( this );

		m_PreviewArea = new JTextArea( 24, 60 );
		m_PreviewArea.setLineWrap( true );

		// combo box of format
		Vector vFormat = new Vector();
		vFormat.add( sXML );
		vFormat.add( sMarc );

		m_FormatCb = new SierraJComboBox( vFormat );

		// pack must run after the preview area and combo box are created, since it adds them to
		// the layout.
		pack();
	}

	/**
	 * Builds the XML preview by reading each record in the range through WorkRec rather than
	 * milcatprotocol: each record is opened for reading, loaded, streamed into the document
	 * builder and closed.
	 */
	private void doXML()
	{
		// Start and end lines
		String sRangeStr = m_RangePanel.getRangeStr();
        StringTokenizer st = new StringTokenizer( sRangeStr );
        // An empty range leaves the preview unchanged.
        if ( sRangeStr.length() == 0 )
		{
			return;
		}
        System.out.println( "range = " + sRangeStr );
        String sStart = st.nextToken("-");
        String sEnd = st.nextToken( "-" );
        System.out.println("str start = " + sStart + " end = " + sEnd );
        // The start token must be one type character followed by digits, and the end token only
        // digits; "b100-102" gives type "b", start 100 and end 102.
        String sRecordType = sStart.substring(0, 1);
        int nRecord = Integer.valueOf( sStart.substring(1) ).intValue();
        int nRecordEnd = Integer.valueOf( sEnd ).intValue();
        System.out.println("start = " + nRecord + " end = " + nRecordEnd + " type " + sRecordType );
		
		StringWriter sw = new StringWriter();
		XmlDocumentBuilder builder = new XmlDocumentBuilder();
		saxworkrecparser parser = new saxworkrecparser();
		parser.setDocumentHandler( builder );
		
		try
		{
			builder.startDocument();
			builder.startElement( "marc", null );
			while ( nRecord <= nRecordEnd )
			{	
				RecordType rectype = RecordType.getRecordType(sRecordType);
				RecordID id = new RecordID( rectype, nRecord++ );
				WorkRec rec = WorkRec.getRecord( this, id, WorkRec.Op.READ );
				rec.load();
				parser.parse( rec, false );
				rec.close();
			}
			builder.endElement( "marc" );

			builder.endDocument();
			// Text reaches sw only here, so an exception earlier in the try leaves the preview
			// empty.
			builder.getDocument().write( sw );
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		m_PreviewArea.setText( sw.toString() );
		
	}
	
	/**
	 * Expands the range string into one ID per record, type character first: "b100-102" yields
	 * b100, b101, b102. Returns null for an empty range and an empty vector when the end is below
	 * the start.
	 */
	private Vector getRangeVector()
	{
		Vector vRecords = new Vector();
		String sRangeStr = m_RangePanel.getRangeStr();
        StringTokenizer st = new StringTokenizer( sRangeStr );
        if ( sRangeStr.length() == 0 )
		{
			return null;
		}
        System.out.println( "range = " + sRangeStr );
        String sStart = st.nextToken("-");
        String sEnd = st.nextToken( "-" );
        System.out.println("str start = " + sStart + " end = " + sEnd );
        String sRecordType = sStart.substring(0, 1);
        int nRecord = Integer.valueOf( sStart.substring(1) ).intValue();
        int nRecordEnd = Integer.valueOf( sEnd ).intValue();
        System.out.println("start = " + nRecord + " end = " + nRecordEnd + " type " + sRecordType );

		for (int i=nRecord; i<= nRecordEnd; i++ )
		{
			vRecords.add( sRecordType + i);
		}
		st = null;
		sRecordType = null;
		sStart = null;
		sEnd = null;

		return vRecords;
	}

	private void pack()
	{
		setLayout( new BorderLayout() );
		
		JPanel CenterPanel = new JPanel( new BorderLayout() );
		JScrollPane PreviewAreaSp = new JScrollPane( m_PreviewArea );
		
		JPanel OptionsPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ));
		OptionsPanel.add( m_FormatCb );
		
		CenterPanel.add( PreviewAreaSp, BorderLayout.CENTER );
		CenterPanel.add( OptionsPanel, BorderLayout.NORTH );
		
		add( m_RangePanel, BorderLayout.NORTH );
		add( CenterPanel,  BorderLayout.CENTER );
	}
	
	/**
	 * Acts only on events from the range panel; the selected format decides between an XML preview
	 * and raw records separated by blank lines.
	 */
	public void recordAction( recordevent e)
	{
		if ( e.getSource() == m_RangePanel )
		{
		    if ( sXML.equals( (String)m_FormatCb.getSelectedItem() )) 
			{
				Vector vRecords = getRangeVector();
				Vector vMarcs = milcatprotocol.getMarcRecord( vRecords );
				try
				{
					// Writes only the first fetched record to test.out, replacing earlier content;
					// a write failure is printed and the XML preview still goes ahead.
					FileWriter fw = new FileWriter( "test.out" );
					if ( vMarcs.size() > 0 )
					{
						fw.write( (String)vMarcs.elementAt(0) );
					}
					fw.flush();
					fw.close();
				}
				catch( IOException ee )
				{
					ee.printStackTrace();
				}
				
				StringWriter sw = new StringWriter();
				XmlDocumentBuilder builder = new XmlDocumentBuilder();
				saxmarcparser parser = new saxmarcparser();
				parser.setDocumentHandler( builder );
				
				try
				{
					builder.startDocument();
					// All records go under one marc root element, so the preview is a single XML
					// document.
					builder.startElement( "marc", null );
					
					for ( int i=0; i<vMarcs.size(); i++ )
					{
						System.out.println( "i = " + i );
						String sMarcRec = (String)vMarcs.elementAt(i);

						parser.parse( sMarcRec, false );
					}
					builder.endElement( "marc" );
					
					builder.endDocument();
					builder.getDocument().write( sw );
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				
				m_PreviewArea.setText( sw.toString() );
			}
			else if ( sMarc.equals( (String)m_FormatCb.getSelectedItem() ) )
			{
				// from startline to endline
				Vector vRecords = getRangeVector();
				Vector vMarcs = milcatprotocol.getMarcRecord( vRecords );
				// Clearing first makes each event replace the previous output rather than add to
				// it.
				m_PreviewArea.setText( "" );

				for ( int i=0; i<vMarcs.size(); i++ )
				{
					m_PreviewArea.append( (String)vMarcs.elementAt(i) +"\n\n" );
				}
			}
		}
	}
}
