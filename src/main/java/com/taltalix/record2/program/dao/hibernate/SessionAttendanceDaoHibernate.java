/*
 * Reads and deletes session attendance rows, where each row belongs to one section session and may
 * link a patron, a registration seat, or neither. The row with neither link acts as the session's
 * grand total. Rows with a patron are looked up per patron and bulk-deleted together, and rows
 * with a seat are looked up per seat. Lookups use Criteria against SessionAttendanceImpl, deletes
 * use HQL bulk statements, and findAllAttendances pages through every row in id order.
 */
package com.taltalix.record2.program.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.dao.SectionRecordSessionImpl;
import com.taltalix.record2.program.dao.SessionAttendanceDao;
import com.taltalix.record2.program.dao.SessionAttendanceImpl;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Implementation of data access for SessionAttendance persistent objects.
 */
public class SessionAttendanceDaoHibernate extends GenericDaoHibernate<SessionAttendance, Long>
    implements SessionAttendanceDao
{
    private static Logger logger = Logger.getLogger(SessionAttendanceDaoHibernate.class);

    public SessionAttendanceDaoHibernate()
    {
        super();
    }

    /**
     * Tells the generic DAO which concrete entity backs the SessionAttendance interface.
     */
    public Class<?> getPersistentClass()
    {
        return SessionAttendanceImpl.class;
    }

    /**
     * @see com.taltalix.record2.program.dao.SessionAttendanceDao#findBySectionRecordSession(com.taltalix.record2.program.SectionRecordSession)
     */
    public List<SessionAttendance> findBySectionRecordSession(SectionRecordSession session)
    {
        // Returns every row of the session, the total row included, in no fixed order.
        Criteria c = getSession() //
            .createCriteria(SessionAttendanceImpl.class) //
            .add(Restrictions.eq("session", session));
        List<SessionAttendance> list = c.list();
        return list;
    }

    /**
     * @see com.taltalix.record2.program.dao.SessionAttendanceDao#findBySessionWithoutPatronRegistration(com.taltalix.record2.program.SectionRecordSession)
     */
    public SessionAttendance findBySessionWithoutPatronRegistration(SectionRecordSession session)
    {
        // uniqueResult throws if the session has more than one unlinked row and gives null if it
        // has none.
        Criteria c = getSession() //
            .createCriteria(SessionAttendanceImpl.class) //
            .add(Restrictions.eq("session", session)) //
            .add(Restrictions.isNull("patron")) //
            .add(Restrictions.isNull("regSeat"));
        return (SessionAttendance) c.uniqueResult();
    }

    /**
     * Find SessionAttendance by associated patron
     * 
     * @param patron to match. If null the return will contain instances that were created without a patron linkage.
     * @return - list of SessionAttendance items that match the patron
     */
    public List<SessionAttendance> findByPatron(PatronRecord patron)
    {
        Criteria c = getSession().createCriteria(SessionAttendanceImpl.class);
        // A null patron becomes an IS NULL test, which returns every row without a patron link,
        // including total rows and rows linked only by a seat.
        if (patron == null)
        {
            c.add(Restrictions.isNull("patron"));
        }
        else
        {
            c.add(Restrictions.eq("patron", patron));
        }
        List<SessionAttendance> list = c.list();
        return list;
    }

    /**
     * @param session - session record
     * @param patron - patron record
     * @return - SessionAttendance with patron equal to that supplied parameter.
     */
    public SessionAttendance findWalkInPatronAttendance(SectionRecordSession session,
        PatronRecord patron)
    {
        // Validate.notNull throws IllegalArgumentException for a null session or patron, so this
        // never matches unlinked rows.
        Validate.notNull(session);
        Validate.notNull(patron);
        Criteria c = getSession() //
            .createCriteria(SessionAttendanceImpl.class) //
            .add(Restrictions.eq("session", session)) //
            .add(Restrictions.eq("patron", patron));

        // Takes the first of possibly several matches instead of calling uniqueResult, so
        // duplicates do not throw. With no ordering, which duplicate comes back is not fixed.
        List<SessionAttendance> list = c.list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * @param session - session record
     * @param regSeat - registration seat record
     * @return - SessionAttendance with registration seat equal to that supplied parameter.
     */
    public SessionAttendance findRegisteredPatronAttendance(SectionRecordSession session,
        SectionRegistrationSeat regSeat)
    {
        Validate.notNull(session);
        Validate.notNull(regSeat);
        Criteria c = getSession() //
            .createCriteria(SessionAttendanceImpl.class) //
            .add(Restrictions.eq("session", session)) //
            .add(Restrictions.eq("regSeat", regSeat));

        // Unlike the patron lookup, a second row for the same session and seat makes uniqueResult
        // throw.
        return (SessionAttendance) c.uniqueResult();
    }

    /**
     * @see com.taltalix.record2.program.dao.SessionAttendanceDao#findGrandTotalAttendance(com.taltalix.record2.program.SectionRecordSession)
     */
    public SessionAttendance findGrandTotalAttendance(SectionRecordSession session)
    {
        // Uses the same session, null-patron and null-seat filter as
        // findBySessionWithoutPatronRegistration, so both return the same row.
        Criteria c = getSession() //
            .createCriteria(SessionAttendanceImpl.class) //
            .add(Restrictions.eq("session", session)) //
            .add(Restrictions.isNull("patron")) //
            .add(Restrictions.isNull("regSeat"));
        return (SessionAttendance) c.uniqueResult();
    }

    /**
     * @param session - SectionRecordSession instance
     */
    public void deletePatronAttendances(SectionRecordSessionImpl session)
    {
        // Deletes the session's rows that have a patron; rows linked only by a registration seat
        // stay. Bulk HQL runs straight in the database, so attendance objects already loaded in
        // the session are not updated.
        StringBuilder sb = new StringBuilder(50);
        sb.append(" delete ");
        sb.append(SessionAttendanceImpl.class.getName());
        sb.append(" where session = :session ");
        sb.append(" and patron is not NULL ");
        getSession().createQuery(sb.toString()).setEntity("session", session).executeUpdate();
    }

    /**
     * @param session - SectionRecordSession instance
     */
    public void deleteTotalAttendance(SectionRecordSessionImpl session)
    {
        StringBuilder sb = new StringBuilder(50);
        sb.append(" delete ");
        sb.append(SessionAttendanceImpl.class.getName());
        sb.append(" where session = :session ");
        sb.append(" and patron is NULL ");
        sb.append(" and regSeat is NULL ");
        // Deletes only the session's total row, whose patron and registration seat are both null.
        getSession().createQuery(sb.toString()).setEntity("session", session).executeUpdate();
    }

    /**
     * @param startIndex
     * @param pageSize
     * @return - all attendances with paging
     */
    public Collection<SessionAttendance> findAllAttendances(int startIndex, int pageSize)
    {
        // Ordering by id keeps pages stable between calls. startIndex is zero-based, so startIndex
        // 40 with pageSize 20 returns the 41st through 60th rows.
        return getSession().createCriteria(SessionAttendanceImpl.class).addOrder(Order.asc("id")) //
            .setFirstResult(startIndex).setMaxResults(pageSize).list();
    }
}
