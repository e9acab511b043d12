/*
 * Issues an Identify request with no fields of its own and wraps the reply document in an
 * IdentifyResponse.
 */
package com.taltalix.oai;

import nu.xom.Document;

/**
 * Requests information about a repository.
 */
public class IdentifyRequest extends OaiRequest<IdentifyResponse> {

    protected OaiVerb getVerb() {
        return OaiVerb.IDENTIFY;
    }
    
    protected IdentifyResponse createResponse(Document document) {
        return new IdentifyResponse(this, document);
    }

}
