package com.taltalix;

import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlDocumentBuilder;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * Reports the var fields of a Work Record as SAX events to a
 * DocumentHandler, as marc, record, field and subfield elements.
 * The attributes of a field element carry its tag and, for ordinary
 * var fields, its indicators.
 *
 * @see WorkRec
 */
public class saxworkrecparser
{
	private DocumentHandler m_Handler;
	
	/**
	 * Returns null if building fails; the exception is printed.
	 */
	public static XmlDocument toXML( WorkRec rec )
	{
		XmlDocument document = null;
		try
		{
			saxworkrecparser parser = new saxworkrecparser();
			XmlDocumentBuilder builder = new XmlDocumentBuilder();
			parser.setDocumentHandler( builder );
			parser.parse( rec );
			document = builder.getDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return( document );
	}
	
	public void setDocumentHandler( DocumentHandler handler )
	{
		m_Handler = handler;
	}
	
	public void parse( WorkRec rec )
	{
		parse( rec, true );
	}
	
	/**
	 * With bIsWholeDocument false only the record element is emitted, so several records can share
	 * one document.
	 */
	public void parse( WorkRec rec, boolean bIsWholeDocument )
	{
		if( bIsWholeDocument )
		{
			startDocument();
			startElement( "marc", null );
		}
		
		startElement( "record", null );
		
		VarField fld;
		
		FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields();
		selector.setRecord( rec );
		while( selector.hasNext() )
		{
			fld = (VarField)selector.next();
			// Special fields are written as plain content, with no indicators or subfields.
			if( fld.isSpecial() )
			{
				handleSpecialVarFld( fld );
			}
			else
			{
				handleVarFld( fld );
			}
		}
		// The selector is closed only after every field has been written.
		selector.close();
		
		endElement( "record" );
		
		if( bIsWholeDocument )
		{
			endElement( "marc" );
			endDocument();
		}
	}
	
	/**
	 * Emits a fixed test element; the system id is not used.
	 */
	public void parse(String systemId)
	{
		startDocument();
		
		AttributeListImpl attribList = new AttributeListImpl();
		attribList.addAttribute("attrib", "CDATA", "valueofattrib");
		
		startElement("test1", attribList);
		characters("chars".toCharArray(), 0, 5);
		endElement("test1");
		endDocument();
		
		attribList = null;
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
	 * SAX errors are printed and the remaining events are still sent.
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
	
	/**
	 * Writes a special var field as a field element with its tag and
	 * content; nothing is written if it has no content.
	 */
	private void handleSpecialVarFld( VarField fld )
	{
		String sContent = fld.getContent();
		
		// A field without content produces no element at all.
		if( sContent == null )
		{
			return;
		}
		
		AttributeListImpl attribList = new AttributeListImpl();
		attribList.addAttribute( "type", "CDATA", String.valueOf( fld.getMARCTag() ) );
		
		startElement( "field", attribList );
		characters( sContent.toCharArray(), 0, sContent.length() );
		endElement( "field" );
		
		attribList = null;
	}
	
	/**
	 * Writes a var field with its tag, indicators and subfields.
	 */
	private void handleVarFld( VarField fld )
	{
		AttributeListImpl attribList = new AttributeListImpl();
		attribList.addAttribute( "type", "CDATA", String.valueOf( fld.getMARCTag() ) );
		// Indicators are written whatever their value, so each ordinary field element always has
		// i1 and i2.
		attribList.addAttribute( "i1", "CDATA", String.valueOf( fld.getMARCIndicator1() ) );
		attribList.addAttribute( "i2", "CDATA", String.valueOf( fld.getMARCIndicator2() ) );
		
		startElement( "field", attribList );
		
		SubfieldSelector selector = new SubfieldSelector();
		selector.setField( fld );
		
		// Subfields are written in the order the selector returns them.
		while( selector.hasNext() )
		{
			handleSubFld( (com.taltalix.text.Subfield)selector.next() );
		}
		selector.close();
		
		endElement( "field" );
		
		attribList = null;
	}
	
	/**
	 * Writes a subfield element with its tag and content.
	 */
	private void handleSubFld( Subfield sfld )
	{
		AttributeListImpl attribList = new AttributeListImpl();
		attribList.addAttribute( "type", "CDATA", String.valueOf( sfld.getTag() ) );
		
		startElement( "subfield", attribList );
		
		String sContent = sfld.getContent();
		characters( sContent.toCharArray(), 0, sContent.length() );
		endElement( "subfield" );
		
		attribList = null;
	}
}
