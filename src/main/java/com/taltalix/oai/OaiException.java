package com.taltalix.oai;

/**
 * Signals any number of errors encountered during an OAI request.
 * 
 */
public class OaiException extends RuntimeException {
    public OaiException(String message) {
        super(message);
    }

    public OaiException(String message, Throwable cause) {
        super(message, cause);
    }
}
