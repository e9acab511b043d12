package com.taltalix.metadata.dc;

import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.metadata.XMLEditorModel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class DCUtils {

    private DCUtils() {}
    
    /** Sets the value of a DC property.
     *  Does nothing if the model is not for generating DC content. */
    public static boolean setProperty(XMLEditorModel model, String tagName,
                                      String value) {
        XMLEditorKit editorKit = model.getEditorKit();
        if (!(editorKit instanceof DCEditorKit))
            return false;

        // Get the DOM's Document node
        Document doc = ((Node) model.getRoot()).getOwnerDocument();
        if (doc == null)        // unexpected
            return false;

        // One text node serves all three insertion paths below. Each path inserts it once and
        // returns straight away, so it never gets a second parent.
        Node text = doc.createTextNode(value);

        // Get the RDF:Description node
        NodeList list = doc.getElementsByTagNameNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description");
        if (list == null || list.getLength() == 0)
            return false;
        // Only the first rdf:Description in the document receives the property.
        Element description = (Element) list.item(0);

        // See if there's an existing property with the same element.
        // If so, replace the text
        list = description.getElementsByTagName(tagName);
        if (list != null && list.getLength() > 0) {
            int cnt = list.getLength();
            // An element whose text is already non-blank is left alone and the next match is
            // tried. If every match holds text, a new element is appended after the loop.
            for (int i = 0; i < cnt; i++) {
                Element elem = (Element) list.item(i);
                boolean foundText = false;
                NodeList children = elem.getChildNodes();
                if (children != null && children.getLength() > 0) {
                    for (int j = 0; j < children.getLength(); j++) {
                        Node node = children.item(j);
                        if (node instanceof Text) {
                            String s = node.getNodeValue();
                            // Whitespace-only text counts as empty and is replaced by the new
                            // value.
                            if (s.trim().length() == 0) {
                                // existing property is empty;
                                // just replace it with the specified text
                                elem.replaceChild(text, node);
                                return true;
                            } else {
                                foundText = true;
                            }
                        }
                    }
                }
                if (!foundText) {
                    // no text at all
                    // just add the given text
                    elem.appendChild(text);
                    return true;
                }
            }
        }
        
        // There is no existing property with the same element name;
        // need to add it
        Element newElem = editorKit.createElement(doc, tagName);
        newElem.appendChild(text);
        model.insertLastChild(description, newElem);

        return true;
    }

    /** Converts date specified by Unix's date command to ISO 8601 date */
    public static String convertDate(String s) {
        String result = s;
        Date date = null;
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
            // Day and month names are parsed as English, and trailing text is ignored.
            // On failure parse returns null, format then throws, and the input string is returned
            // unchanged.
            date = inFormat.parse(s, new ParsePosition(0));
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
            result = outFormat.format(date);
        } catch (Exception e) {}
        return result;
    }
}
