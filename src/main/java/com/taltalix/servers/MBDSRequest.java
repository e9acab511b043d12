/*
 * Builds the text of a request in one of two forms: a fixed logon string wrapped around the
 * reference ID, or a JDOM document rooted at an ICE-INPUT element that subclasses fill with
 * children. The two-argument constructor creates the root element and its document and stores the
 * proxy and reference ID. setInitialize picks the form that toXML and toString produce. The
 * no-argument constructor sets none of these fields.
 */
package com.taltalix.servers;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class MBDSRequest implements MBDSRequestIF {

    //logger
    private static Category log =
        Category.getInstance(com.taltalix.servers.MBDSRequest.class.getName());

    final public static String SYSTEM_ID_PART_1 = "http://";
    final public static String SYSTEM_ID_PART_3 = "/dtd/ICE-INPUT.dtd";

    final public static String ICE_INPUT = "ICE-INPUT";
    final public static String NCIP_AUTHENTICATION_INPUT_TYPE = "NCIP AuthenticationInputType Scheme";


    //These are placed around a referenceID to build the
    //initialization String for MessageBroker.
    final public static String INITIALIZATION_STRING_PART_1 = "<ICE-INPUT><LOGON><USER_ID>anonymous</USER_ID><USER_PWD></USER_PWD></LOGON><REFERENCE_ID>";
    final public static String INITIALIZATION_STRING_PART_2 = "</REFERENCE_ID></ICE-INPUT>";

    final public static String 	NCIP_REQUEST_TYPE_SCHEME="NCIP Request Type Scheme";
    final public static String 	FROM_AGENCY_ID="iii";
    final public static String 	TO_AGENCY_ID="iii";

    final public static String 	BARCODE_ID="Barcode Id";
    final public static String 	NATURAL_LANGUAGE="Natural Language";
    final public static String 	PATRON_NAME="Patron Name";
    final public static String 	PIN="PIN";
    final public static String 	VALUE="Value";
    final public static String 	SCHEME="Scheme";
    final public static String 	EMPTY_SCHEME="empty scheme";
    final public static String 	EMPTY_VALUE="empty value";
    final public static String 	III_USER_ELEMENT_TYPE_SCHEME="III User Element Type Scheme";
    final public static String 	STRING="string";
    final public static String 	INTEGER="integer";
    final public static String 	DATATYPE="datatype";
    final public static String 	DATETIME="dateTime";

    /**
     * When true, toXML ignores the document and returns the fixed logon string. It defaults to
     * false, so the document is rendered unless setInitialize(true) is called first.
     */
    boolean initialize = false;



    /**
     * The document wraps the request element as its root, so children added to request by
     * subclasses or by addElement appear in the document's output.
     */
    Document doc;
    Element request;
    XMLOutputter outputter;
    MBDSProxy mbDSProxy;
    String referenceID;


    public MBDSRequest(){

    }

    /**
     * The proxy and reference ID are stored as given, without checks.
     */
    public MBDSRequest(MBDSProxy mbDSProxy, String referenceID) {
	log.debug("in constructor taking mbDSProxy and referenceID");
	this.request = new Element(ICE_INPUT);
	this.doc = new Document(this.request);
	this.outputter = new XMLOutputter();
	this.mbDSProxy = mbDSProxy;
	this.referenceID = referenceID;
	log.debug("this.referenceID = " + this.referenceID);
    }


    public void setInitialize(boolean initialize) {
	this.initialize = initialize;
    }


    /**
     * Appends a child element holding plain text to parent. For example, addElement(root,
     * "REFERENCE_ID", "42") adds <REFERENCE_ID>42</REFERENCE_ID> after root's existing children.
     */
    void addElement(Element parent,String name,String value) {
	Element newElement = new Element(name);
	parent.addContent(newElement);
	newElement.addContent(value);
    }

    public String toXML() {
    	if (initialize) {
          // For a referenceID of "abc" this yields the logon prefix, then abc, then
          // </REFERENCE_ID></ICE-INPUT>. A null referenceID becomes the text "null" through string
          // concatenation.
          return (INITIALIZATION_STRING_PART_1 + referenceID + INITIALIZATION_STRING_PART_2);
        } else {
    	    // A new outputter with default settings renders the whole document from the ICE-INPUT
    	    // root down; the outputter field is not used here.
    	    XMLOutputter outputter = new XMLOutputter();
    	    String output = outputter.outputString(doc);
    	    return output;
        }
    }

    public Document getDocument() {
	return doc;
    }


    public String getReferenceID() {
	return referenceID;
    }

    /**
     * Gives the same text as toXML, so printing a request shows exactly what would be rendered.
     */
    public String toString() {
	return toXML();
    }
    /** return the version number of this class */
    public static String getVersion()
    {
	  return "320.2";
    }

}
