package com.taltalix.oai;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * Utility class holding methods for dealing with XOM classes as entered by OAI.
 *
 */
public class OaiUtils {
    private OaiUtils() {
    }

    /**
     * Answers the child element of the given parent element whose name matches
     * the given name. This is basically a shortcut to make it less verbose to
     * find child XOM elements encoded with the OAI namespace.
     *
     * @param parent the element whose child is to be fetched
     * @param name   the local name of the child element to be fetched
     * @return the first matching child element or <code>null</code> iff no
     *         matching elements exist
     */
    public static Element findChild(Element parent, String name) {
        return parent.getFirstChildElement(name, OaiConstants.OAI_NAMESPACE);
    }

    /**
     * Answers the child elements of the given parent element whose name matches
     * the given name. This is basically a shortcut to make it less verbose to
     * find child XOM elements encoded with the OAI namespace.
     *
     * @param parent the element whose children are to be fetched
     * @param name   the local name of the child elements to be fetched
     * @return the matching child elements or empty <code>Elements</code> iff
     *         no matching elements exist
     */
    public static Elements findChildren(Element parent, String name) {
        return parent.getChildElements(name, OaiConstants.OAI_NAMESPACE);
    }

    /**
     * Answers the value of the given element's named attribute, or the given
     * default value iff no such attribute exists. This is basically a shortcut
     * for checking if an attribute exists before attempting to fetch it; since,
     * otherwise, elem.getAttribute(name).getValue() throws a
     * NullPointerException if the attribute is unspecified.
     *
     * @param elem the element whose attribute is to be retrieved
     * @param name the name of the attribute whose value is to be returned
     * @param dflt the default value to return iff no such attribute exists
     * @return the matching attribute's value, or dflt iff no such attribute
     *         exists
     */
    public static String getAttribute(Element elem, String name, String dflt) {
        Attribute attr = elem.getAttribute(name);
        return (attr != null) ? attr.getValue() : dflt;
    }

    /**
     * Converts a <code>oai:metadataFormat</code> element to one of our
     * value types.
     *
     * @param elem the element representing the metadata format
     * @return the corresponding value type instance
     */
    public static MetadataFormat parseMetadataFormat(Element elem) {
        Element child = findChild(elem, "metadataPrefix");
        if (child == null) {
            return null;
        }

        String prefix = child.getValue();

        child = findChild(elem, "schema");
        if (child == null) {
            return null;
        }

        String schemaLocation = child.getValue();

        child = findChild(elem, "metadataNamespace");
        if (child == null) {
            return null;
        }
        String namespaceUri = child.getValue();

        return new MetadataFormat(prefix, schemaLocation, namespaceUri);
    }

    /**
     * Converts a <code>oai:set</code> element to one of our value types.
     *
     * @param elem the element representing the set
     * @return the corresponding value type instance
     */
    public static OaiSet parseSet(Element elem) {
        Element child = findChild(elem, "setSpec");
        if (child == null) {
            return null;
        }
        String spec = child.getValue();

        child = findChild(elem, "setName");
        if (child == null) {
            return null;
        }
        String name = child.getValue();

        List<String> descs = Collections.emptyList();
        // Note any described elements WILL include descendants as well
        Elements descElems = findChildren(elem, "setDescription");
        int cnt = descElems.size();
        if ((cnt > 0)) {
            descs = new ArrayList<String>(cnt);
            for (int i = 0; i < descElems.size(); i++) {
                Element descElem = descElems.get(i);
                Elements contentElems = descElem.getChildElements();
                if (contentElems.size() > 0) {
                    descs.add(contentElems.get(0).toXML());
                }
            }
        }
        return new OaiSet(spec, name, descs);
    }


    /**
     * Converts a <code>oai:header</code> element to one of our value objects.
     * This is the equivalent of the IDENTIFIER portion of a Z39.50 response
     * record.
     *
     * @param elem the element representing the header
     * @return the corresponding value type instance
     */
    public static OaiHeader parseHeader(Element elem) {

        Element child = findChild(elem, "identifier");
        if (child == null) {
            return null;
        }

        String identifier = child.getValue();

        child = findChild(elem, "datestamp");
        if (child == null) {
            return null;
        }
        
        // Different granularities can come back (DATETIME ends with seconds,
        // whereas DATETIMEMILLIS adds milliseconds), so need to choose the right way to parse
        Date datestamp = null;
        String sDatestamp = child.getValue();
        
        if (Pattern.matches("\\d{4}-\\d{2}-\\d{2}[T]\\d{2}:\\d{2}:\\d{2}.\\d{3}[Z]",sDatestamp)) {
        	datestamp = DateGranularity.DATETIMEMILLIS.parse(sDatestamp);
        } else {
        	//Looks like OAI repositories that don't support fine-grain timestamping also claim to give a Y-M-D (10 character) timestamp but lie.
        	// We'll check for a length > 10.
        	if (sDatestamp.length() > 10) {
        		datestamp = DateGranularity.DATETIME.parse(sDatestamp);
        	} else {
        		datestamp = DateGranularity.DATE.parse(sDatestamp);
        	}
        }

        List<String> setSpecs = Collections.emptyList();
        Elements elems = findChildren(elem, "setSpec");
        int cnt = elems.size();
        if ((cnt > 0)) {
            setSpecs = new ArrayList<String>(cnt);
            for (int i = 0; i < cnt; i++) {
                setSpecs.add(elems.get(i).getValue());
            }
        }

        boolean deleted = getAttribute(elem, "status", "").equals("deleted");
        return new OaiHeader(identifier, datestamp, setSpecs, deleted);
    }

    /**
     * Converts a <code>oai:record</code> element to one of our value objects.
     * This is the equivalent of the DOCID, HEADER, and RECORD portions of a
     * Z39.50 response record. Currently this is implemented naively as an
     * unparsed XML string.  This may be sufficient for now, but it could admit
     * additional capabilities to exploit XML features, such as hierarchical
     * paths in a smarter join to bibliographic data.
     *
     * @param elem the element representing the record
     * @return the corresponding value type instance
     */
    public static OaiRecord parseRecord(Element elem) {
        Element headerElem = findChild(elem, "header");
        OaiHeader header = parseHeader(headerElem);

        String xmlFormat = null;

        try {
            xmlFormat = formatXml(elem);
        } catch (IOException e) {
            throw new OaiException("Failed to format record's XML: " + e, e);
        }

        return new OaiRecord(header, xmlFormat);
    }

    public static String formatXml(Element elem) throws IOException {
        return elem.toXML();
    }
}
