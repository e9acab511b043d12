/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Reading the report XML: elements are matched by local name, in any namespace. */
final class CounterXml {
    private CounterXml() {
    }

    static Element parse(File file, String rootName) throws IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root;
        try {
            root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
        if (!rootName.equals(localName(root)))
            throw new SAXException(file + ": the document element is " + root.getNodeName() + ", not " + rootName);
        return root;
    }

    /** The text inside the node (without getTextContent, which a DOM Level 2 parser such as Crimson lacks). */
    static String textOf(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            return node.getNodeValue();
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            sb.append(textOf(n));
        return sb.toString();
    }

    static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
                list.add((Element) n);
        }
        return list;
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : textOf(e).trim();
    }

    /** An xs:date (e.g. 2012-01-31) as a Calendar. */
    static Calendar date(Element parent, String name) {
        String value = text(parent, name);
        if (value == null)
            return null;
        try {
            GregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar();
            return cal;
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    static BigInteger integer(Element parent, String name) {
        String value = text(parent, name);
        return value == null ? null : new BigInteger(value);
    }
}
