package com.taltalix.record;

/**
 * Subclass of WorkRec that implements support for ILL records
 */
public class ILLRecord extends WorkRec {

    /**
     * Adds nothing beyond the WorkRec constructor.
     */
    public ILLRecord(Object creator, RecordID recid) {
        super(creator, recid);
    }
}
