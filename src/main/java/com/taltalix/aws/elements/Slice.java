/*
 * Models one slice of the configuration DOM. It keeps the slice's name, enabled flag, connection,
 * limits, search element and index elements in fields, next to the backing Element. The factory
 * that takes an Element parses those children and registers each limit and the search element with
 * the AWSConfig. The other factories build slices with no element, so the methods that touch the
 * DOM cannot be used on them. The update methods write the new value to both the field and the
 * element attribute, and return a Change. equals, compareTo and hashCode all go through getName,
 * so two slices with the same name count as the same slice in sets and sorted lists.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Slice implements Serializable, Comparable<Object>, SliceElement {


    private static final long serialVersionUID = 1L;

    public static final String ATTRIB_NAME = "name";
    public static final String ATTRIB_ENABLED = "enabled";
    public static final String ATTRIB_CONNECTION = "connectionRef";
    public static final String NEW = "(new)";
    /**
     * Shared slice with no element; isKeyword checks the name against the same literal, so any
     * slice named keyword counts, not only this instance.
     */
    public static final Slice KEYWORD = Slice.create("keyword");

    /**
     * Null for slices from newSlice; getName then substitutes -ERR-, so such slices are all equal
     * to each other.
     */
    private String im_sName;
    private List<IndexElement> im_lIndexElements = new ArrayList<>();
    private List<Limit> im_lLimits = new ArrayList<>();
    private boolean im_bEnabled;
    private SearchElement im_oSearch = null;
    private boolean im_bValid = true;
    private boolean im_bDeleted = false;
    private String im_sConnection = null;
    /**
     * Filled on the first getRectypes call and reused after that; nothing in this class clears it.
     */
    private String im_sRectypes;
    /**
     * Null for slices from newSlice, create(String) and errorSlice, yet delete,
     * createSearchElement, the limit edits, hasComment and the update methods dereference it.
     */
    private Element im_oElem;

    private Slice(Element oElem) {
        im_oElem = oElem;
    }

    public static Slice newSlice() {
        Slice oSlice = new Slice(null);
        return oSlice;
    }

    /**
     * Flags the slice invalid but still gives it a name, so it sorts and compares like any other
     * slice.
     */
    public static Slice errorSlice(String sName) {
        Slice oSlice = create(sName);
        oSlice.im_bValid = false;
        return oSlice;
    }

    public static Slice create(String sName) {
        Slice oSlice = new Slice(null);
        oSlice.im_sName = sName;
        return oSlice;
    }

    public static Slice create(AWSConfig oConfig, Element oElem) {
        Slice oSlice = new Slice(oElem);
        NodeList oNodeList = null;

        // DOM getAttribute returns an empty string for a missing attribute, so a slice without
        // connectionRef reports All from getConnection.
        oSlice.im_sName = oElem.getAttribute(ATTRIB_NAME);
        oSlice.im_sConnection = oElem.getAttribute(ATTRIB_CONNECTION);
        oSlice.im_bEnabled = AWSConfig.isEnabled(oElem);

        // getElementsByTagName matches all descendants in document order, not only direct
        // children.
        oNodeList = oElem.getElementsByTagName("limit");
        for (int i = 0; i < oNodeList.getLength(); i++) {
            Limit oLimit = Limit.create(oConfig, (Element) oNodeList.item(i), oSlice);
            oSlice.im_lLimits.add(oLimit);
            // Each parsed limit is recorded twice: in this slice's list and in the config.
            oConfig.addLimit(oLimit);
        }

        // only the first search element is used
        oNodeList = oElem.getElementsByTagName("search");
        if (oNodeList.getLength() > 0) {
            oSlice.im_oSearch = SearchElement.create((Element) oNodeList.item(0), oSlice);
            oConfig.addSearchElement(oSlice.im_oSearch);
        }


        // Index elements are gathered tag by tag: every recordindex first, then index, fixindex
        // and iindex, so getIndexElement returns the first recordindex when one exists.
        oNodeList = oElem.getElementsByTagName("recordindex");
        for (int i = 0; i < oNodeList.getLength(); i++) {
            oSlice.addIndex(IndexElement.create(oSlice, (Element) oNodeList.item(i)));
        }

        oNodeList = oElem.getElementsByTagName("index");
        for (int i = 0; i < oNodeList.getLength(); i++) {
            oSlice.addIndex(IndexElement.create(oSlice, (Element) oNodeList.item(i)));
        }
        oNodeList = oElem.getElementsByTagName("fixindex");
        for (int i = 0; i < oNodeList.getLength(); i++) {
            oSlice.addIndex(IndexElement.create(oSlice, (Element) oNodeList.item(i)));
        }
        oNodeList = oElem.getElementsByTagName("iindex");
        for (int i = 0; i < oNodeList.getLength(); i++) {
            oSlice.addIndex(IndexElement.create(oSlice, (Element) oNodeList.item(i)));
        }
        return oSlice;
    }

    public void delete() {
        im_bDeleted = true;
        // The deleted flag is set first; the element is then removed from the document's root
        // element, so it must be a direct child of that root.
        getElement().getOwnerDocument().getDocumentElement().removeChild(getElement());
    }

    public boolean isDeleted() {
        return im_bDeleted;
    }

    public boolean isKeyword() {
        return getName().equals("keyword");
    }

    /**
     * True as soon as any index element reports itself as a store; false when there are none.
     */
    public boolean isStore() {
        Iterator<IndexElement> iter = getIndexElements().iterator();
        while (iter.hasNext()) {
            IndexElement oIndexElem = iter.next();
            if (oIndexElem.isStore()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHasLimit() {
        return getLimits() != null && !getLimits().isEmpty();
    }

    public boolean isHasSearch() {
        return getSearchElement() != null;
    }

    public boolean isValid() {
        return im_bValid;
    }

    public String getName() {
        if (im_sName == null) {
            return "-ERR-";
        }
        return im_sName;
    }

    public boolean isEnabled() {
        return im_bEnabled;
    }

    public String getConnection() {
        // A missing attribute reads as an empty string, so both cases map to All.
        if (im_sConnection == null || im_sConnection.equals("")) {
            return "All";
        }
        return im_sConnection;
    }

    public String getRectypes() {
        if (im_sRectypes != null) {
            return im_sRectypes;
        }
        // Concatenates the record types of every record in every index element with no separator,
        // e.g. types A then B give AB.
        im_sRectypes = "";
        List<IndexElement> lIndexElements = getIndexElements();
        Iterator<IndexElement> iter = lIndexElements.iterator();
        while (iter.hasNext()) {
            IndexElement oIndex = iter.next();
            Iterator<Record> iter2 = oIndex.getRecordElements().iterator();
            while (iter2.hasNext()) {
                Record oRecord = iter2.next();
                String sRectype = oRecord.getType();
                im_sRectypes += sRectype;
            }
        }
        return im_sRectypes;
    }

    /**
     * Builds a search element with the given name and one alias child per entry, each carrying a
     * prefix attribute, appends it to this slice's element and makes it the current search
     * element; unlike the parsing factory it does not register it with the config.
     */
    public SearchElement createSearchElement(String sName, List<String> lAliases) {
        Element oElem = getElement().getOwnerDocument().createElement("search");
        oElem.setAttribute("name", sName);
        if (lAliases != null) {
            Iterator<String> iter = lAliases.iterator();
            while (iter.hasNext()) {
                String sAlias = iter.next();
                Element oAlias = oElem.getOwnerDocument().createElement("alias");
                oElem.appendChild(oAlias);
                oAlias.setAttribute("prefix", sAlias);
            }
        }
        getElement().appendChild(oElem);
        SearchElement oSearchElement = SearchElement.create(oElem, this);
        im_oSearch = oSearchElement;
        return oSearchElement;
    }

    public void removeLimit(Limit oLimit) {
        List<Limit> lLimits = getLimits();
        // The limit's element must be a direct child of this slice's element, otherwise
        // removeChild throws a DOMException.
        getElement().removeChild(oLimit.getElement());
        lLimits.remove(oLimit);
    }

    public void addLimit(Limit oLimit) {
        List<Limit> lLimits = getLimits();
        // Puts the limit's element before the first child; when there are no children,
        // insertBefore with a null reference appends. The config is not updated here.
        getElement().insertBefore(oLimit.getElement(), getElement().getFirstChild());
        lLimits.add(oLimit);
    }

    public List<Limit> getLimits() {
        return im_lLimits;
    }

    public SearchElement getSearchElement() {
        return im_oSearch;
    }

    public Record getRecordElement(String sType) {
        // Looks only in the first index element and returns its first record of the given type, or
        // null; a slice without index elements fails at this call.
        List<Record> lRecords = getIndexElement().getRecordElements();
        Iterator<Record> iter = lRecords.iterator();
        while (iter.hasNext()) {
            Record oRecord = iter.next();
            if (oRecord.getType().equals(sType)) {
                return oRecord;
            }
        }
        return null;
    }

    public IndexElement getIndexElement() {
        if (im_lIndexElements.size() > 0) {
            return im_lIndexElements.get(0);
        }
        return null;
    }

    public List<IndexElement> getIndexElements() {
        return im_lIndexElements;
    }

    @Override
    public int compareTo(Object o) {
        // Natural String order of the names; an argument that is not a Slice throws
        // ClassCastException.
        return getName().compareTo(((Slice) o).getName());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Slice)) {
            return false;
        }
        return getName().equals(((Slice) o).getName());
    }

    @Override
    public int hashCode() {
        // Depends on the name only, which keeps it consistent with equals.
        return ("slice" + getName()).hashCode();
    }

    private void addIndex(IndexElement oIndexElement) {
        im_lIndexElements.add(oIndexElement);
    }

    public Element getElement() {
        return im_oElem;
    }

    public boolean hasComment(String sComment) {
        // Scans every comment-tag descendant and tests its direct Comment child nodes; true if any
        // one's text contains sComment as a substring.
        NodeList lComments = im_oElem.getElementsByTagName("comment");
        int nLength = lComments.getLength();
        for (int i = 0; i < nLength; i++) {
            Node oNode = lComments.item(i);
            NodeList lNodes = oNode.getChildNodes();
            for (int j = 0; j < lNodes.getLength(); j++) {
                oNode = lNodes.item(j);
                if (oNode instanceof Comment) {
                    if (oNode.getNodeValue().indexOf(sComment) >= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setName(String sName) {
        im_sName = sName;
    }

    public Change updateEnabled(boolean bEnabled) {
        im_bEnabled = bEnabled;
        im_oElem.setAttribute(ATTRIB_ENABLED, bEnabled ? "true" : "false");
        // The old value is derived as the negation of bEnabled, e.g. enabling reports false ->
        // true.
        return Change.getAttributeChange(im_oElem, getName(), ATTRIB_ENABLED, String.valueOf(!bEnabled), String.valueOf(bEnabled));
    }

    public Change updateConnection(String sConnection) {
        // Built before the field changes, so getConnection still gives the old value; sConnection
        // must not be null.
        Change oChange = Change.getAttributeChange(im_oElem, getName(), ATTRIB_CONNECTION, getConnection(), sConnection);
        im_sConnection = sConnection;
        // Passing All removes the attribute, which reads back as All through getConnection.
        if (sConnection.equals("All")) {
            im_oElem.removeAttribute(ATTRIB_CONNECTION);
        }
        else {
            im_oElem.setAttribute(ATTRIB_CONNECTION, sConnection);
        }
        return oChange;
    }

    public Change updateName(String sName) {
        // Label and old value are both taken before setName runs, so the Change names the slice by
        // its previous name.
        Change oChange = Change.getAttributeChange(im_oElem, getName(), ATTRIB_NAME, getName(), sName);
        setName(sName);
        im_oElem.setAttribute(ATTRIB_NAME, sName);
        return oChange;
    }

    public String getSummary() {
        StringBuffer sb = new StringBuffer(150);
        sb.append(getName());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getName();
    }

}
