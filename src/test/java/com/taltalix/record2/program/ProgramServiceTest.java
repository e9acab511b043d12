package com.taltalix.record2.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.client.ClientProgramManager;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

/**
 * The section's Sessions tab (attendance) reads and marks a session's attendance through the
 * client's program manager; the data service keeps it in its database.
 */
public class ProgramServiceTest
{
    @Test
    public void attendanceIsKeptInTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientProgramManager programs = new ClientProgramManager();
            programs.setDefaultUri(dataService.url);
            RecordKey section = new RecordKey("s1000060");
            SessionKey session = new SessionKeyBase(section, Timestamp.valueOf("2027-01-15 10:00:00"), "20270115100000");

            // no attendance yet: one placeholder that counts nothing
            Set<SessionAttendance> none = programs.getSessionAttendance(session);
            assertEquals(1, none.size());
            assertNull(none.iterator().next().getRegistrationKey());

            // the registered patron attended
            RegistrationKey seat = new RegistrationKeyBase(section, new RecordKey("p1000010"),
                Timestamp.valueOf("2026-12-01 10:00:00"), "20261201100000");
            programs.setSessionAttendance(session, Collections.singleton(seat), true);
            SessionAttendance attended = programs.getSessionAttendance(session).iterator().next();
            assertEquals(new RecordKey("p1000010"), attended.getRegistrationKey().getPatronRecordKey());
            assertEquals(1, attended.getTotalAttended());

            // counting by total instead drops the patrons' attendance
            programs.setAttendanceTrackingMode(session, "total");
            programs.setSessionAttendanceCount(session, 12);
            assertEquals(12, programs.getSessionAttendance(session).iterator().next().getTotalAttended());

            // a session the section does not have
            try
            {
                programs.getSessionAttendance(new SessionKeyBase(section, null, "20270101100000"));
                fail("an unknown session has no attendance");
            }
            catch (RuntimeException e)
            {
                // the service's refusal comes back as the client's error
            }
        }
    }

    @Test
    public void walkInAttendanceIsKeptOnce() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientProgramManager programs = new ClientProgramManager();
            programs.setDefaultUri(dataService.url);
            RecordKey section = new RecordKey("s1000060");
            SessionKey session = new SessionKeyBase(section, Timestamp.valueOf("2027-01-15 10:00:00"), "20270115100000");

            // a walk-in (no registration date) marked as attended twice
            RegistrationKey walkIn = new RegistrationKeyBase(section, new RecordKey("p1000010"), null, null);
            programs.setSessionAttendance(session, Collections.singleton(walkIn), true);
            programs.setSessionAttendance(session, Collections.singleton(walkIn), true);
            assertEquals(1, programs.getSessionAttendance(session).size());
        }
    }
}
