/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data.xml;

import com.edulib.ice.util.data.ICEInvalidListException;
import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICEListFactory;
import java.io.StringReader;
import org.apache.crimson.tree.XmlDocument;
import org.xml.sax.InputSource;

public class ICEXmlListFactory implements ICEListFactory {
    public ICEList createEmptyList() {
        return new ICEXmlList();
    }

    public ICEList createList(String text) throws ICEInvalidListException {
        if (text == null)
            throw new ICEInvalidListException("No record list");
        try {
            XmlDocument doc = XmlDocument.createXmlDocument(new InputSource(new StringReader(text)), false);
            return new ICEXmlList(doc.getDocumentElement());
        } catch (Exception e) {
            throw new ICEInvalidListException("Not a record list: " + e.getMessage());
        }
    }
}
