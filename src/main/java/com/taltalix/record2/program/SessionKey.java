package com.taltalix.record2.program;

import com.taltalix.record2.RecordKey;

import java.sql.Timestamp;

/**
 * Identifies a session of a section by its start time.
 */
public interface SessionKey
{
    public RecordKey getSectionRecordKey();
    
    /**
     *
     * @return The session start time.
     */
    public Timestamp getSessionStartTime();

    /**
     * The same start time as a string, alongside the Timestamp form.
     */
    public String getSessionStartTimeStr();
}
