/*
 * Read-only per-record index data: a record key, an exact-match flag and info strings.
 */
package com.taltalix.awsindex;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

public interface AwsDocInfo {

    public RecordKey getRecordKey();
    
    public boolean isRightResultExact();
    
    public Collection<String> getInfoStrings();
    
}
