package com.taltalix.oai;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nu.xom.Document;

/**
 * An OAI-PMH request: its verb and arguments make the query string ("verb=ListRecords&..."),
 * which is sent through an OaiConnection; the document that comes back becomes the response.
 *
 * @param <T> the response type
 */
public abstract class OaiRequest<T extends OaiResponse> {

    protected abstract OaiVerb getVerb();

    /**
     * Appends the request's arguments, each with appendParameter. None by default.
     */
    protected StringBuffer appendParameters(StringBuffer buf) {
        return buf;
    }

    protected abstract T createResponse(Document document);

    /**
     * Appends "&amp;name=value" with the value URL-encoded.
     */
    protected StringBuffer appendParameter(StringBuffer buf, String name, String value) {
        buf.append('&').append(name).append('=');
        try {
            buf.append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new OaiException("UTF-8 not supported", e);
        }
        return buf;
    }

    /**
     * Returns the query string of this request.
     */
    public String toQueryString() {
        StringBuffer buf = new StringBuffer("verb=");
        buf.append(getVerb().getOaiFormat());
        return appendParameters(buf).toString();
    }

    /**
     * Sends this request to a repository and returns its response.
     *
     * @throws OaiException if no response came back or the repository answered with an error
     */
    public T sendTo(OaiConnection oaiConn) {
        Document document = oaiConn.sendRequest(toQueryString());
        if (document == null) {
            throw new OaiException("No response to " + getVerb().getOaiFormat() + " request");
        }
        return createResponse(document);
    }

    public String toString() {
        return toQueryString();
    }
}
