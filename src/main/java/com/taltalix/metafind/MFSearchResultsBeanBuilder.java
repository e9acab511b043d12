/*
 * Builds search-results beans for the webapp through one lazily created shared builder. The XSL
 * path checks the resource ID and hands already-transformed brief and full text to the bean, which
 * stores the entry and reports success. The element path walks a JDOM DATA/LIST/RECORD tree and
 * reads each record's fields only to log them, always returning false.
 */
package com.taltalix.metafind;

import com.taltalix.aircommon.InvalidResponseException;

import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Category;
import org.jdom.Element;

public class MFSearchResultsBeanBuilder {
    /**
     * One log category shared by every builder call; it records null input and per-record debug
     * detail.
     */
    static Category log = Category.getInstance(MFSearchResultsBeanBuilder.class.getName());

// Singleton pattern - single instance of MFSearchResultsBeanBuilder for entire webapp
    public static MFSearchResultsBeanBuilder mfSearchResultsBeanBuilder = null;

    /**
     * The constructor is private, so callers obtain the builder only through getInstance.
     */
    private MFSearchResultsBeanBuilder() {
    }

    /**
     * The first call creates the builder and stores it in the public static field; every later
     * call returns that same stored object.
     */
    public static MFSearchResultsBeanBuilder getInstance() {
        if (null != mfSearchResultsBeanBuilder)
            return mfSearchResultsBeanBuilder;
        else {
            mfSearchResultsBeanBuilder = new MFSearchResultsBeanBuilder();
            return mfSearchResultsBeanBuilder;
        }
    }

    /**
     * Returns a new bean seeded with the raw search input; the builder keeps no reference to it.
     */
    public MFSearchResultsBean buildMFSearchResultsBeanOBSOLETE(String searchInput) {
        MFSearchResultsBean mfSearchResultsBean = new MFSearchResultsBean(searchInput);
        return mfSearchResultsBean;
    }

    /**
     * A null element throws InvalidResponseException, while a missing DATA or LIST child returns
     * false quietly, so callers can tell a bad response from an empty one.
     */
    public boolean addSearchResultsOBSOLETE(MFSearchResultsBean mfSearchResultsBean, Element searchElement) throws InvalidResponseException {
        boolean rc = false;
        int i;

        if (null == searchElement) {
            log.debug("searchElement is null!!!");
            throw new InvalidResponseException("searchElement is null.");
        }

        // JDOM getChild returns the first child with this name, or null when there is none.
        Element firstDataElement = searchElement.getChild("DATA");
        if (null == firstDataElement)
            return rc;
        Element listElement = firstDataElement.getChild("LIST");
        if (null == listElement)
            return rc;

        // getChildren returns an empty list when there are no RECORD children, so the loop below
        // then does nothing.
        List recordElementList = listElement.getChildren("RECORD");
        log.debug("addSearchResults:  recordElementList.size() = " + recordElementList.size());

        ListIterator recordElementListIterator = recordElementList.listIterator();
        for (i = 0; recordElementListIterator.hasNext(); ++i) {
            Element oneRecordElement = (Element) recordElementListIterator.next();
            String oneRecordSourceIDAttribute = oneRecordElement.getAttributeValue("sourceID");
            Element secondDataElement = oneRecordElement.getChild("DATA");

            // JDOM getChildText yields null for each tag absent from the record, so any of these
            // fields may be null.
            String oneEntryAuthor     = secondDataElement.getChildText("AUTHOR");
            String oneEntryCitationEndPage    = secondDataElement.getChildText("CITATION-END-PAGE");
            String oneEntryCitationJournalTitle    = secondDataElement.getChildText("CITATION-JOURNAL-TITLE");
            String oneEntryCitationStartPage    = secondDataElement.getChildText("CITATION-START-PAGE");
            String oneEntryDate     = secondDataElement.getChildText("DATE");
            String oneEntryFormat    = secondDataElement.getChildText("FORMAT");
            String oneEntryIdentifier     = secondDataElement.getChildText("IDENTIFIER");
            String oneEntryLibrariesURL     = secondDataElement.getChildText("LIBRARIES-URL");
            String oneEntryLibrariesWorldwide     = secondDataElement.getChildText("LIBRARIES-WORLDWIDE");
            String oneEntrySource     = secondDataElement.getChildText("SOURCE");
            String oneEntrySubject    = secondDataElement.getChildText("SUBJECT");
            String oneEntryTitle    = secondDataElement.getChildText("TITLE");
            String oneEntryURL    = secondDataElement.getChildText("URL");
            log.debug("oneEntry:  URL/Title/Subject/Date/Identifier/Source = " + oneEntryURL + "/" + oneEntryTitle + "/" + oneEntrySubject + oneEntryDate + "/" +  oneEntryIdentifier + "/" + oneEntrySource + " etc...");
        }

        return rc;
    }

    /**
     * The resource ID is checked before the bean is touched, so a null ID throws and adds nothing;
     * the return value is whatever the bean's addSearchResultEntry reports.
     */
    public boolean addSearchResultsXSL(MFSearchResultsBean mfSearchResultsBean, String resourceID, String resourceDisplayName, String oneResponseTransformedBrief, String oneResponseTransformedFull) throws InvalidResponseException {
        boolean rc = false;

        if (null == resourceID) {
            log.debug("resourceID is null!!!");
            throw new InvalidResponseException("resourceID is null.");
        }

        rc = mfSearchResultsBean.addSearchResultEntry(resourceID, resourceDisplayName, oneResponseTransformedBrief, oneResponseTransformedFull);
        return rc;
    }

    public static String getVersion() {
        return("320.6");
    }
}
