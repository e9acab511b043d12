/*
 * Contract for program services: an enabled flag, location conflict lookup by start and duration,
 * and a per-record exact-result flag. It also covers reading and writing session attendance,
 * calendar event search, paged listing and bulk upload of attendance, and days until a record's
 * next session.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ProgramManager
{
    public static final String total = "total";
    public static final String patron = "patron";

    public boolean isEnabled();
    
    public List<String> getConflictingSections( String locationCode, String startDate, int durationMins );

    public boolean isRightResultExact( RecordKey recordKey );

    public void setRightResultExact( RecordKey recordKey, boolean isRightResultExact );

    public Set<SessionAttendance> getSessionAttendance( SessionKey sessionKey );
    
    /**
     * Takes a set of registration keys but a single attended flag for all of them.
     */
    public void setSessionAttendance( SessionKey sessionKey, Set<RegistrationKey> regKey, boolean attended );
    
    public void setSessionAttendanceCount( SessionKey sessionKey, int totalAttended );
    
    public void setAttendanceTrackingMode( SessionKey s, String newMode );
    
    public List<CalendarEvent> findCalendarEvents( CalendarSearchCriteria searchCriteria);
    
    public Collection<SessionAttendance> findAllSessionAttendances( int startIndex, int pageSize );
    
    public String uploadSessionAttendances( Collection<SessionAttendance> attendances );

    public int getDaysTillNextSession( RecordKey recordKey );
}
