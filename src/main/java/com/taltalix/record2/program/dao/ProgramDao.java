package com.taltalix.record2.program.dao;

import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;

import java.util.Date;
import java.util.List;

/**
 * DAO for Program Manager
 */
public interface ProgramDao
{
    /**
     * Find sections conflicting with program/session
     * 
     * @param locationCode The location code
     * @param startDate The starting session time
     * @param durationMins The duration of the session in minutes
     * @return All section keys conflicting with the start date and duration
     */
    List<String> findConflictingSections(String locationCode, Date startDate, int durationMins);
    
    /**
     * Finds a session by key
     * 
     * @param section The section parent for this session
     * @param time The starting time for this session
     * @return The session if found
     */
    SectionRecordSession findSessionByKey(SectionRecord section, Date time);
    
    /**
     * Finds a session by key
     * 
     * @param section The section parent for this session
     * @param time The starting time for this session in format yyyyMMddHHmmss
     * @return The session if found
     */
    SectionRecordSession findSessionByKey(SectionRecord section, String time);
    
    /**
     * Finds a session by key
     * 
     * @param section The section id parent for this session
     * @param time The starting time for this session
     * @return The session if found
     */
    SectionRecordSession findSessionByKey(RecordId section, Date time);
    
    /**
     * Finds a session by key
     * 
     * @param section The section id parent for this session
     * @param time The starting time for this session in format yyyyMMddHHmmss
     * @return The session if found
     */
    SectionRecordSession findSessionByKey(RecordId section, String time);

    /**
     * Finds a session registration by key
     * 
     * @param section The section parent for this registration
     * @param patron The patron for this registration
     * @param startTime The session start time for this registration
     */
    SectionRegistrationSeat findRegSeatByKey(SectionRecord section, PatronRecord patron, Date startTime);

    /**
     * Finds a session registration by key
     * 
     * @param section The section parent for this registration
     * @param patron The patron for this registration
     * @param startTimeStr The session start time for this registration in yyyyMMddHHmmss format
     */    
    SectionRegistrationSeat findRegSeatByKey(SectionRecord section, PatronRecord patron, String startTimeStr);
    
    /**
     * Get the number of days till the next session from today's date.
     */
    int getDaysTillNextSession(RecordKey recordKey);   
}
