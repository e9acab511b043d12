/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data.xml;

import com.edulib.ice.util.data.ICEDataException;
import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICERecord;
import java.util.ArrayList;
import java.util.List;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A record list held as an XML document: a list element holding the record elements. */
public class ICEXmlList implements ICEList {
    static final String LIST_ELEMENT = "ICE-RECORDS";

    private final XmlDocument document;
    private final List<ICERecord> records = new ArrayList<ICERecord>();
    private final ICEXmlRecordFactory recordFactory = new ICEXmlRecordFactory();

    public ICEXmlList() {
        document = new XmlDocument();
        document.appendChild(document.createElement(LIST_ELEMENT));
    }

    /** The list read from the document: each element inside its list element is a record. */
    ICEXmlList(Element list) {
        this();
        for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                addRecord(new ICEXmlRecord((Element) n));
        }
    }

    /** The list as a document, its records in order. */
    public XmlDocument getXmlDocument() {
        return document;
    }

    public int getHits() {
        return records.size();
    }

    public ICERecord getRecord(int position) throws ICEDataException {
        if (position < 1 || position > records.size())
            throw new ICEDataException("No record " + position + " in a list of " + records.size());
        return records.get(position - 1);
    }

    public ICERecord getFirstRecord() throws ICEDataException {
        return getRecord(1);
    }

    public ICERecord getLastRecord() throws ICEDataException {
        return getRecord(records.size());
    }

    public void addRecord(ICERecord record) {
        ICEXmlRecord xml = record instanceof ICEXmlRecord ? (ICEXmlRecord) record : recordFactory.createICEXmlRecord(record);
        records.add(xml);
        document.getDocumentElement().appendChild(document.importNode(xml.getRoot(), true));
    }

    public void replaceRecord(int position, ICERecord record) throws ICEDataException {
        getRecord(position);
        ICEXmlRecord xml = record instanceof ICEXmlRecord ? (ICEXmlRecord) record : recordFactory.createICEXmlRecord(record);
        records.set(position - 1, xml);
        Element list = document.getDocumentElement();
        Node old = elementAt(list, position - 1);
        list.replaceChild(document.importNode(xml.getRoot(), true), old);
    }

    public ICEList getSubList(int start, int count) {
        ICEXmlList sub = new ICEXmlList();
        for (int i = Math.max(start, 1); i < start + count && i <= records.size(); i++)
            sub.addRecord(records.get(i - 1));
        return sub;
    }

    private static Node elementAt(Element list, int index) {
        int i = 0;
        for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && i++ == index)
                return n;
        }
        return null;
    }
}
