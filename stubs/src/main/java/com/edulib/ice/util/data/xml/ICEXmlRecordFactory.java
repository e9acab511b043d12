/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.ice.util.data.xml;

import com.edulib.ice.util.data.ICERecord;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;

public class ICEXmlRecordFactory {
    /** An XML record with the fields, hit number of the given record. */
    public ICEXmlRecord createICEXmlRecord(ICERecord record) {
        if (record instanceof ICEXmlRecord)
            return new ICEXmlRecord(((ICEXmlRecord) record).getRoot());
        XmlDocument scratch = new XmlDocument();
        Element root = scratch.createElement("RECORD");
        Element idr = scratch.createElement("IDR");
        root.appendChild(idr);
        String[] names = record.getFieldNames();
        for (int i = 0; names != null && i < names.length; i++) {
            Element field = scratch.createElement(names[i]);
            String value = record.getField(names[i]);
            if (value != null)
                field.appendChild(scratch.createTextNode(value));
            idr.appendChild(field);
        }
        root.setAttribute("HIT", Integer.toString(record.getHit()));
        return new ICEXmlRecord(root);
    }
}
