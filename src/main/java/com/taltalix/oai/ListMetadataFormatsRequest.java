/*
 * Builds a ListMetadataFormats request for the whole repository or, after limitToIdentifier, for
 * one item, and wraps the reply in a ListMetadataFormatsResponse.
 */
package com.taltalix.oai;

import nu.xom.Document;

/**
 * Creates a request to get a list of metadata formats from a repository.
 */
public class ListMetadataFormatsRequest extends OaiRequest<ListMetadataFormatsResponse> {

    private String identifier;

    public ListMetadataFormatsRequest() {
    }

    public void limitToIdentifier(String identifier) {
        this.identifier = identifier;
    }

    protected OaiVerb getVerb() {
        return OaiVerb.LIST_METADATA_FORMATS;
    }

    protected StringBuffer appendParameters(StringBuffer buf) {
        // A null or empty identifier adds nothing, so the request asks about every format the
        // repository supports.
        if (identifier != null && identifier.length() > 0) {
            return appendParameter(buf, "identifier", identifier);
        }
        else {
            return buf;
        }
    }

    protected ListMetadataFormatsResponse createResponse(Document document) {
        return new ListMetadataFormatsResponse(this, document);
    }

}
