/*
 * Fills the inherited ICE-INPUT root with one SEARCH element describing a search, followed by a
 * REFERENCE_ID sibling, so toXML can render the result. buildRequest is meant to run once after
 * construction, with initialize left false. Each call appends another SEARCH and another
 * REFERENCE_ID to the same root. Optional string arguments are left out of the XML when they are
 * null.
 */
package com.taltalix.servers;

import org.apache.log4j.Category;
import org.jdom.Element;

public class MBDSSearchRequest extends MBDSRequest {

    //logger
    private static Category log =
        Category.getInstance(com.taltalix.servers.MBDSSearchRequest.class.getName());


    public MBDSSearchRequest(MBDSProxy mbDSProxy, String referenceID) {
	super(mbDSProxy,referenceID);
    }


    /**
     * Children of SEARCH always come in this order: TERMS, QUERY_TYPE, TARGETS, START, PER_TARGET,
     * PER_PAGE, then any of RESULT_SET, APPEND, DEDUPE_KEY, RANKING_KEY and JITTERBUG_KEY that are
     * present, and last INDIVIDUAL_START.
     */
    public boolean  buildRequest(String mfSearchInputString,
				 String targetedResourcesString,
				 int    recordStartInt,
				 int    recordsPerTargetInt,
				 int    recordsPerPageInt,
				 String resultSetNameString,
				 String appendToThisResultSetNameString,
				 String dedupeKeyString,
				 String rankingKeyString,
				 String jitterbugKeyString,
				 int    individualStartInt
				 ) {


	Element search = new Element("SEARCH");
	request.addContent(search);

	Element mfSearchInputElement = new Element("TERMS");
	mfSearchInputElement.addContent(mfSearchInputString);
	search.addContent(mfSearchInputElement);

	Element queryTypeElement = new Element("QUERY_TYPE");
	// The query type is always the fixed value Muse, whatever the caller passes.
	queryTypeElement.addContent("Muse");
	search.addContent(queryTypeElement);

	Element targetedResourcesElement = new Element("TARGETS");
	targetedResourcesElement.addContent(targetedResourcesString);
	search.addContent(targetedResourcesElement);

	Element recordStartElement = new Element("START");
	// Integer arguments are written as decimal text: 11 becomes "11" and -1 becomes "-1". No range
	// is checked.
	String recordStartString = (new Integer(recordStartInt)).toString();
	recordStartElement.addContent(recordStartString);
	search.addContent(recordStartElement);

	Element recordsPerTargetElement = new Element("PER_TARGET");
	String recordsPerTargetString = (new Integer(recordsPerTargetInt)).toString();
	recordsPerTargetElement.addContent(recordsPerTargetString);
	search.addContent(recordsPerTargetElement);

	Element recordsPerPageElement = new Element("PER_PAGE");
	String recordsPerPageString = (new Integer(recordsPerPageInt)).toString();
	recordsPerPageElement.addContent(recordsPerPageString);
	search.addContent(recordsPerPageElement);

	// Only null leaves an element out. An empty string still adds the element, with no text in it.
	if (resultSetNameString != null) {
	    Element resultSetNameElement = new Element("RESULT_SET");
	    resultSetNameElement.addContent(resultSetNameString);
	    search.addContent(resultSetNameElement);
	}

	if (appendToThisResultSetNameString != null) {
	    Element appendToThisResultSetNameElement = new Element("APPEND");
	    appendToThisResultSetNameElement.addContent(appendToThisResultSetNameString);
	    search.addContent(appendToThisResultSetNameElement);
	}

	if (dedupeKeyString != null) {
	    Element dedupeKeyElement = new Element("DEDUPE_KEY");
	    dedupeKeyElement.addContent(dedupeKeyString);
	    search.addContent(dedupeKeyElement);
	}

	if (rankingKeyString != null) {
	    Element rankingKeyElement = new Element("RANKING_KEY");
	    rankingKeyElement.addContent(rankingKeyString);
	    search.addContent(rankingKeyElement);
	}

	if (jitterbugKeyString != null) {
	    Element jitterbugKeyElement = new Element("JITTERBUG_KEY");
	    jitterbugKeyElement.addContent(jitterbugKeyString);
	    search.addContent(jitterbugKeyElement);
	}

	Element individualStartElement = new Element("INDIVIDUAL_START");
	// Unlike the other integer fields, zero is not written as "0". It gives an empty
	// INDIVIDUAL_START element, while 21 gives "21".
	if (individualStartInt == 0)
	    individualStartElement.addContent("");
	else {
	    String individualStartString = (new Integer(individualStartInt)).toString();
	    individualStartElement.addContent(individualStartString);
	}
	search.addContent(individualStartElement);


	// Because search was added to request above, its parent is the ICE-INPUT root. REFERENCE_ID
	// therefore becomes a sibling placed after SEARCH, not a child of it.
	Element parent = search.getParentElement();
	addElement(parent,"REFERENCE_ID",referenceID);

	// Always true; nothing in the method reports failure.
	return true;
    }


    /** return the version number of this class */
    public static String getVersion()
    {
	  return "320.1";
    }

}
