/*
 * Fetches the registration seats of many sections in one Criteria query, keeping only seats whose
 * registered flag equals the given value. The results are copied into a new ArrayList in display
 * order.
 */
package com.taltalix.record2.program.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.dao.SectionRegistrationSeatDao;
import com.taltalix.record2.program.dao.SectionRegistrationSeatImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SectionRegistrationSeatDaoHibernate
    extends DaoHibernateBase implements SectionRegistrationSeatDao
{

    /**
     * @see com.taltalix.record2.program.dao.SectionRegistrationSeatDao#getAllSectionRegistrationSeatForRecordKeys(java.util.Collection,
     *      boolean)
     */
    public Collection<SectionRegistrationSeat> getAllSectionRegistrationSeatForRecordKeys(
        Collection<RecordKey> recordKeys,
        boolean isRegisted)
    {
        Criteria c = null;
        Collection<SectionRegistrationSeat> sectionRegistrationSeats =
            new ArrayList<SectionRegistrationSeat>();
        // Seats with equal displayOrder fall back to regDateStr, which sorts as text, not as a
        // date.
        c =
            getSession().createCriteria(SectionRegistrationSeatImpl.class).add(
                Restrictions.in("sectionKey", recordKeys)).add(Restrictions.eq("registered",
                isRegisted)).addOrder(Order.asc("displayOrder")).addOrder(
                Order.asc("regDateStr"));

        // The list is copied into a fresh ArrayList, so an empty result gives an empty collection,
        // not null.
        sectionRegistrationSeats.addAll(c.list());

        return sectionRegistrationSeats;
    }

}
