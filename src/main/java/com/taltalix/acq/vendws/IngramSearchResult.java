/*
 * Wraps one Book element from a search response and reads its fields from the DOM on each call.
 * Most getters read the text of a named child of the Basic section. getIngramPrice and
 * getTitleStatus read from the Ingram section, and getContributor reads the Name inside the first
 * Contributor. A missing element yields an empty string rather than null.
 */
package com.taltalix.acq.vendws;

import org.apache.xerces.util.DOMUtil;
import org.w3c.dom.Element;

public class IngramSearchResult {
    private Element m_BookElement;

    public IngramSearchResult ( Element e ) {
        m_BookElement = e;
    }

    public String getTitle() { return getBasicElementText("Title"); }
    public String getISBN() { return getBasicElementText("ISBN"); }
    /**
     * Only the first Contributor and its first Name are read; later contributors are ignored.
     */
    public String getContributor() {
        Element basic = DOMUtil.getFirstChildElement(m_BookElement, "Basic");
        Element child = DOMUtil.getFirstChildElement(basic, "Contributor");
        if(child != null)
        {
            Element name = DOMUtil.getFirstChildElement( child, "Name" );
            if(name != null)
                return DOMUtil.getChildText(name);

        }
        return "";
    }
    public String getBinding()  { return getBasicElementText("Binding"); }
    public String getPublisher() { return getBasicElementText("Publisher"); }
    public String getMedia() { return getBasicElementText("Media"); }
    public String getDewey() { return getBasicElementText("Dewey"); }

    public String getPubListPrice() { return getBasicElementText("PubListPrice"); }
    public String getIngramPrice() { return getIngramElementText("IngramPrice"); }
    public String getTitleStatus() { return getIngramElementText("TitleStatus"); }

    private String getBasicElementText ( String name ) {
        Element basic = DOMUtil.getFirstChildElement( m_BookElement, "Basic" );
        Element child = DOMUtil.getFirstChildElement( basic, name );
        if ( child != null )
            return DOMUtil.getChildText(child);
        return "";
    }

    /**
     * Unlike getBasicElementText, checks for a missing Ingram section before looking up the child.
     */
    private String getIngramElementText ( String name ) {
        Element ing = DOMUtil.getFirstChildElement( m_BookElement, "Ingram" );
        Element child = ing == null ? null : DOMUtil.getFirstChildElement( ing, name );
        if ( child != null )
            return DOMUtil.getChildText(child);
        return "";
    }

}
