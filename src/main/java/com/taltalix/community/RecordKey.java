package com.taltalix.community;

/**
 * A record is identified by its type character together with its number.
 */
public interface RecordKey {
    /**
     * Returns the record type.
     * 
     * @return Record type.
     */
    char getRecordType();

    /**
     * Returns the record number.
     * 
     * @return Record number.
     */
    int getRecordNumber();

    /*
     * Note: Any future additions to the above list should use getter style names.
     */
}
