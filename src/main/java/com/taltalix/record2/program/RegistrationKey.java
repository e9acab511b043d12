package com.taltalix.record2.program;

import com.taltalix.record2.RecordKey;

import java.sql.Timestamp;

/**
 * The composite key of Section Record, Patron Record, and date of registration.
 */
public interface RegistrationKey
{
    public RecordKey getSectionRecordKey();

    public RecordKey getPatronRecordKey();

    /**
     * The registration date comes both as a GMT Timestamp and as a string.
     */
    public Timestamp getRegistrationDateGmt();
    public String getRegistrationDateStr();
}
