/*
 * Reads the single record element from a GetRecord reply.
 */
package com.taltalix.oai;

import nu.xom.Document;
import nu.xom.Element;

/**
 * The response to a GetRecord request.
 * 
 * @see GetRecordRequest
 */
public class GetRecordResponse extends OaiResponse {

    GetRecordResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    public OaiRecord getRecord() {
        // A reply without a record element yields null rather than an exception.
        Element elem = OaiUtils.findChild(verbElem, "record");
        return elem != null ? OaiUtils.parseRecord(elem) : null;
    }

}
