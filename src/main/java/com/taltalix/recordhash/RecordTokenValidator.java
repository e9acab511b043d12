package com.taltalix.recordhash;

import com.taltalix.record2.RecordToken;

/** 
 * Implement this interface to provide a plugin that will allow for 
 * additional validation of a RecordToken. 
 */
public interface RecordTokenValidator {

    /** 
     * The implementer should throw a RecordHashValidationException
     * if validation cannot take place.
     */
    public void validate(RecordToken recordToken);
    
    
}
