/*
 * Implements the program manager on top of several DAOs that are injected through setters, so each
 * DAO must be set before any method that uses it is called. Attendance updates follow one path: a
 * session key is resolved to a stored session by findSession, patrons are batch-loaded and missing
 * ones are created, a registration seat is found from the registration date string, and then an
 * attendance row is added, removed or updated. A calendar search collects matching sessions and
 * fills in the program type and location text in the requested language, falling back to a default
 * language. The class also holds one shared toString style that the program package classes use to
 * format their output.
 */
package com.taltalix.record2.program.dao;

import com.taltalix.branch.Location;
import com.taltalix.branch.dao.LocationDao;
import com.taltalix.codedproperty.dao.GtypePropertyImpl;
import com.taltalix.codedproperty.dao.hibernate.GtypePropertyDaoHibernate;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.RecordIdDao;
import com.taltalix.record2.program.CalendarEvent;
import com.taltalix.record2.program.CalendarEventImpl;
import com.taltalix.record2.program.CalendarSearchCriteria;
import com.taltalix.record2.program.ProgramManager;
import com.taltalix.record2.program.RegistrationKey;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.SessionKey;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;
import com.taltalix.util.DateUtil;
import com.taltalix.util.Lists;
import com.taltalix.util.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.log4j.Logger;

/**
 * Persistent program manager
 */
public class PersistentProgramManager implements ProgramManager
{
    /**
     * Code passed to the language DAO to get the fallback language, used when the requested
     * language has no localized name or description.
     */
    private static final String DEFAULT_LANG = "eng";

    /**
     * Used for conflict checks, session and registration seat lookups by key, and the
     * days-till-next-session count.
     */
    private ProgramDao m_dao;

    private RecordDao recordDao;

    /**
     * Maps patron record numbers to the record ids that actually exist, for batch loading in
     * loadPatrons.
     */
    private RecordIdDao idDao;

    private SessionAttendanceDao attendanceDao;
    
    private SessionDao sessionDao;
    
    private LocationDao locationDao;
    
    private LanguageDao languageDao;
    
    private GtypePropertyDaoHibernate gtypePropertyDao;

    private Logger logger = Logger.getLogger(PersistentProgramManager.class);

    /**
     * Sets the program dao.
     * 
     * @param dao The program dao to set.
     */
    public void setProgramDao(ProgramDao dao)
    {
        m_dao = dao;
    }

    /**
     * Sets the record id dao.
     * 
     * @param dao The record id dao to set.
     */
    public void setRecordIdDao(RecordIdDao dao)
    {
        idDao = dao;
    }

    /**
     * Sets the session attendance dao.
     * 
     * @param dao The session attendance dao to set.
     */
    public void setSessionAttendanceDao(SessionAttendanceDao dao)
    {
        attendanceDao = dao;
    }

    /**
     * Sets the record dao.
     * 
     * @param dao The record dao to set.
     */
    public void setRecordDao(RecordDao dao)
    {
        recordDao = dao;
    }

    /**
     * Sets the session dao.
     * 
     * @param sessionDao The session dao to set.
     */
    public void setSessionDao(SessionDao sessionDao)
    {
        this.sessionDao = sessionDao;
    }

    /**
     * Sets the location dao.
     * 
     * @param locationDao The location dao to set.
     */
    public void setLocationDao(LocationDao locationDao)
    {
        this.locationDao = locationDao;
    }

    /**
     * Sets the language dao.
     * 
     * @param languageDao The language dao to set.
     */
    public void setLanguageDao(LanguageDao languageDao)
    {
        this.languageDao = languageDao;
    }

