/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.muse.iii.message.xml;

import com.edulib.muse.iii.message.MuseIIIOutput;
import com.edulib.muse.iii.message.MuseIIIOutputException;
import com.edulib.muse.iii.message.MuseIIIOutputFactory;
import java.io.StringReader;
import java.io.StringWriter;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads answer messages written as XML: a message element with ID, REFERENCE, TYPE, ERROR,
 * STATUS and DATA parts (as child elements or attributes); DATA's content is the data.
 */
public class MuseIIIXmlOutputFactory implements MuseIIIOutputFactory {

    public MuseIIIOutput makeMuseIIIOutput(String message) throws MuseIIIOutputException {
        if (message == null)
            throw new MuseIIIOutputException("No message");
        final Element root;
        try {
            root = XmlDocument.createXmlDocument(new InputSource(new StringReader(message)), false).getDocumentElement();
        } catch (Exception e) {
            throw new MuseIIIOutputException("Not a message: " + e.getMessage());
        }
        final String text = message;
        final String data = inner(child(root, "DATA"));
        return new MuseIIIOutput() {
            public String getID() {
                return part(root, "ID");
            }

            public String getReference() {
                return part(root, "REFERENCE");
            }

            public String getType() {
                return part(root, "TYPE");
            }

            public boolean getError() {
                String error = part(root, "ERROR");
                return error != null && (error.equalsIgnoreCase("true") || error.equals("1") || error.equalsIgnoreCase("yes"));
            }

            public int getStatus() {
                String status = part(root, "STATUS");
                try {
                    return status == null ? 0 : Integer.parseInt(status.trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }

            public String getData() {
                return data;
            }

            public String toString() {
                return text;
            }
        };
    }

    private static String part(Element root, String name) {
        Element e = child(root, name);
        if (e != null)
            return text(e).trim();
        return root.hasAttribute(name) ? root.getAttribute(name) : null;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                return (Element) n;
        }
        return null;
    }

    private static String text(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            return node.getNodeValue();
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            sb.append(text(n));
        return sb.toString();
    }

    /** The content of the element as text: its XML if it holds elements, else its text. */
    private static String inner(Element e) {
        if (e == null)
            return null;
        Element first = null;
        for (Node n = e.getFirstChild(); n != null && first == null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                first = (Element) n;
        }
        if (first == null)
            return text(e);
        try {
            XmlDocument doc = new XmlDocument();
            doc.appendChild(doc.importNode(first, true));
            StringWriter out = new StringWriter();
            doc.write(out);
            return out.toString();
        } catch (Exception ex) {
            return text(e);
        }
    }
}
