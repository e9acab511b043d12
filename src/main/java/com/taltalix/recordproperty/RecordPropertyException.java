/*
 * Unchecked exception for record property failures, so callers need not declare or catch it.
 */
package com.taltalix.recordproperty;

public class RecordPropertyException
    extends RuntimeException
{
    public RecordPropertyException(String in_sMessage) {
        super(in_sMessage);
    }

    /**
     * Keeps the underlying failure, which getCause and the stack trace then report.
     */
    public RecordPropertyException(String in_sMessage, 
                                   Throwable in_tCause) 
    {
        super(in_sMessage, in_tCause);
    }
    
}