    /**
     * Sets the gtype property dao.
     * 
     * @param gtypePropertyDao The gtype property dao to set.
     */
    public void setGtypePropertyDao(GtypePropertyDaoHibernate gtypePropertyDao)
    {
        this.gtypePropertyDao = gtypePropertyDao;
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#isEnabled()
     */
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#getConflictingSections(String, String, int)
     */
    public List<String> getConflictingSections(String locationCode, String startDate, int durationMins)
    {
        // The start date must be a 14-digit yyyyMMddHHmmss string. If parsing fails, only a debug
        // message is logged and the method returns null instead of an empty list, so callers must
        // handle null.
        try
        {
            List<String> conflicts = m_dao.findConflictingSections(locationCode,
                DateUtil.getDateFormat("yyyyMMddHHmmss", true).parse(startDate), durationMins);
            return conflicts;
        }
        catch (ParseException exc)
        {
            logger.debug("Unable to parse date " + startDate);
        }
        return null;
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#isRightResultExact(com.taltalix.record2.RecordKey)
     */
    public boolean isRightResultExact(RecordKey recordKey)
    {
        ProgramRecord program = _getProgram(recordKey);
        // A missing program reads as not exact rather than raising an error.
        if (program == null)
        {
            return false;
        }
        return program.isRightResultExact();
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#setRightResultExact(com.taltalix.record2.RecordKey, boolean)
     */
    public void setRightResultExact(RecordKey recordKey, boolean isRightResultExact)
    {
        ProgramRecord program = _getProgram(recordKey);
        // A missing program makes the setter a silent no-op.
        if (program == null)
        {
            return;
        }
        program.setRightResultExact(isRightResultExact);
        // The record is saved right away, so each call writes through to the store.
        recordDao.persistRecord(program);
    }

    /**
     * Builds a PROGRAM id from the key's number and campus code, whatever record type the key
     * carries. The cast throws ClassCastException if the id resolves to some other kind of record.
     */
    private ProgramRecord _getProgram(RecordKey recordKey)
    {
        RecordId recordId = new RecordId(RecordType.PROGRAM, recordKey.getRecordNumber(), recordKey.getCampusCode());
        Record record = recordDao.findById(recordId);
        if (record == null)
        {
            return null;
        }
        return (ProgramRecord)record;
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#getSessionAttendance(com.taltalix.record2.program.SessionKey)
     */
    public Set<SessionAttendance> getSessionAttendance(SessionKey sessionKey)
    {
        // findSession throws IllegalArgumentException when the key is incomplete or no session
        // matches, so this method never sees a null session.
        SectionRecordSession session = findSession(sessionKey);
        List<SessionAttendance> list = attendanceDao.findBySectionRecordSession(session);
        logger.info("Found attendances of size " + list.size() + " for " + sessionKey);
        // An empty result is replaced by a single invalid placeholder attendance, so callers
        // always get a set with at least one element.
        if (list.size() == 0)
        {
            SessionAttendance attendance = SessionAttendanceImpl.newInvalidAttendance(sessionKey);
            return Collections.singleton(attendance);
        }
        // LinkedHashSet keeps the DAO's order and drops elements that compare equal.
        return new LinkedHashSet<SessionAttendance>(list);
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#setSessionAttendance(com.taltalix.record2.program.SessionKey,
     * Set, boolean)
     */
    public void setSessionAttendance(SessionKey sessionKey, Set<RegistrationKey> registrationKeys, boolean attended)
    {
        Validate.notNull(registrationKeys, "registration keys cannot be null");
        SectionRecordSession session = findSession(sessionKey);
        logger.info("Setting attendances " + attended + " for " + sessionKey + " and registrations of size "
            + registrationKeys.size());

        // Existing patrons are loaded once before the loop. Patrons created inside the loop are
        // added to this map, so a second key for the same patron reuses the new record instead of
        // creating it again.
        Map<RecordId, PatronRecord> patronMap = loadPatrons(registrationKeys);
        RecordId sectionId = sessionKey.getSectionRecordKey().asId();
        SectionRecord section = (SectionRecord)recordDao.findById(sectionId);

        for (RegistrationKey r : registrationKeys)
        {
            RecordId patronId = r.getPatronRecordKey().asId();
            // A registration key may leave out its section, but if it names one, that section must
            // be the session's section.
            Validate.isTrue(r.getSectionRecordKey() == null || sectionId.equals(r.getSectionRecordKey().asId()),
                "registration " + r + " does not match section " + sectionId);
            Validate.notNull(patronId, "null patron id in registration key:" + r);

            String regDateStr = r.getRegistrationDateStr();

            PatronRecord patron = patronMap.get(patronId);
            // The section is checked inside the loop, so an empty key set returns without error
            // even when the section record is missing.
            Validate.notNull(section, "could not find section record for " + sectionId);
            if (patron == null)
            { // must be a patron id but patron does not exist in our system
                logger.info("Creating a new record:" + patronId);
                // The patron id points to a record that is not stored yet, so a patron record is
                // created, persisted and cached for later keys.
                patron = (PatronRecord)recordDao.createRecord(patronId);
                if (patron == null)
                {
                    throw new RuntimeException("could not create patron record for " + patronId);
                }
                recordDao.persistRecord(patron);
                patronMap.put(patronId, patron);
            }
            // A null registration date means a walk-in with no seat. A non-null date must match a
            // seat, or an IllegalArgumentException is thrown.
            SectionRegistrationSeat regSeat = regDateStr == null ? null : m_dao.findRegSeatByKey(section, patron,
                regDateStr);
            if (regDateStr != null && regSeat == null)
            {
                throw new IllegalArgumentException("could not find registration for:"
                    + Lists.newLinkedList(new Object[] { section, patron, regDateStr }));
            }
            // Adding is idempotent and deleting an absent attendance does nothing, so repeating a
            // call with the same keys changes nothing further.
            if (attended)
            {
                addSessionAttendance(session, patron, regSeat);
            }
            else
            {
                deleteSessionAttendance(session, patron, regSeat);
            }
        }
    }

    /**
     * Persists a new row only when findPatronAttendance finds none, which keeps one attendance per
     * walk-in patron or per seat.
     */
    private void addSessionAttendance(SectionRecordSession session, PatronRecord patron, SectionRegistrationSeat regSeat)
    {
        SessionAttendance attendance = findPatronAttendance(session, patron, regSeat);
        if (attendance == null)
        {
            attendance = SessionAttendanceImpl.newPatronAttendance(session, patron, regSeat);
            attendanceDao.persist(attendance);
        }
    }

    /**
     * Looks up with the same rules as addSessionAttendance and deletes only when a match exists.
     */
    private void deleteSessionAttendance(SectionRecordSession session, PatronRecord patron,
        SectionRegistrationSeat regSeat)
    {
        SessionAttendanceImpl attendance = findPatronAttendance(session, patron, regSeat);
        if (attendance != null)
        {
            attendanceDao.delete(attendance);
        }
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#setSessionAttendanceCount(com.taltalix.record2.program.SessionKey, int)
     */
    public void setSessionAttendanceCount(SessionKey sessionKey, int totalAttended)
    {
        // A total of -1 means clear the total, and any value below -1 is rejected. The four cases
        // are: existing row with -1 is deleted, existing row with n ≥ 0 is updated to n, no row
        // with -1 does nothing, and no row with n ≥ 0 is created, so a total of 0 stores a row
        // holding zero.
        Validate.isTrue(totalAttended >= -1, "invalid total attended:" + totalAttended);
        SectionRecordSession session = findSession(sessionKey);
        logger.info("Setting " + totalAttended + " attendances for " + sessionKey);
        // The cast assumes the DAO returns the implementation class, which is what provides
        // setTotalAttended.
        SessionAttendanceImpl attendance = (SessionAttendanceImpl)attendanceDao.findGrandTotalAttendance(session);
        if (attendance != null)
        {
            if (totalAttended == -1)
            { // delete the record if totalAttended is now -1
                attendanceDao.delete(attendance);
                return;
            }
            attendance.setTotalAttended(totalAttended);
            attendanceDao.persist(attendance);
        }
        else
        {
            if (totalAttended >= 0)
            {
                attendance = SessionAttendanceImpl.newTotalAttendance(session, totalAttended); 
                attendanceDao.persist(attendance);
            }
        }
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#setAttendanceTrackingMode(SessionKey, String)
     */
    public void setAttendanceTrackingMode(SessionKey sessionKey, String newMode)
    {
        // Mode strings are matched exactly and case-sensitively. Switching to total mode removes
        // the per-patron rows, and switching to patron mode removes the total row, so the two
        // kinds do not coexist after a switch.
        if ("total".equals(newMode))
        {
            SectionRecordSessionImpl session = findSession(sessionKey);
            attendanceDao.deletePatronAttendances(session);
        }
        else if ("patron".equals(newMode))
        {
            SectionRecordSessionImpl session = findSession(sessionKey);
            attendanceDao.deleteTotalAttendance(session);
        }
        else
        {
            // For a null or unknown mode the session key is never resolved, so even an invalid key
            // passes without error.
            logger.error("Unrecognized mode:" + newMode);
            // ignore request
        }
    }

    /**
     * Only record numbers are collected, and the campus codes of the keys are not used. Patrons
     * the id DAO does not know are left out of the map, and setSessionAttendance creates those.
     */
    private Map<RecordId, PatronRecord> loadPatrons(Set<RegistrationKey> registrationKeys)
    {
        List<Integer> patronIdList = Lists.newArrayListWithCapacity(registrationKeys.size());
        for (RegistrationKey rKey : registrationKeys)
        {
            patronIdList.add(rKey.getPatronRecordKey().getRecordNumber());
        }
        List<RecordId> persistentPatronIdList = idDao.findByRecNums(RecordType.PATRON, patronIdList);
        Map<RecordId, PatronRecord> patronMap = Maps.newHashMap();
        for (Record r : recordDao.findByIds(persistentPatronIdList))
        {
            // Keyed by the stored record id, which must equal the asId() of the registration's
            // patron key for the lookup in setSessionAttendance to hit.
            patronMap.put(r.getRecordId(), (PatronRecord)r);
        }
        return patronMap;
    }

    private SectionRecordSessionImpl findSession(SessionKey sessionKey)
    {
        // Every missing part of the key, and a session that cannot be found, ends in
        // IllegalArgumentException from Validate rather than a null return.
        Validate.notNull(sessionKey, "sessionKey cannot be null");
        RecordKey sectionKey = sessionKey.getSectionRecordKey();
        String startTimeStr = sessionKey.getSessionStartTimeStr();
        Validate.notNull(sectionKey, "sectionKey cannot be null");
        Validate.notNull(startTimeStr, "timestamp cannot be null");
        SectionRecordSession session = m_dao.findSessionByKey(sectionKey.asId(), startTimeStr);
        Validate.notNull(session, "cannot find session for " + sessionKey);
        // Assumes the program DAO returns the implementation class, which attendanceDao's
        // delete-by-session methods and callers here rely on.
        return (SectionRecordSessionImpl)session;
    }

    private SessionAttendanceImpl findPatronAttendance(SectionRecordSession session, PatronRecord patron,
        SectionRegistrationSeat regSeat)
    {
        // Without a seat the attendance is matched as a walk-in by patron. With a seat it is
        // matched by the seat alone, and the patron argument is not used.
        return (SessionAttendanceImpl)(regSeat == null ? attendanceDao.findWalkInPatronAttendance(session, patron)
            : attendanceDao.findRegisteredPatronAttendance(session, regSeat));
    }

    /**
     * Common code for toString formatting
     */
    private final static StandardToStringStyle toStringStyle = new ProgramToStringStyle();

    /**
     * Keep identity hash codes out of toString output so it stays consistent between runs.
     */
    static
    {
        toStringStyle.setUseIdentityHashCode(false);
    }

    /**
     * Custom style for program records
     */
    private static class ProgramToStringStyle extends StandardToStringStyle
    {
        /**
         * StandardToStringStyle is serializable, so the subclass fixes its own serial version.
         */
        final static long serialVersionUID = 5112305812140984297L;

        @Override
        protected void appendDetail(StringBuffer buffer, String fieldName, Object value)
        {
            // Date values are printed as 14-digit yyyyMMddHHmmss text instead of the default Date
            // form, and all other values are appended through their own string form.
            if (value instanceof Date)
            {
                value = DateUtil.format("yyyyMMddHHmmss", (Date)value);
            }
            buffer.append(value);
        }
    }

    /**
     * Return the toString style used to construct most toString methods for the program package methods
     * 
     * @return a toString style
     */
    public static StandardToStringStyle getToStringStyle()
    {
        // One shared instance. SectionRecordSessionImpl.toString passes it to ToStringBuilder, so
        // changing it here changes the output of those classes as well.
        return toStringStyle;
    }
    
    /**
     * Gets the calendar events by using search criteria
     * 
     * @param searchCriteria The search criteria
     * @return The List of calendar events
     */
    public List<CalendarEvent> findCalendarEvents(final CalendarSearchCriteria searchCriteria)
    {   
        List<Long> recordIds = new ArrayList<Long>();
        List<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
        
        // Restrict to the record ids matching the scope and date of the search criteria
        if (searchCriteria.getScope() >= 0)
        {
            recordIds = sessionDao.findRecordIdsByScopeAndDate(searchCriteria);
            if (recordIds.isEmpty())
            {
                return calendarEvents;
            }
        }
        List<SectionRecordSession> sessions = sessionDao.findCalendarEvents(searchCriteria, recordIds);
        // Both languages are looked up once per search, not once per session.
        IIILanguage language = languageDao.findByCode(searchCriteria.getLang());
        IIILanguage defLang = languageDao.findByCode(DEFAULT_LANG);
        
        for (SectionRecordSession session : sessions)
        {
            // Assumes every session has a parent section. The program may be null, which
            // getProgramTypeDesc handles.
            SectionRecord section = session.getParent();
            ProgramRecord program = section.getParent();
            
            // Gets the program type description
            String programTypeDesc = getProgramTypeDesc(program, language, defLang);
            
            // Gets the section location description
            String locationDesc = getLocationDesc(section, language, defLang);
            
            CalendarEvent calendarEvent = new CalendarEventImpl(program, section, session, programTypeDesc, locationDesc);
            calendarEvents.add(calendarEvent);
        }
        
        return calendarEvents;
    }
    
    /**
     * Gets the location description
     * 
     * @param section The section record
     * @param language The patron language
     * @param defLang The default patron language, in case the search criteria's language does not match
     * any of the localized names for a location record.
     * @return The location description
     */
    private String getLocationDesc(SectionRecord section, IIILanguage language, IIILanguage defLang)
    {
        // With no location found the result is an empty string. Otherwise the name in the
        // requested language is tried first and then the default language, and that fallback can
        // still be null.
        String locationCode = section.getLocationCode();
        Location location = locationDao.findByCode(locationCode);
        if (location != null)
        {
            String locationName = location.getName(language);
            return locationName != null ? locationName : location.getName(defLang);
        }
        return "";
    }
    
    /**
     * Gets the program type description from its code
     * 
     * @param program The program record
     * @param language The patron language
     * @param defLang The default patron language, in case the search criteria's language does not match
     * any of the localized descriptions for a gtype property record.
     * @return The program type description
     */
    private String getProgramTypeDesc(ProgramRecord program, IIILanguage language, IIILanguage defLang)
    {
        // Returns an empty string when the program, its type code or the matching property is
        // missing. When the requested language has no description, the default language's
        // description is used, and it may be null.
        if (program != null && program.getProgramTypeCode() != null)
        {
            String programTypeCode = program.getProgramTypeCode().toString();
            GtypePropertyImpl gtypeProperty = gtypePropertyDao.findByCode(programTypeCode);
            if (gtypeProperty != null)
            {
                String typeDesc = gtypeProperty.getDescription(language);
                return typeDesc != null ? typeDesc : gtypeProperty.getDescription(defLang);
            }
            return "";
        }
        return "";
    }
    
    /**
     * @see com.taltalix.record2.program.ProgramManager#findAllSessionAttendances(int, int)
     */
    public Collection<SessionAttendance> findAllSessionAttendances(int startIndex, int pageSize)
    {
        // Paging values are passed to the attendance DAO unchanged.
        return attendanceDao.findAllAttendances(startIndex, pageSize);
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#uploadSessionAttendances(java.util.Collection)
     */
    public String uploadSessionAttendances(Collection<SessionAttendance> attendances)
    {
        // A null return means success, and a non-null string is an error message. An error stops
        // the loop, but attendances saved for earlier elements in the same call have already been
        // persisted.
        if (attendances == null)
        {
            return null;
        }
        
        for (SessionAttendance at : attendances)
        {            
            RecordKey patronKey = null;
            String regDateStr = null;
            RegistrationKey rg = at.getRegistrationKey();
            
            // Checks the section record exists
            RecordId sectionId = null;
                       
            // A registration key supplies the section, the patron and the registration date.
            if (rg != null)
            {
                sectionId = rg.getSectionRecordKey().asId();
                patronKey = rg.getPatronRecordKey();
                regDateStr = rg.getRegistrationDateStr();
            }
            else
            {
                // If no registration key, we use the session key, since each session may have its own total attendance 
                SessionKey sessionKey = at.getSessionKey();
                if (sessionKey != null)
                {
                    RecordKey sectionKey = sessionKey.getSectionRecordKey();
                    // The section id is built only from the record type and number, with no campus
                    // code. The session start time is used as the date for the seat lookup below,
                    // with no patron.
                    sectionId = new RecordId(sectionKey.getRecordType(), sectionKey.getRecordNumber());
                    regDateStr = sessionKey.getSessionStartTimeStr();
                }
            }
            // An attendance with neither a registration key nor a session key is rejected with an
            // error message.
            if (sectionId == null)
            {
                return "Section record is null";
            }
            SectionRecord section = (SectionRecord) recordDao.findById(sectionId);
            if (section == null)
            {
                return "No section record found for: " + sectionId;
            }
              
            // Checks the patron record exists, if patron record id is not null
            RecordId patronId = null;
            PatronRecord patron = null;
            
            if (patronKey != null)
            {
                patronId = patronKey.asId();

                // A patron key that gives no id leaves the patron null and is treated like an
                // attendance without a patron.
                if (patronId != null)
                {
                    patron = (PatronRecord) recordDao.findById(patronId);
                    if (patron == null)
                    {
                        return "No patron record found for: " + patronId;
                    }
                }
            }
            
            // Checks for matching registration seat
            SessionAttendanceImpl attendance = null;
            SectionRegistrationSeat regSeat = regDateStr == null ? null : m_dao.findRegSeatByKey(section, patron,
                regDateStr);
              
            SectionRecordSession session = null;
            // An unresolvable session key, including a null one, is logged and skipped instead of
            // ending the upload with an error string.
            try
            {
                session = findSession(at.getSessionKey());
            }
            catch (Exception e)
            {
                logger.error("SKIP Bad session '" + at.getSessionKey() + "': " + e.getMessage());
                continue;
            }
            if (session != null)
            {
                // With neither a patron nor a seat, the row to update is the session's count
                // without a patron registration. Otherwise the walk-in or seat rules of
                // findPatronAttendance apply.
                if (patron == null && regSeat == null)
                {
                    // No patron registration, look for total attendance counts
                    attendance = (SessionAttendanceImpl)attendanceDao
                        .findBySessionWithoutPatronRegistration(session);
                }
                else
                {
                    attendance = findPatronAttendance(session, patron, regSeat);
                }
            }
            // A new row is built with newPatronAttendance whenever no match is found, including
            // the case with no patron and no seat.
            if (attendance == null)
            {
                // If can't find match, create new attendance entry
                attendance = SessionAttendanceImpl.newPatronAttendance(session, patron, regSeat);
            }
            // The uploaded total overwrites whatever total the found or new row held.
            attendance.setTotalAttended(at.getTotalAttended());
            attendanceDao.persist(attendance);
        }
        return null;
    }

    /**
     * @see com.taltalix.record2.program.ProgramManager#getDaysTillNextSession(com.taltalix.record2.RecordKey)
     */
    public int getDaysTillNextSession(RecordKey recordKey)
    {
        // Passed straight to the program DAO.
        return m_dao.getDaysTillNextSession(recordKey);
    }
}
