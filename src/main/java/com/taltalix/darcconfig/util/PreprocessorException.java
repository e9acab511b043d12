/*
 * Unchecked exception the expanders throw, carrying a message and the underlying parse or
 * transform failure.
 */
package com.taltalix.darcconfig.util;

public class PreprocessorException extends RuntimeException {
    public PreprocessorException() {
        
    }

    public PreprocessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
