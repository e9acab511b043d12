package com.taltalix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class EHDHandler implements ContentHandler,
        ErrorHandler {

    public static final String VERSION = "320" + 
		"@(#) EHDHandler.java 320.2" + 
		"@(#) 12/7/05 16:38:00";


    // Locator
    private Locator m_locator;

    // Parsed data
    private ElectronicHoldingsDocument m_doc;

    private String m_sCurElement;
    private String m_sOtherDataName;
    private String m_sLastElement;

    private String m_sCurChars;
    private String m_sLastCol;
    private Set m_sColumnSet;
    private String m_sCurProvider;
    private String m_sCurVendorID;
    private String m_sSupplier;
    private String m_sCurDatabaseID;

    private List m_vCurServiceObject;
    private List m_vCurObjectDescription;

    private Map m_mMetaData;


    public void setDocument(ElectronicHoldingsDocument doc) {
        m_doc = doc;
    }

    /** Receive an object for locating the origin of SAX document
     * events. */
    public void setDocumentLocator(Locator locator) {
        m_locator = locator;
    }

    // Receive notification of the beginning of a document.
    public void startDocument() throws SAXException {
        // Containers are rebuilt for each parse, but m_doc is not, so rows go into whatever
        // document setDocument supplied; it must be set before parsing starts.
        m_sColumnSet = new LinkedHashSet();
        m_mMetaData = new HashMap();

        m_sCurDatabaseID = null;
        m_sCurVendorID = null;
        m_sCurProvider = null;
        m_sSupplier = null;
    }

    // *** START Normalize functions to be run at endDocument

    /**
     * Normalize the list of columns into an optimally sorted vector. *MUST*
     * run before data normalization.
     * 
     * @return Vector optimally sorted list of columns
     */
    private Vector normalizeMetaData() {
        // Fixed columns come first in the order below, then any remaining columns in first-seen
        // order, kept by the LinkedHashSet. Each fixed match is removed from m_sColumnSet so the
        // final loop adds only the leftovers. The set is consumed, so a second call would return
        // only those leftovers. Seen as [URL, X, Title] it gives [Title, URL, X].
        Vector vMetaData = new Vector(m_sColumnSet.size());

        if (m_sColumnSet.contains(CoverageColumn.TITLE.getDisplay())) {
            vMetaData.add(CoverageColumn.TITLE.getDisplay());
            m_sColumnSet.remove(CoverageColumn.TITLE.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ISSN.getDisplay())) {
            vMetaData.add(CoverageColumn.ISSN.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ISSN.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ISBN.getDisplay())) {
            vMetaData.add(CoverageColumn.ISBN.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ISBN.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.EISSN.getDisplay())) {
            vMetaData.add(CoverageColumn.EISSN.getDisplay());
            m_sColumnSet.remove(CoverageColumn.EISSN.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.START_DATE.getDisplay())) {
            vMetaData.add(CoverageColumn.START_DATE.getDisplay());
            m_sColumnSet.remove(CoverageColumn.START_DATE.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.END_DATE.getDisplay())) {
            vMetaData.add(CoverageColumn.END_DATE.getDisplay());
            m_sColumnSet.remove(CoverageColumn.END_DATE.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.EMBARGO.getDisplay())) {
            vMetaData.add(CoverageColumn.EMBARGO.getDisplay());
            m_sColumnSet.remove(CoverageColumn.EMBARGO.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.URL.getDisplay())) {
            vMetaData.add(CoverageColumn.URL.getDisplay());
            m_sColumnSet.remove(CoverageColumn.URL.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.PUBLIC_NOTE.getDisplay())) {
            vMetaData.add(CoverageColumn.PUBLIC_NOTE.getDisplay());
            m_sColumnSet.remove(CoverageColumn.PUBLIC_NOTE.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.HOLDINGS.getDisplay())) {
            vMetaData.add(CoverageColumn.HOLDINGS.getDisplay());
            m_sColumnSet.remove(CoverageColumn.HOLDINGS.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ALT_LOOKUP.getDisplay())) {
            vMetaData.add(CoverageColumn.ALT_LOOKUP.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ALT_LOOKUP.getDisplay());
        }

        // Enumeration columns two through six MUST
        // always come after one
        if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION1.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_CAPTION1.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION1.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_START1.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_START1.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_START1.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_END1.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_END1.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_END1.getDisplay());
        }

        if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION2.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_CAPTION2.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION2.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_START2.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_START2.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_START2.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_END2.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_END2.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_END2.getDisplay());
        }

        if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION3.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_CAPTION3.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION3.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_START3.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_START3.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_START3.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_END3.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_END3.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_END3.getDisplay());
        }

        if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION4.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_CAPTION4.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION4.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_START4.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_START4.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_START4.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_END4.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_END4.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_END4.getDisplay());
        }

        if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION5.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_CAPTION5.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION5.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_START5.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_START5.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_START5.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_END5.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_END5.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_END5.getDisplay());
        }

        if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION6.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_CAPTION6.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION6.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_START6.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_START6.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_START6.getDisplay());
        }
        if (m_sColumnSet.contains(CoverageColumn.ENUM_END6.getDisplay())) {
            vMetaData.add(CoverageColumn.ENUM_END6.getDisplay());
            m_sColumnSet.remove(CoverageColumn.ENUM_END6.getDisplay());
        }

        Iterator iter = m_sColumnSet.iterator();
        while (iter.hasNext()) {
            String sColumn = (String) iter.next();
            vMetaData.add(sColumn);
        }

        return vMetaData;
    }

    /**
     * Sets data from 'Column:Data' to simply 'Data'
     * 
     * @param String
     *            in "col:data" format
     * @return String with col stripped out
     * 
     */
    private String getName(String sEntry) {
        int iColonLoc = sEntry.indexOf(":");
        if (iColonLoc == (-1)) {
            return null;
        } else {
            return sEntry.substring(iColonLoc + 1);
        }
    }

    /**
     * Sets data from 'Column:Data' to simply 'Column'
     * 
     * @param String
     *            in "col:data" format
     * @return String with data stripped out
     * 
     */
    private String getColumn(String sEntry) {
        int iColonLoc = sEntry.indexOf(":");
        if (iColonLoc == (-1)) {
            return sEntry;
        } else {
            return sEntry.substring(0, iColonLoc);
        }
    }

    /**
     * Normalize dates through MatchEntryDate.
     */
    private String normalizeDate(String sDate, int iType) {
        return MatchEntryDate.getInstance().normalizeDate(sDate, iType);
    }

    /**
     * Matches normalized data with normalized metadata downstream. If there
     * is a difference, it means that this entry does not contain that
     * metadata column, so blank values are provided.
     * 
     * @param Vector
     *            list of final columns in proper sorted order
     */
    private void normalizeData(Vector vMetaData) {
        Map m_mData = m_doc.getData();

        Set sKeySet = m_mData.keySet();
        Iterator iter = sKeySet.iterator();

        while (iter.hasNext()) {
            String sProvider = (String) iter.next();
            Vector v1 = (Vector) m_mData.get(sProvider);

            ListIterator iter2 = v1.listIterator();
            while (iter2.hasNext()) {

                String sEntry = null;
                String sColumn = null;
                String sName = null;

                Vector vColumns = (Vector) iter2.next();
                ListIterator iter3 = vMetaData.listIterator();
                int i = 0;

                // Each row holds "column:data" strings in the order the elements appeared, and
                // this walk assumes that order follows vMetaData. Where the entry at i names a
                // later column, an empty string is inserted at i so the entry shifts right and can
                // match further on. For columns [Title, ISSN, URL] and row ["Title:Foo", "URL:x"]
                // the result is ["Foo", "", "x"]. An entry whose column never matches keeps its
                // raw "column:data" form past the last column.
                while (iter3.hasNext()) {
                    String sColumnName = (String) iter3.next();

                    // Rows shorter than the column list are padded, so every row ends with at
                    // least one cell per column.
                    if (vColumns.size() <= i) {
                        vColumns.add(i, "");
                    } else {
                        sEntry = (String) vColumns.get(i);
                        sColumn = getColumn(sEntry);
                        sName = getName(sEntry);

                        if (sColumn.equals(sColumnName)) {
                            // Processing inline date normalization
                            // (0 = start date, 1 = end date)
                            if (sColumn.equalsIgnoreCase("startdate")) {
                                sName = normalizeDate(sName, 0);
                            } else if (sColumn.equalsIgnoreCase("enddate")) {
                                sName = normalizeDate(sName, 1);
                            }
                            // getName gives null for an entry without a colon, so such a matching
                            // entry becomes an empty cell.
                            vColumns.set(i, (sName != null ? sName : ""));
                        } else {
                            vColumns.add(i, "");
                        }
                    }
                    i++;
                }
            }
        }
    }

    // *** END Normalize functions to be run at endDocument

    // Receive notification of the end of a document.
    public void endDocument() throws SAXException {
        // Rows are aligned to the order computed here, so the columns handed to the document and
        // every row share one layout.
        Vector vMetaData = normalizeMetaData();
        normalizeData(vMetaData);

        m_doc.setColumns(vMetaData);
        m_doc.setMetaData(m_mMetaData);
    }


    public void processingInstruction(String target, String data)
            throws SAXException {
    }

    // Begin the scope of a prefix-URI Namespace mapping.
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {

    }

    // End the scope of a prefix-URI mapping.
    public void endPrefixMapping(String prefix) throws SAXException {

    }

    /**
     * Receive notification of the beginning of an element.
     * 
     * @param namespaceURI
     *            the URI of the associated namespace for this element
     * @param localname
     *            the local part of the element name
     * @param rawName
     *            the raw XML 1.0 name used in the source document
     * @param atts
     *            the attributes attached to the element
     */
    public void startElement(String namespaceURI, String localname,
            String rawName, Attributes atts) throws SAXException {

        m_sCurElement = rawName;
        // Column text is appended with += and no null check, so it must start from "" here;
        // endElement sets it back to null.
        m_sCurChars = "";

        // ***START add data to correct container
        // Load descriptions from file into master list
        if (m_sCurElement.equals("ObjectDescription")) {
            m_vCurObjectDescription = new Vector();
            m_sLastElement = null;

        }
        // If this is a CASE document
        if (m_sCurElement.equals("CASE")) {
            m_doc.setCASEFile(true);

        }
        // Create new service object
        if (m_sCurElement.equals("ServiceObject")) {
            // When we find a new service object, wipe our
            // old knowledge of providers, vendors and databases
            m_sCurProvider = null;
            m_sCurVendorID = null;
            m_sCurDatabaseID = null;
        } else if (isElementColumnType(m_sCurElement)) {
            String sProvider = getCurrentProvider();
            EHDMetaData metaData = (EHDMetaData) m_mMetaData.get(sProvider);

            if (metaData == null) {
                System.err.println("no meta data found for: " + sProvider);
                return;
            }
            metaData.addData(m_sCurElement);
            // The column set keeps first-seen order across all providers; the per-provider
            // metadata records the name for this provider only.
            m_sColumnSet.add(m_sCurElement);
        }
        // ***END add data to correct container
    }

    private void createNewServiceObject() {
        // A fresh EHDMetaData replaces any earlier one for this provider, while the row vector
        // below is reused, so ServiceObjects sharing a provider add their rows to one vector.
        EHDMetaData metaData = new EHDMetaData(m_sCurProvider, null);
        m_mMetaData.put(m_sCurProvider, metaData);
        // When we create a new service object put it in a new vector
        m_vCurServiceObject = (Vector) m_doc.getData().get(m_sCurProvider);

        if (m_vCurServiceObject == null) {
            m_vCurServiceObject = new Vector();
        }

        m_doc.getData().put(m_sCurProvider, m_vCurServiceObject);
    }

    /**
     * The provider key is built once, on the first column or OtherDataName element after a
     * ServiceObject starts, and cached until the next ServiceObject, so VendorId and DatabaseId
     * must come before it. VendorId "V1" with DatabaseId "D2" gives "V1:D2"; without a DatabaseId
     * the key is "V1". If no VendorId was read, string concatenation gives "null:D2", or the key
     * is null.
     */
    private String getCurrentProvider() {
        if (m_sCurProvider != null) {
            return m_sCurProvider;
        } else if (m_sCurDatabaseID != null) {
            m_sCurProvider = m_sCurVendorID + ":" + m_sCurDatabaseID;
        } else {
            m_sCurProvider = m_sCurVendorID;
        }
        createNewServiceObject();
        return m_sCurProvider;
    }

    /**
     * Receive notification of the end of an element.
     * 
     * 
     * @param namespaceURI
     *            the URI of the associated namespace for this element
     * @param localname
     *            the local part of the element name
     * @param rawName
     *            the raw XML 1.0 name used in the source document
     */
    public void endElement(String namespaceURI, String localname, String rawName)
            throws SAXException {

        m_sCurElement = rawName;

        // ***START wipe out temp value to create clean slate
        if (m_sCurElement.equals("ObjectDescription")) {
            // The row goes to the vector of the provider last resolved by getCurrentProvider,
            // which is only set once a column or OtherDataName has been seen.
            m_vCurServiceObject.add(m_vCurObjectDescription);
        } // Put the otherdata value in our master description
        // list, wipe out the value for next round
        else if (m_sCurElement.equals("OtherDataValue")) {
            // Recording the name here puts custom columns in the trailing group of
            // normalizeMetaData, after all fixed columns.
            m_sColumnSet.add(m_sOtherDataName);
            String sString = m_sOtherDataName + ":" + m_sCurChars;
            m_vCurObjectDescription.add(sString);
            // Clearing the name lets the next OtherDataName accumulate from null instead of
            // appending to this one.
            m_sCurChars = null;
            m_sOtherDataName = null;
            m_sLastElement = m_sCurElement;
        } else if (m_sCurElement.equals("OtherDataName")) {
            String sProvider = getCurrentProvider();
            EHDMetaData metaData = (EHDMetaData) m_mMetaData.get(sProvider);

            if (metaData == null) {
                System.err.println("no meta data found for: " + sProvider);
                m_sCurElement = "";
                return;
            }

            // Resolving the provider here covers a ServiceObject where no fixed column has
            // appeared yet.
            metaData.addData(m_sOtherDataName);
            m_sLastElement = m_sCurElement;
        } else if (m_sCurElement.equals("Supplier")) {
            m_doc.setSupplier(m_sSupplier);
        } else if (isElementColumnType(m_sCurElement)
                && !m_sCurElement.equals(m_sLastElement)) {
            String sString = "";
            sString += m_sCurElement + ":" + m_sCurChars;
            m_vCurObjectDescription.add(sString);

            m_sCurChars = null;
            m_sLastElement = m_sCurElement;
        }
        // ***END wipe out temp value to create clean slate
        m_sCurElement = "";
    }

    public void characters(char[] ch, int start, int end) throws SAXException {
        // The third argument is a length, as SAX passes it, not an end index.
        String s = new String(ch, start, end);

        // ***START Accumulate characters into temp strings
        if (m_sCurElement.equals("Supplier")) {
            if (m_sSupplier == null) {
                m_sSupplier = s;
            } else {
                m_sSupplier += s;
            }
        } else if (m_sCurElement.equals("VendorId")) {
            if (m_sCurVendorID == null) {
                m_sCurVendorID = s;
            } else {
                m_sCurVendorID += s;
            }
        } else if (m_sCurElement.equals("DatabaseId")) {
            if (m_sCurDatabaseID == null) {
                m_sCurDatabaseID = s;
            } else {
                m_sCurDatabaseID += s;
            }
        } else if (m_sCurElement.equals("OtherDataName")) {
            if (m_sOtherDataName == null) {
                m_sOtherDataName = s;
            } else {
                m_sOtherDataName += s;
            }
        } else if (m_sCurElement.equals("OtherDataValue")) {
            if (m_sCurChars == null) {
                m_sCurChars = s;
            } else {
                m_sCurChars += s;
            }
        } else if (isElementColumnType(m_sCurElement)) {
            // Relies on startElement having set m_sCurChars to "".
            m_sCurChars += s;
        }
        // ***END Accumulate characters into temp strings
    }

    /**
     * Used for deciding whether a capability given element type needs to be
     * added to the list of known or possible metadata columns.
     * 
     * @return boolean describing whether this type of element is part of the
     *         standard set of columns
     */
    private boolean isElementColumnType(String sElement) {
        // These names must stay the same set as the fixed list in normalizeMetaData: a name
        // missing there lands among the trailing columns, and a name missing here is never
        // collected. Matching is exact and case-sensitive.
        return (sElement.equals(CoverageColumn.TITLE.getDisplay()) ||
                sElement.equals(CoverageColumn.ISSN.getDisplay()) ||
                sElement.equals(CoverageColumn.ISBN.getDisplay()) ||
                sElement.equals(CoverageColumn.EISSN.getDisplay()) ||
                sElement.equals(CoverageColumn.START_DATE.getDisplay()) ||
                sElement.equals(CoverageColumn.END_DATE.getDisplay()) ||
                sElement.equals(CoverageColumn.EMBARGO.getDisplay()) ||
                sElement.equals(CoverageColumn.URL.getDisplay()) ||
                sElement.equals(CoverageColumn.PUBLIC_NOTE.getDisplay()) ||
                sElement.equals(CoverageColumn.HOLDINGS.getDisplay()) ||
                sElement.equals(CoverageColumn.ALT_LOOKUP.getDisplay()) ||

                sElement.equals(CoverageColumn.ENUM_CAPTION1.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_CAPTION2.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_CAPTION3.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_CAPTION4.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_CAPTION5.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_CAPTION6.getDisplay()) ||

                sElement.equals(CoverageColumn.ENUM_START1.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_START2.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_START3.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_START4.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_START5.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_START6.getDisplay()) ||

                sElement.equals(CoverageColumn.ENUM_END1.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_END2.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_END3.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_END4.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_END5.getDisplay()) ||
                sElement.equals(CoverageColumn.ENUM_END6.getDisplay()));
    }

    public void ignorableWhitespace(char[] ch, int start, int end)
            throws SAXException {
    }

    public void skippedEntity(String name) throws SAXException {
    }

    // **** ErrorHandler

    public void fatalError(SAXParseException e) throws SAXParseException {
        throw e;
    }

    /**
     * Recoverable errors are rethrown as well, so any error stops the parse; only warnings are
     * logged and parsing continues.
     */
    public void error(SAXParseException e) throws SAXParseException {
        throw e;
    }

    public void warning(SAXParseException e) {
        System.err.println("Warning: " + e);
    }

}
