/* Replacement for com.sun.xml.tree: the XML tree classes under their earlier name, handing on to Crimson (org.apache.crimson.tree), the JAXP DOM they became. */
package com.sun.xml.tree;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Builds an XmlDocument from SAX events, taking them in the SAX 1 form (DocumentHandler) in which
 * the project's parsers send them.
 */
public class XmlDocumentBuilder extends org.apache.crimson.tree.XmlDocumentBuilder implements DocumentHandler {

    public org.apache.crimson.tree.XmlDocument createDocument() {
        XmlDocument document = new XmlDocument();
        if (getElementFactory() != null)
            document.setElementFactory(getElementFactory());
        return document;
    }

    public XmlDocument getDocument() {
        return (XmlDocument) super.getDocument();
    }

    public void startElement(String name, AttributeList attributes) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++)
                atts.addAttribute("", attributes.getName(i), attributes.getName(i), attributes.getType(i), attributes.getValue(i));
        }
        startElement("", name, name, atts);
    }

    public void endElement(String name) throws SAXException {
        endElement("", name, name);
    }
}
