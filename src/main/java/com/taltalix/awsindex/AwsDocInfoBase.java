/*
 * Holds an AwsDocInfo whose three values are fixed by the constructor and returned as given by
 * each getter.
 */
package com.taltalix.awsindex;

import com.taltalix.record2.RecordKey;

import java.util.Collection;

public class AwsDocInfoBase implements AwsDocInfo {

    private RecordKey recordKey;
    private boolean rightResultExact;
    private Collection<String> infoStrings;
    
    public AwsDocInfoBase(RecordKey recordKey, boolean rightResultExact, Collection<String> infoStrings) {
        this.recordKey = recordKey;
        this.rightResultExact = rightResultExact;
        // The collection is kept by reference, so later changes by the caller show through
        // getInfoStrings, and a null is stored as is.
        this.infoStrings = infoStrings;
    }
    
    @Override
    public RecordKey getRecordKey() {
        return recordKey;
    }

    @Override
    public boolean isRightResultExact() {
        return rightResultExact;
    }

    @Override
    public Collection<String> getInfoStrings() {
        return infoStrings;
    }


}
