/* Stand-in for the federated-search engine (com.edulib.ice / com.edulib.muse): its record lists and messages are kept as XML documents (on Crimson), but no engine can be reached from here. */
package com.edulib.muse.iii.message.xml;

import com.edulib.muse.iii.message.MuseIIIInput;
import com.edulib.muse.iii.message.MuseIIIInputException;
import com.edulib.muse.iii.message.MuseIIIInputFactory;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Makes request messages as XML: an element named after the type holding one element per
 * parameter, e.g. &lt;LOGON&gt;&lt;password&gt;pot&lt;/password&gt;...&lt;/LOGON&gt;.
 */
public class MuseIIIXmlInputFactory implements MuseIIIInputFactory {
    private final String stylesheetPath;

    public MuseIIIXmlInputFactory() {
        this(null);
    }

    /** A factory for an engine installation whose client stylesheets are in that folder. */
    public MuseIIIXmlInputFactory(String stylesheetPath) {
        this.stylesheetPath = stylesheetPath;
    }

    public MuseIIIInput makeMuseIIIInput(String type, Map parameters) throws MuseIIIInputException {
        try {
            XmlDocument doc = new XmlDocument();
            Element root = doc.createElement(type);
            doc.appendChild(root);
            if (parameters != null) {
                for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Element param = doc.createElement(String.valueOf(entry.getKey()));
                    if (entry.getValue() != null)
                        param.appendChild(doc.createTextNode(String.valueOf(entry.getValue())));
                    root.appendChild(param);
                }
            }
            StringWriter out = new StringWriter();
            doc.write(out);
            final String text = out.toString();
            return new MuseIIIInput() {
                public String toString() {
                    return text;
                }
            };
        } catch (DOMException e) {
            throw new MuseIIIInputException("Cannot make the " + type + " request: " + e.getMessage());
        } catch (IOException e) {
            throw new MuseIIIInputException("Cannot make the " + type + " request: " + e.getMessage());
        }
    }
}
