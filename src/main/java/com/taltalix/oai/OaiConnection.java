package com.taltalix.oai;

import nu.xom.Document;

/**
 * Interface for sending requests constructed as part of the OAI API.
 * It is called by the {@link OaiRequest#sendTo(OaiConnection)} method.
 * 
 * @see com.taltalix.oai.OaiRequest#sendTo(OaiConnection)
 */
public interface OaiConnection {

    /**
     * Sends the URL to the repository and returns its XML response.
     * 
     * @param url the request URL string
     * 
     * @return the XOM document response that is parsed from the response stream
     * from the repository
     * @see OaiRequest#sendTo(OaiConnection)
     */
    Document sendRequest(String url);

}
