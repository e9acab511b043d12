package com.taltalix.oai;

import nu.xom.Document;
import nu.xom.Element;

/**
 * Base class of a response to a repository request that could be large enough
 * that it is broken into multiple responses.
 */
abstract class ListResponse<T extends OaiResponse> extends OaiResponse {

    protected ListResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    /**
     * Each subclass builds the request of its own type, so getNextResponse returns the same
     * response type.
     */
    abstract OaiRequest<T> createNextRequest(String resumptionToken);

    public boolean isComplete() {
        String s = getResumptionToken();
        // OAI-PMH ends a list with an empty or absent resumptionToken, so both count as complete.
        return s == null || s.length() == 0;
    }

    public String getResumptionToken() {
        Element elem = OaiUtils.findChild(verbElem, "resumptionToken");
        return elem != null ? elem.getValue() : null;
    }

    /**
     * Sends the request for the next part of the list.
     * 
     * @param oaiConn the connection to send the request to
     * @return the next response
     * @throws OaiException if there is no resumption token
     * (i.e. if {@link #isComplete()} returns true).
     */
    public T getNextResponse(OaiConnection oaiConn) {
        String resumptionToken = getResumptionToken();
        // Uses the same test as isComplete, so callers should check isComplete before asking for
        // the next part.
        if (resumptionToken == null || resumptionToken.length() == 0) {
            throw new OaiException("Response not resumable; no resumptionToken found");
        }
        
        OaiRequest<T> request = createNextRequest(resumptionToken);
        return request.sendTo(oaiConn);
    }

}
