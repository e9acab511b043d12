package com.taltalix;

import java.nio.charset.StandardCharsets;

import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlDocumentBuilder;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * Parses records in MARC format and reports them as SAX events to a
 * DocumentHandler, as marc, record, field and subfield elements.
 *
 * @see saxworkrecparser
 */
public class saxmarcparser
{
	private final static char cEND = (char)29; //x1d,x1e,x1f = 29,30,31
	/**
	 * 0x1e ends the directory and each field; 0x1f starts each subfield.
	 */
	private final static String sENDFIELD = "\u001e"; //x1e
	private final static String sDELIMFIELD = "\u001f"; //0x1f
	private final static boolean bDEBUG = false;
	
	private DocumentHandler m_Handler;
	
	public void setDocumentHandler( DocumentHandler handler )
	{
		m_Handler = handler;
	}
	
	public void parse( String sMarcRecord )
	{
		parse( sMarcRecord, true );
	}
	
	/**
	 * With bIsWholeDocument false only record elements are emitted, and the caller supplies the
	 * document and marc wrapper.
	 */
	public void parse( String sMarcRecord, boolean bIsWholeDocument )
	{
		int nLength;
		
		if( bIsWholeDocument )
		{
			startDocument();
			startElement( "marc", null );
		}
		
		while( sMarcRecord != null )
		{
			sMarcRecord = trim( sMarcRecord );
			
			// The first five leader characters give the record length in UTF-8 bytes, which is also
			// the byte offset where the next record starts, e.g. "00714" means the next one begins at 714.
			nLength = Integer.valueOf( sMarcRecord.substring( 0, 5 ) );
			byte[] bMarcRecord = sMarcRecord.getBytes( StandardCharsets.UTF_8 );
			
			doRecord( sMarcRecord );
			if( nLength >= bMarcRecord.length )
			{
				sMarcRecord = null;
			}
			else
			{
				sMarcRecord = trim( new String( bMarcRecord, nLength, bMarcRecord.length - nLength, StandardCharsets.UTF_8 ) );
			}
		}
		
		if( bIsWholeDocument )
		{
			endElement( "marc" );
			endDocument();
		}
	}
	
	private void startDocument()
	{
		try
		{
			m_Handler.startDocument();
		}
		catch( SAXException e )
		{
			e.printStackTrace();
		}
	}
	private void endDocument()
	{
		try
		{
			m_Handler.endDocument();
		}
		catch( SAXException e )
		{
			e.printStackTrace();
		}
	}
	/**
	 * SAX errors are printed and parsing goes on.
	 */
	private void startElement(String name, AttributeList atts)
	{
		try
		{
			m_Handler.startElement( name, atts );
		}
		catch( SAXException e )
		{
			e.printStackTrace();
		}
	}
	private void endElement(String name)
	{
		try
		{
			m_Handler.endElement( name );
		}
		catch( SAXException e )
		{
			e.printStackTrace();
		}
	}
	private void characters(char[] ch, int start, int length)
	{
		try
		{
			m_Handler.characters( ch, start, length );
		}
		catch( SAXException e )
		{
			e.printStackTrace();
		}
	}
	
