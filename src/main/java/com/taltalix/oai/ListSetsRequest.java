/*
 * Builds a ListSets request: the public constructor asks for the first page, and the
 * package-private one, used by ListSetsResponse, resumes from a token.
 */
package com.taltalix.oai;

import nu.xom.Document;

/**
 * Creates a request to get a list of sets from a repository.
 */
public class ListSetsRequest extends OaiRequest<ListSetsResponse> {

    private String resumptionToken;

    public ListSetsRequest() {
    }

    ListSetsRequest(String resumptionToken) {
        this.resumptionToken = resumptionToken;
    }

    protected OaiVerb getVerb() {
        return OaiVerb.LIST_SETS;
    }

    protected StringBuffer appendParameters(StringBuffer buf) {
        // Without a token nothing is added, since this request carries no other arguments.
        if (resumptionToken != null && resumptionToken.length() > 0) {
            return appendParameter(buf, "resumptionToken", resumptionToken);
        }
        else {
            return buf;
        }
    }

    protected ListSetsResponse createResponse(Document document) {
        return new ListSetsResponse(this, document);
    }

}
