/*
 * Builds a GetRecord request: the constructor stores an identifier and a metadata format,
 * appendParameters adds both as query parameters, and createResponse wraps the returned document
 * in a GetRecordResponse.
 */
package com.taltalix.oai;

import nu.xom.Document;

/**
 * Requests the record for an identifier and metadata format.
 */
public class GetRecordRequest extends OaiRequest<GetRecordResponse> {

    private String identifier;
    private MetadataFormat metadataFormat;

    public GetRecordRequest(String identifier, MetadataFormat metadataFormat) {
        this.identifier = identifier;
        this.metadataFormat = metadataFormat;
    }

    protected OaiVerb getVerb() {
        return OaiVerb.GET_RECORD;
    }

    protected StringBuffer appendParameters(StringBuffer buf) {
        appendParameter(buf, "identifier", identifier);
        // Only the format's prefix is sent, and it is read here without a null check, so
        // metadataFormat must not be null.
        appendParameter(buf, "metadataPrefix", metadataFormat.getPrefix());
        return buf;
    }

    protected GetRecordResponse createResponse(Document document) {
        return new GetRecordResponse(this, document);
    }

}
