package com.taltalix.common.connect;

/**
 * Thrown when a connection to the server can't be opened, or a request
 * can't be written to it or its response read back.
 */
public class CommException extends RuntimeException {

    public CommException(String message) {
        super(message);
    }

    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
