package com.taltalix.bool;

import com.taltalix.record2.RecordKey;

/**
 * Status of a batch run. The implementation fills last key and batch size for progress, and the
 * message for errors.
 */
public interface BoolStatus
{
    /* Status of complete */
    public static final char CODE_COMPLETE = 'c';
    /* Status still in progress */
    public static final char CODE_PROGRESS = 'p';
    /* Some error was encountered */
    public static final char CODE_ERROR    = 'e';
    
    public Long getId();
    
    /**
     * One of the CODE_ constants above.
     */
    public char getStatusCode();
    
    public RecordKey getLastKey();
    
    /**
     * Returns a message to be displayed to the end user by the client
     */
    public String getMessage();
    
    public int getBatchSize();
}
