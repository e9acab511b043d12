/*
 * Unchecked exception for failed record token or range validation; each constructor passes its
 * message and cause to RuntimeException.
 */
package com.taltalix.recordhash;

public class RecordHashValidationException extends RuntimeException {
    public RecordHashValidationException() {
    }

    public RecordHashValidationException(String message) {
        super(message);
    }

    public RecordHashValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RecordHashValidationException(Throwable cause) {
        super(cause);
    }
}
