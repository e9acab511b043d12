package com.taltalix.oai;

import nu.xom.Document;
import nu.xom.Element;

/**
 * The response of a repository to an OaiRequest. verbElem is the element named after the
 * request's verb, which holds the response's content.
 */
public abstract class OaiResponse {

    private OaiRequest request;
    private Document document;
    protected Element verbElem;

    /**
     * @throws OaiException if the repository answered with an OAI error instead of the verb's
     *                      content
     */
    protected OaiResponse(OaiRequest request, Document document) {
        this.request = request;
        this.document = document;
        Element root = document.getRootElement();
        verbElem = OaiUtils.findChild(root, request.getVerb().getOaiFormat());
        if (verbElem == null) {
            Element error = OaiUtils.findChild(root, "error");
            if (error != null) {
                throw new OaiException("OAI error " + OaiUtils.getAttribute(error, "code", "") + ": " + error.getValue());
            }
            throw new OaiException("Response has no " + request.getVerb().getOaiFormat() + " element");
        }
    }

    public OaiRequest getRequest() {
        return request;
    }

    public Document getDocument() {
        return document;
    }
}
