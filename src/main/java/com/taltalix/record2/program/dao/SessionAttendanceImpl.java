package com.taltalix.record2.program.dao;

import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.RegistrationKey;
import com.taltalix.record2.program.RegistrationKeyBase;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.SessionKey;
import com.taltalix.record2.program.SessionKeyBase;

import java.sql.Timestamp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One attendance row: a single patron at a session counting 1, a session total with no patron, or
 * an invalid placeholder that is not persisted.
 */
public class SessionAttendanceImpl implements SessionAttendance
{
    private long id;

    private SectionRegistrationSeat regSeat;

    private SectionRecordSession session;

    private PatronRecord patron;

    private RecordKey sectionKey;

    /**
     * -1 means the count is disregarded; getRegistrationKey returns null for it.
     */
    private int totalAttended = -1;

    private SessionKey sessionKey;

    private RegistrationKeyBase regKey;

    private boolean isPersistable = true;

    protected SessionAttendanceImpl() {
    }

    /**
     * Creates a new instance of SessionAttendance representing an attendance event
     *
     * @param session The section session that the patron is attending
     * @param patron The patron that attended the session
     * @param regSeat The registration seat that was attended
     */
    protected static SessionAttendanceImpl newPatronAttendance(final SectionRecordSession session,
                                           final PatronRecord patron,
                                           final SectionRegistrationSeat regSeat)
    {
       SessionAttendanceImpl s = new SessionAttendanceImpl();
       s.setSectionSession(session);
       s.setPatron(patron);
       s.setRegSeat(regSeat);
       // Each patron attendance counts as one attendee.
       s.totalAttended = 1;
       return s;
    }

    /**
     * Create a new instance of a Session Attendance representing the total attendance
     * for the section record session
     *
     * @param session session for which this is attendance is being recorded
     * @param totalAttended total number of attended the session
     */
    protected static SessionAttendanceImpl newTotalAttendance(final SectionRecordSession session,
                                          final int totalAttended)
    {
        SessionAttendanceImpl s = new SessionAttendanceImpl();
        // No patron is set, so getRegistrationKey returns null for a total row.
        s.setSectionSession(session);
        s.totalAttended = totalAttended;
        return s;
    }

    /**
     * Creates a new instance of SessionAttendance representing an invalid event
     * This instance is not persistable.
     *
     * @param sessionKey the key of session attendance that is being represented
     */
    protected static SessionAttendanceImpl newInvalidAttendance(final SessionKey sessionKey)
    {
        SessionAttendanceImpl s = new SessionAttendanceImpl();
        // Only the key is set and session stays null, so getSessionKey returns this key directly.
        s.sessionKey = sessionKey;
        s.totalAttended = -1;
        s.isPersistable = false;
        return s;
    }

    public PatronRecord getPatron() {
        return patron;
    }

    protected void setPatron(final PatronRecord patron) {
        this.patron = patron;
    }

    public SectionRecordSession getSectionSession() {
        return session;
    }

    protected void setSectionSession(final SectionRecordSession session) {
        this.session = session;
        // Requires a session with a parent; a null session or parent throws NullPointerException.
        this.sectionKey = new RecordKey(session.getParent().getRecordId());
    }

    public SectionRegistrationSeat getRegSeat()
    {
        return regSeat;
    }

    protected void setRegSeat(final SectionRegistrationSeat regSeat)
    {
        this.regSeat = regSeat;
    }

    /**
     * Returns the registration key of this attendance.
     * @return RegistrationKey
     */
    @Override
    public RegistrationKey getRegistrationKey()
    {
        // The -1 check runs first, so an invalid placeholder (also -1) returns null here, not its
        // regKey.
        if(this.totalAttended == -1)
            return null;

        if(!isPersistable)
            return regKey;
        
        // Total rows carry no patron and have no registration key.
        if(this.patron == null)
            return null;

        // Walk-in patrons have no seat, so their key has no registration date or date string.
        if(this.regSeat != null)
            return regSeat.getRegistrationKey();
        else
        {
            RegistrationKeyBase k = new RegistrationKeyBase(
                new RecordKey(this.session.getParent().getRecordId()),
                new RecordKey(patron.getRecordId()),
                null, null);
            return k;
        }
    }

    /**
     * Returns true if this object can be persisted in the database.
     * @return persistable flag
     */
    protected boolean isPersistable()
    {
        // The flag alone decides; invalid placeholders clear it.
        return isPersistable;
    }

    /**
     * Returns the key associated with the session.
     * @return SessionKey
     */
    @Override
    public SessionKey getSessionKey()
    {
        if(!isPersistable)
            return this.sessionKey;

        // The section key is taken from the session's parent if not yet set; both keys are cached
        // after the first call.
        if(this.sectionKey == null)
            this.sectionKey = new RecordKey(this.session.getParent().getRecordId());
        // Requires a session start date; the key copies its milliseconds and its string form.
        if(this.sessionKey == null)
            sessionKey = new SessionKeyBase(this.sectionKey,
                new Timestamp(session.getStartDate().getTime()),
                session.getStartDateStr());
        return sessionKey;
    }

    /**
     * Used to disregard the total attendance
     * @return -1 if the total attendance is to be disregarded
     */
    @Override
    public int getTotalAttended()
    {
        // A new patron row gives 1; the no-argument constructor and invalid rows give -1.
        return this.totalAttended;
    }

    public void setTotalAttended(int totalAttended)
    {
        this.totalAttended = totalAttended;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SessionAttendanceImpl) {
            SessionAttendanceImpl other = (SessionAttendanceImpl) obj;
            // A row without a seat (a total or a walk-in) is equal only to itself.
            if(this.regSeat == null || other.regSeat == null) {
                return false;
            }
            return new EqualsBuilder().
                append(patron, other.patron).
                append(session, other.session).
                append(regSeat, other.regSeat).
                isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null seat adds a fixed contribution, so equal rows still share a hash.
        return new HashCodeBuilder(101, 37).
            append(patron).
            append(session).
            append(regSeat).
            toHashCode();
    }
    
    public String toString() {
        return new ToStringBuilder(this)
            .append(this.totalAttended)
            .toString();
            
    }

}
