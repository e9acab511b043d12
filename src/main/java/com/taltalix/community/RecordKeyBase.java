package com.taltalix.community;

/**
 * Basic implementation of RecordKey methods.
 */

public class RecordKeyBase implements RecordKey {
    /**
     * No equals or hashCode is defined, so two keys with the same type and number are still
     * distinct to collections.
     */
    protected char recordType;

    protected int recordNumber;

    /**
     * No-arg constructor.
     */
    protected RecordKeyBase() {
    }

    /**
     * Create a new <code>RecordKey</code> instance.
     * 
     * @param recordType Record type.
     * @param recordNumber Record number.
     */
    protected RecordKeyBase(final char recordType,
                            final int recordNumber) {

        this.recordType = recordType;

        this.recordNumber = recordNumber;
    }

    @Override
    public char getRecordType() {
        return recordType;
    }

    @Override
    public int getRecordNumber() {
        return recordNumber;
    }
}
