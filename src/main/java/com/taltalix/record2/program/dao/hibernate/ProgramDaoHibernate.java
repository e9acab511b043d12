/*
 * Answers scheduling questions about program sections through native SQL, Criteria and HQL.
 * findConflictingSections first checks an exemption table for the room. It then computes the new
 * session's end and runs a dialect-specific overlap query, turning the matching record numbers
 * into strings. The findSessionByKey and findRegSeatByKey overloads fetch one session or
 * registration seat by its parent and either a Date or that date's stored string form.
 * getDaysTillNextSession reports how many days remain until a program's next future session.
 */
package com.taltalix.record2.program.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.dao.ProgramDao;
import com.taltalix.record2.program.dao.SectionRecordSessionImpl;
import com.taltalix.record2.program.dao.SectionRegistrationSeatImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.engine.SessionFactoryImplementor;

/**
 * Implementation of the DAO for Section/Session operations
 */
public class ProgramDaoHibernate extends DaoHibernateBase
    implements ProgramDao
{
    public ProgramDaoHibernate()
    {
        super();
    }

    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findConflictingSections(String, Date, int)
     */
    public List<String> findConflictingSections(String location, Date startDate,
                                                int duration)
    {
        // First check if room is exempt
        List<Integer> lExempt = getSession().createSQLQuery(checkRoomExemptQuery())
            .setString("location", location.trim())
            .list();
        // Any exemption row for the trimmed location, whatever their count, returns an empty list
        // at once, so an exempt room reports no conflicts even for overlapping sessions. location
        // must be non-null because trim() is called on it.
        if (lExempt.size() > 0) {
            return new ArrayList<String>();
        }

        // The end is derived before the query so both ends of the new interval can be bound as
        // parameters; a 10:00 start with duration 60 gives 11:00.
        Date endDate = calcEndDate(startDate, duration);

        // Note: We need to test when there is an overlap, such as:
        //    new session: 10-11        existing: 11-12
        //    new session: 10-11        existing: 9-10
        List<Integer> lSections;
        // The dialect is taken from the session factory so the overlap test can use each
        // database's own date arithmetic; the cast requires the factory to implement
        // SessionFactoryImplementor.
        Dialect currentDialect =
            ((SessionFactoryImplementor) getSessionFactory()).getDialect();
        // Overlap means the new start is strictly before the existing end and the new end is
        // strictly after the existing start. For a new 10:00–11:00 session, an existing
        // 11:00–12:00 session fails 11:00 > 11:00, and 9:00–10:00 fails 10:00 < 10:00. A
        // 10:30–11:30 session passes both tests and is returned.
        lSections = getSession().createSQLQuery(createConflictingSectionsQuery(currentDialect))
                                .setString("location", location.trim())
                                .setTimestamp("startDate", startDate)
                                .setTimestamp("endDate", endDate)
                                .list();

        // Each record number is unboxed and written in decimal, so 1042 becomes "1042". The query
        // has no DISTINCT, so a section with several overlapping sessions contributes its number
        // more than once.
        List<String> lSectionStrings = new ArrayList<String>(lSections.size());
        for (Integer integer : lSections)
        {
            int nSection = (int) integer;
            lSectionStrings.add(String.valueOf(nSection));
        }

        return lSectionStrings;
    }

    /**
     * Matches behavior values whose key code is 'program_exempt_rooms' and whose map key, after
     * trimming, equals the location; the selected id only signals that a match exists.
     */
    private String checkRoomExemptQuery()
    {
        return new StringBuilder()
            .append( " SELECT " )
            .append( " 	bv.id " )
            .append( " FROM" )
            .append( " 	behavior_value bv," )
            .append( " 	behavior_key bk," )
            .append( " 	behavior_map bm " )
            .append( " WHERE" )
            .append( " 	bk.id = bv.key_id AND" )
            .append( "   bm.behavior_value_id = bv.id AND" )
            .append( "	bk.code = 'program_exempt_rooms' AND" )
            .append( " 	trim(bm.map_key) = :location" )
            .toString();
    }

    /**
     * All variants join program, section, session, record and metadata rows and keep sections at
     * the trimmed location. They drop programs whose reg_allowed_code is 'a' and sections whose
     * status_code is 'c'. They differ only in how an existing session's end is computed; the
     * fallback adds duration_minutes to start_date directly and leaves the unit of that sum to the
     * database.
     */
    private String createConflictingSectionsQuery(Dialect currentDialect)
    {
        // instanceof also matches subclasses of PostgreSQLDialect. Here the end is start_date plus
        // an interval built from text, so duration_minutes 90 becomes '90 minutes'.
        if ( currentDialect instanceof PostgreSQLDialect )
        {
            return new StringBuilder()
                .append( " SELECT " )
                .append( "   rm.record_num" )
                .append( "  FROM " )
                .append( "   iiirecord.program_record p," )
                .append( "   iiirecord.section_record s," )
                .append( "   iiirecord.section_record_session se," )
                .append( "   iiirecord.record_metadata rm," )
                .append( "   iiirecord.record r" )
                .append( "  WHERE" )
                .append( "   s.record_id = r.id AND" )
                .append( "   r.record_metadata_id = rm.id AND" )
                .append( "   s.id = se.section_record_id AND" )
                .append( "   p.id = s.program_record_id AND" )
                .append( "  trim(s.location_code) = :location AND" )
                .append( " p.reg_allowed_code <> 'a' AND" )
                .append( " s.status_code <> 'c' AND" )
                .append( " :startDate < (se.start_date + CAST(se.duration_minutes || ' minutes' AS INTERVAL)) AND" )
                .append( "  :endDate > se.start_date" )
                .toString();
        }
        else if ( currentDialect instanceof MySQLDialect )
        {
            // The MySQL variant computes the end with DATE_ADD in minute units and names record
            // and record_metadata without the iiirecord prefix.
            return new StringBuilder()
                .append( " SELECT " )
                .append( "   rm.record_num" )
                .append( "  FROM " )
                .append( "   iiirecord.program_record p," )
                .append( "   iiirecord.section_record s," )
                .append( "   iiirecord.section_record_session se," )
                .append( "   record_metadata rm," )
                .append( "   record r" )
                .append( "  WHERE" )
                .append( "   s.id = se.section_record_id AND" )
                .append( "   p.id = s.program_record_id AND" )
                .append( "   s.record_id = r.id AND" )
                .append( "   r.record_metadata_id = rm.id AND" )
                .append( "  trim(s.location_code) = :location AND" )
                .append( " p.reg_allowed_code <> 'a' AND" )
                .append( " s.status_code <> 'c' AND" )
                .append( "  :startDate < DATE_ADD(se.start_date, INTERVAL se.duration_minutes MINUTE) AND" )
                .append( "  :endDate > se.start_date" )
                .toString();
        }
        else
        {
            //default for other dbs
            return new StringBuilder()
                .append( " SELECT " )
                .append( "   rm.record_num" )
                .append( "  FROM " )
                .append( "   iiirecord.program_record p," )
                .append( "   iiirecord.section_record s," )
                .append( "   iiirecord.section_record_session se," )
                .append( "   iiirecord.record_metadata rm," )
                .append( "   iiirecord.record r" )
                .append( "  WHERE" )
                .append( "   s.record_id = r.id AND" )
                .append( "   r.record_metadata_id = rm.id AND" )
                .append( "   s.id = se.section_record_id AND" )
                .append( "   p.id = s.program_record_id AND" )
                .append( "  trim(s.location_code) = :location AND" )
                .append( " p.reg_allowed_code <> 'a' AND" )
                .append( " s.status_code <> 'c' AND" )
                .append( "  :startDate < se.start_date + se.duration_minutes AND" )
                .append( "  :endDate > se.start_date" )
                .toString();
        }
    }

    /**
     * Adds the minutes on a calendar in the JVM's default time zone, so they carry into hours and
     * days: 23:30 plus 45 gives 00:15 the next day. A negative duration moves the time earlier.
     */
    private Date calcEndDate(Date date, int durationMinutes)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, durationMinutes);
        return cal.getTime();
    }


    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findSessionByKey(com.taltalix.record2.SectionRecord,
     *      java.util.Date)
     */
    public SectionRecordSession findSessionByKey(SectionRecord parent, Date startDate)
    {
        // Matches the parent section and the exact start timestamp; uniqueResult gives null when
        // nothing matches and throws when more than one row does.
        return (SectionRecordSession) getSession() //
            .createCriteria(SectionRecordSessionImpl.class) //
            .add(Restrictions.eq("parent", parent)) //
            .add(Restrictions.eq("startDate", startDate)) //
            .uniqueResult();
    }


    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findSessionByKey(com.taltalix.record2.SectionRecord,
     *      String)
     */
    public SectionRecordSession findSessionByKey(SectionRecord parent, String startDateStr)
    {
        // Matches the stored string form of the start date, so the argument must equal that text
        // exactly.
        return (SectionRecordSession) getSession() //
            .createCriteria(SectionRecordSessionImpl.class) //
            .add(Restrictions.eq("parent", parent)) //
            .add(Restrictions.eq("startDateStr", startDateStr)) //
            .uniqueResult();
    }


    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findSessionByKey(com.taltalix.record2.RecordId,
     *      java.util.Date)
     */
    public SectionRecordSession findSessionByKey(RecordId sectionId, Date startDate)
    {
        // Validate.isTrue throws IllegalArgumentException unless the id's type is SECTION.
        Validate.isTrue(sectionId.getRecordType() == RecordType.SECTION,
            "not a secion record id:" + sectionId);
        // Walks from the session to its parent section, that section's record, and the record id.
        // Only the record number comes from sectionId; the type 's' and the campus code are
        // literals in the query text.
        String q = " select session "
            + " from SectionRecordSessionImpl as session "
            + " join session.parent as section "
            + " join section.record as record "
            + " join record.recordId as recordId "
            + " where recordId.recordType = 's' "
            + " and recordId.recordNumber = :recordNumber "
            + " and recordId.campusCode = '' "
            + " and session.startDate= :startDate ";

        // startDate is bound as a timestamp, and uniqueResult gives null when no session matches.
        return (SectionRecordSession) getSession().createQuery(q).setInteger("recordNumber",
            sectionId.getRecordNumber()).setTimestamp("startDate", startDate).uniqueResult();
    }


    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findSessionByKey(com.taltalix.record2.RecordId,
     *      String)
     */
    public SectionRecordSession findSessionByKey(RecordId sectionId, String startDateStr)
    {
        // Same check and joins as the Date overload; only the start-date test uses startDateStr.
        Validate.isTrue(sectionId.getRecordType() == RecordType.SECTION,
            "not a secion record id:" + sectionId);
        String q = " select session "
            + " from SectionRecordSessionImpl as session "
            + " join session.parent as section "
            + " join section.record as record "
            + " join record.recordId as recordId "
            + " where recordId.recordType = 's' "
            + " and recordId.recordNumber = :recordNumber "
            + " and recordId.campusCode = '' "
            + " and session.startDateStr= :startDateStr ";

        return (SectionRecordSession) getSession().createQuery(q).setInteger("recordNumber",
            sectionId.getRecordNumber()).setString("startDateStr", startDateStr).uniqueResult();
    }

    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findRegSeatByKey(com.taltalix.record2.SectionRecord,
     *      com.taltalix.record2.PatronRecord, java.util.Date)
     */
    public SectionRegistrationSeat findRegSeatByKey(SectionRecord section, PatronRecord patron,
                                                    Date regDate)
    {
        // A seat matches only when section, patron and registration date are all equal; null comes
        // back when none does.
        return (SectionRegistrationSeat) getSession().createCriteria(
            SectionRegistrationSeatImpl.class).add(Restrictions.eq("parent", section)).add(
            Restrictions.eq("child", patron)).add(Restrictions.eq("regDate", regDate)).uniqueResult();
    }

    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#findRegSeatByKey(com.taltalix.record2.SectionRecord,
     *      com.taltalix.record2.PatronRecord, String)
     */
    public SectionRegistrationSeat findRegSeatByKey(SectionRecord section, PatronRecord patron,
                                                    String regDateStr)
    {
        return (SectionRegistrationSeat) getSession().createCriteria(
            SectionRegistrationSeatImpl.class).add(Restrictions.eq("parent", section)).add(
            Restrictions.eq("child", patron)).add(Restrictions.eq("regDateStr", regDateStr)).uniqueResult();
    }


    private static Junction getRecordIdExpr(String propName, RecordId id)
    {
        return Restrictions.conjunction().add(
            Restrictions.eq(propName + ".recordType", id.getRecordType())).add(
            Restrictions.eq(propName + ".recordNumber", id.getRecordNumber())).add(
            Restrictions.eq(propName + ".campusCode", id.getCampusCode()));
    }

    /**
     * @see com.taltalix.record2.program.dao.ProgramDao#getDaysTillNextSession(com.taltalix.record2.RecordKey)
     * @param recordKey
     * @return days until the next upcoming session, or -1 if there is none
     */

    public int getDaysTillNextSession(RecordKey recordKey)
    {

        // Looks only at sessions strictly after now() whose section has status 'a' and
        // is_suppressed 'f', and depends on the database providing now() and date_part.
        StringBuilder sb = new StringBuilder();
        // date_part('day', ...) takes the day field of the interval until the session. A session 2
        // days 20 hours away gives 2, and one less than 24 hours away gives 0.
        sb.append("SELECT date_part('day', start_date - now()) FROM ");
        sb.append("iiirecord.section_record_session srs JOIN ");
        sb.append("iiirecord.section_record sr ON ");
        sb.append("sr.id = srs.section_record_id ");
        sb.append("WHERE srs.start_date > now() ");
        sb.append("AND sr.status_code = 'a' ");
        sb.append("AND sr.is_suppressed = 'f' ");
        sb.append("AND sr.program_record_id = :programHash "); 
        // Ordering by start date and keeping one row picks the earliest upcoming session and keeps
        // uniqueResult to at most one row; program_record_id is compared with the key's record
        // hash.
        sb.append("ORDER BY srs.start_date LIMIT 1");
      
        Object oDays = getSession().createSQLQuery(sb.toString()).setLong("programHash", recordKey.getRecordHash()).uniqueResult();    
        // No row means no future session. Otherwise the value is cast to Double and intValue drops
        // any fraction.
        if (oDays == null)
        {
            return -1;
        }
        else return ((Double) oDays).intValue();
    }
}
