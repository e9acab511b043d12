package com.taltalix.record2.program.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.SectionRegistrationSeat;

import java.util.Collection;

/**
 * Dao for SectionRegistrationSeatImpl objects
 */
public interface SectionRegistrationSeatDao 
{
    /**
     * Gets all SectionRegistrationSeat records from a list of section record keys
     * 
     * @param sectionRecordKeys A list of section record keys
     * @param active Filter flag for the registrations
     * @return The matching records
     */
    Collection<SectionRegistrationSeat> getAllSectionRegistrationSeatForRecordKeys(
            Collection<RecordKey> sectionRecordKeys,
            boolean active);
}
