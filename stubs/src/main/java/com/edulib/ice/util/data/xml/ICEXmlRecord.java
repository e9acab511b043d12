/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data.xml;

import com.edulib.ice.util.data.ICERecord;
import java.util.ArrayList;
import java.util.List;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A record held as an XML document: a record element whose fields are the elements inside its
 * IDR and DATA parts (or directly inside it). The hit number and creation time are attributes
 * HIT and DateCreated of the record element.
 */
public class ICEXmlRecord implements ICERecord {
    private final XmlDocument document;

    /** A record made of a copy of the element. */
    public ICEXmlRecord(Element record) {
        document = new XmlDocument();
        document.appendChild(document.importNode(record, true));
    }

    public XmlDocument getXmlDocument() {
        return document;
    }

    Element getRoot() {
        return document.getDocumentElement();
    }

    public String getField(String name) {
        Element root = getRoot();
        Element field = child(child(root, "IDR"), name);
        if (field == null)
            field = child(child(root, "DATA"), name);
        if (field == null)
            field = child(root, name);
        return field == null ? null : text(field);
    }

    public String[] getFieldNames() {
        List<String> names = new ArrayList<String>();
        Element root = getRoot();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (n.getNodeName().equals("IDR") || n.getNodeName().equals("DATA")) {
                for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                    if (f.getNodeType() == Node.ELEMENT_NODE && !names.contains(f.getNodeName()))
                        names.add(f.getNodeName());
                }
            } else if (!names.contains(n.getNodeName())) {
                names.add(n.getNodeName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public int getHit() {
        String hit = getRoot().getAttribute("HIT");
        return hit.length() == 0 ? 0 : Integer.parseInt(hit);
    }

    public void setHit(int hit) {
        getRoot().setAttribute("HIT", Integer.toString(hit));
    }

    public void setDateCreated(String date) {
        getRoot().setAttribute("DateCreated", date);
    }

    /** The text inside the node (Crimson's DOM has no getTextContent). */
    static String text(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            return node.getNodeValue();
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            sb.append(text(n));
        return sb.toString();
    }

    static Element child(Element parent, String name) {
        if (parent == null)
            return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                return (Element) n;
        }
        return null;
    }
}
