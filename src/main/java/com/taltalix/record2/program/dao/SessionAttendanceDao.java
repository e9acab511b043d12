package com.taltalix.record2.program.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.SessionAttendance;

import java.util.Collection;
import java.util.List;

/**
 * Data access for attendance rows keyed by Long id; a session can hold per-patron rows for
 * registered or walk-in patrons, and one grand-total row.
 */
public interface SessionAttendanceDao extends GenericDao<SessionAttendance, Long>
{

    public abstract List<SessionAttendance> findByPatron(
            PatronRecord patron);

    public abstract List<SessionAttendance> findBySectionRecordSession(
            final SectionRecordSession sectionRecordSession);

    /**
     * Returns the SessionAttendance for an existing Registration Seat.
     */
    public abstract SessionAttendance findRegisteredPatronAttendance(
            final SectionRecordSession session,
            final SectionRegistrationSeat regSeat);


    /**
     * Returns the SessionAttendance for a walk in patron, track non registered, attendance
     */
    public abstract SessionAttendance findWalkInPatronAttendance(
            final SectionRecordSession session,
            final PatronRecord patron);

    /**
     * Returns the total attendance cache record
     */
    public abstract SessionAttendance findGrandTotalAttendance(
            SectionRecordSession session);

    /**
     * Takes the concrete session class rather than the SectionRecordSession interface.
     */
    public abstract void deletePatronAttendances(
            SectionRecordSessionImpl session);

    /**
     * Takes the concrete session class, like deletePatronAttendances.
     */
    public abstract void deleteTotalAttendance(
            SectionRecordSessionImpl session);

    /**
     * find all attendance from the specified start index for a number
     * of maxResults.
     *
     * @param startIndex Index from where to start.
     * @param maxResults Max number of records to return.
     * @return Collection of SessionAttendance
     */
    public abstract Collection<SessionAttendance> findAllAttendances(int startIndex, int maxResults);

    /**
     * Returns the attendance for the session that is not associated with a patron registration
     */
    public abstract SessionAttendance findBySessionWithoutPatronRegistration(
            SectionRecordSession session);
}