	private void doRecord( String sMarcRecord )
	{
		int nBaseAddress;
		int nLen;
		int nDelimPos, nEndPos;
		int nLoc;
		int nFieldStart;
		String sMarcDirectory;
		String sLeader;
		String sMarcTag;
		String sMarcField;
		String sSubField;
		
		AttributeListImpl attribList;
		
		startElement( "record", null );
		
		sLeader = sMarcRecord.substring( 0,24 );
		// Leader characters 12-16 give the base address where the field data begins.
		nBaseAddress = Integer.valueOf( sLeader.substring( 12,17 ) ).intValue();
		
		attribList = new AttributeListImpl();
		attribList.addAttribute("type", "CDATA", "000");
		startElement("field", attribList);
		characters(sLeader.toCharArray(), 0, sLeader.length());
		endElement("field");
		
		sMarcDirectory = sMarcRecord.substring( 24 );
		
		// Each directory entry has 12 characters: a 3-character tag, a 4-digit length and a
		// 5-digit offset from the base, both in UTF-8 bytes. For example "245001500120" is tag
		// 245, 15 bytes, starting at base+120.
		byte[] bMarcRecord = sMarcRecord.getBytes( StandardCharsets.UTF_8 );
		while( sMarcDirectory.charAt(0) != sENDFIELD.charAt(0) )
		{
			sMarcTag = sMarcDirectory.substring( 0, 3 );
			nLen = Integer.valueOf( sMarcDirectory.substring( 3, 7 ) );
			nLoc = Integer.valueOf( sMarcDirectory.substring( 7, 12 ) );
			sMarcDirectory = sMarcDirectory.substring( 12 );
			
			nFieldStart = nLoc + nBaseAddress;
			
			sMarcField = new String( bMarcRecord, nFieldStart, nLen, StandardCharsets.UTF_8 );
			
			attribList = new AttributeListImpl();
			attribList.addAttribute("type", "CDATA", sMarcTag);
			// Tags below "010" have no indicators or subfields. Their last character, the field
			// terminator, is left out of the text.
			if (sMarcTag.compareTo("010") < 0)
			{
				startElement( "field", attribList );
				characters( sMarcField.toCharArray(), 0, sMarcField.length() -1 );
				endElement( "field" );
			}
			else
			{
				attribList.addAttribute("i1", "CDATA", sMarcField.substring( 0, 1 ));
				attribList.addAttribute("i2", "CDATA", sMarcField.substring( 1, 2 ));
				startElement("field", attribList);
				nDelimPos = 0;
				nEndPos = 0;
				// The search starts at nDelimPos+1, so index 0 is never taken as a delimiter. A
				// subfield ends at the next 0x1f, or the last one at 0x1e; if neither follows, it
				// is skipped.
				while( ( nDelimPos = sMarcField.indexOf( sDELIMFIELD.charAt(0), nDelimPos + 1 ) ) != -1 )
				{
					if( (nEndPos = sMarcField.indexOf( sDELIMFIELD.charAt(0), nDelimPos+1 )) == -1 )
					{
						if( ( nEndPos = sMarcField.indexOf( sENDFIELD.charAt(0), nDelimPos+1 )) == -1 )
						{
							continue;
						}
					}
					sSubField = sMarcField.substring( nDelimPos+1, nEndPos );
					
					attribList = new AttributeListImpl();
					// The first character of a subfield is its code.
					attribList.addAttribute("type", "CDATA", sSubField.substring( 0, 1 ));
					startElement("subfield", attribList);
					characters(sSubField.substring( 1 ).toCharArray(), 0, sSubField.length() -1);
					endElement("subfield");
					
					sSubField = null;
				}
				endElement("field");
			}
		}
		endElement( "record" );
	}
	
	private String trim( String sMarcRecord )
	{
		int i;
		// Leading NUL characters are dropped. An empty or all-NUL string gives null, which ends
		// the loop in parse.
		for( i=0; sMarcRecord.length() > i && sMarcRecord.charAt( i )==0; ++i );
		
		if( sMarcRecord.length() <= i )
		{
			return( null );
		}
		if( i>0 )
		{
			return( sMarcRecord.substring( i ) );
		}
		return( sMarcRecord );
	}
	
	/**
	 * Stand alone.  Reads MARC records from standard input and writes
	 * them out as XML.
	 */
	public static void main( String[] argv )
	{
		XmlDocument document = null;
	
		try
		{
			// Reads all of standard input, decoded as UTF-8 in one piece so that no character is
			// split.
			byte[] b = System.in.readAllBytes();
			if( b.length == 0 )
			{
				System.out.println( "Must Input a Marc Record" );
				return;
			}
			String sMarc = new String( b, StandardCharsets.UTF_8 );
			
			saxmarcparser parser = new saxmarcparser();
			XmlDocumentBuilder builder = new XmlDocumentBuilder();
			parser.setDocumentHandler( builder );
			parser.parse( sMarc );
			document = builder.getDocument();
			
			document.write( System.out );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
