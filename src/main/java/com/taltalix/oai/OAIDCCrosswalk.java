/*
 * Rewrites arbitrary XML metadata as an oai_dc record by running it through a SAX parser with
 * itself as the handler. An element whose qualified name already has the dc: prefix, or is a key
 * in the element map, is written as a dc: element; every other tag is dropped and m_bSuppress
 * hides the text that follows it. Output gathers in m_buffer, which writeMetadata clears first and
 * copies to the caller's buffer only after the parse throws no exception, so a failed parse adds
 * nothing.
 */
package com.taltalix.oai;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OAIDCCrosswalk extends DefaultHandler implements OAICrosswalk {
	
	private SAXParser m_parser;
	private Map m_elementMappings;
	private StringBuffer m_buffer;
	private boolean m_bSuppress;
	
	public OAIDCCrosswalk(SAXParser p, Map elementMappings) {
		m_parser = p;
		m_elementMappings = elementMappings;
		m_buffer = new StringBuffer();
	}
	
	public void writeMetadata(InputSource metadata, StringBuffer buf) throws OAIError {
		m_buffer.setLength(0);
		
		try {
			m_parser.parse(metadata, this);
		} catch (SAXException e) {
			// Both parse and read failures are reported as cannotDisseminateFormat.
			throw OAIError.createInvalidFormat();
		} catch (IOException e) {
			throw OAIError.createInvalidFormat();
		}
		
		buf.append(m_buffer);
	}
	
	private String getElementName(String qName) {
		if (qName.startsWith("dc:")) {
			return qName;
		}
		
		// An unmapped name yields null, which makes startElement skip the tag and endElement skip
		// its closing tag.
		String localName = (String) m_elementMappings.get(qName);
		
		return (localName != null)
			?("dc:" + localName)
			:null;
	}
	
	public void characters(char[] ch, int start, int length) {
		if (!m_bSuppress) {
			// Escapes &, < and > so the copied text stays well-formed inside the output element.
			for (int i = start; i < start + length; i++) {
				char c = ch[i];
				if (c == '&') {
					m_buffer.append("&amp;");
				} else if (c == '<') {
					m_buffer.append("&lt;");
				} else if (c == '>') {
					m_buffer.append("&gt;");
				} else {
					m_buffer.append(c);
				}
			}
		}
	}

	public void startDocument() {
		m_buffer.append("<oai_dc:dc\n");
		m_buffer.append(" xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n");
		m_buffer.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n");
		m_buffer.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
		m_buffer.append(" xsi:schemaLocation=\"");
		m_buffer.append("http://www.openarchives.org/OAI/2.0/oai_dc/ ");
		m_buffer.append("http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">\n");
		
		// Suppression starts on, so no text is written until a mapped element opens.
		m_bSuppress = true;
	}
	
	public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes) {
		
		String elemName = getElementName(qName);
		
		if (elemName == null) {
			m_bSuppress = true;
			return;
		}
				
		m_buffer.append("<");
		m_buffer.append(elemName);
		m_buffer.append(">");
		
		m_bSuppress = false;
	}
	
	public void endElement(
			String uri, 
			String localName, 
			String qName) {
		
		String elemName = getElementName(qName);
		
		if (elemName != null) {
			m_buffer.append("</");
			m_buffer.append(elemName);
			m_buffer.append(">");
		}
		
		// Cleared after every end tag, so text following a closed child inside an unmapped parent
		// is still copied.
		m_bSuppress = false;
	}
	
	public void endDocument() {
		m_buffer.append("</oai_dc:dc>\n");
	}

}
