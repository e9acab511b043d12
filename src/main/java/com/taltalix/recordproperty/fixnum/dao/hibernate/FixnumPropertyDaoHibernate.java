/*
 * Hibernate-backed DAO that queries the entity class named by the injected factory, filtering
 * every query on validity. The aggregate methods build HQL strings against that class, lookups by
 * value use criteria, and saves go through the current session. The bulk description update walks
 * the existing rows with a scrollable cursor, consuming entries from the caller's map as it goes.
 * It then creates new properties for the values left over, flushing and clearing the session every
 * 100 saves.
 */
package com.taltalix.recordproperty.fixnum.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.recordproperty.fixnum.FixnumProperty;
import com.taltalix.recordproperty.fixnum.FixnumPropertyFactory;
import com.taltalix.recordproperty.fixnum.dao.FixnumPropertyDao;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.Map;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class FixnumPropertyDaoHibernate
extends DaoHibernateBase
implements FixnumPropertyDao
{
    /**
     * Must be set before any query method runs, because it supplies the mapped class name for HQL
     * and criteria and builds new instances.
     */
    private FixnumPropertyFactory m_propFactory;

    public void setFixnumPropertyFactory(FixnumPropertyFactory propFactory)
    {
        m_propFactory = propFactory;
    }

    public int findCount(int validity)
    {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select count(*) from ").append(m_propFactory.getImplClass().getName());
        queryBuf.append(" where validity = ").append(validity);

        Long count = (Long)getSession().createQuery(queryBuf.toString()).uniqueResult();

        // Returns -1 when the query gives no result.
        return (count != null) ? (int)count.longValue() : -1;
    }

    public Date findLastModified(int validity)
    {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select max(").append("lastModified").append(") from ").append(m_propFactory.getImplClass().getName());
        queryBuf.append(" where validity = ").append(validity);

        // The max over no matching rows is null, and that null is returned as is.
        Date lastModified = (Date)getSession().createQuery(queryBuf.toString()).uniqueResult();

        return lastModified;
    }
    
    public int findLargestId(int validity)
    {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select max(id) from ").append(m_propFactory.getImplClass().getName());
        queryBuf.append(" where validity = ").append(validity);

        Integer largestId = (Integer)getSession().createQuery(queryBuf.toString()).uniqueResult();

        // No matching rows make max(id) null, which is reported as -1.
        return (largestId != null) ? largestId.intValue() : -1;
    }

    public FixnumProperty findPropertyByValue(int validity, short value)
    {
        // uniqueResult returns null when nothing matches, and throws if more than one row shares
        // the validity and value.
        return (FixnumProperty)getSession().createCriteria(m_propFactory.getImplClass())
            .add(Restrictions.eq("validity", validity))
            .add(Restrictions.eq("value", value))
            .uniqueResult();
    }

    public FixnumProperty createProperty(int validity, short value)
    {
        return m_propFactory.createProperty(validity, value);
    }

    public void persistProperty(FixnumProperty prop)
    {
        // saveOrUpdate inserts a transient instance or updates one that already has an identifier.
        getSession().saveOrUpdate(prop);
    }

    /**
     * Mutates descsByValue: each entry is removed when its row is visited, so afterwards the map
     * holds only the values that had no stored row.
     */
    public int updateDescriptions(int validity, Map<Short, Map<IIILanguage, String>> descsByValue)
    {
        Session session = getSession();
        ScrollableResults cursor = session.createCriteria(m_propFactory.getImplClass())
            .add(Restrictions.eq("validity", validity))
            .scroll();
        int total = 0;
        int count = 0;
        try
        {
        while (cursor.next())
        {
            FixnumProperty prop = (FixnumProperty)cursor.get(0);
            // A row whose value has no entry gets null, and setDescriptions(null) clears its
            // descriptions, so stored rows missing from the map end up with no descriptions.
            Map<IIILanguage, String> descs = descsByValue.remove( prop.getValue() );

            prop.setDescriptions(descs);
            session.saveOrUpdate(prop);

            total++;
            count++;
            // Every 100 saves, the pending updates are written and the session is emptied, so
            // loaded entities do not pile up during a long scroll.
            if (count % 100 == 0)
            {
                session.flush();
                session.clear();
            }
        }
        }
        finally
        {
            // Closing in finally releases the cursor even if an update throws.
            cursor.close();
        }

        // Writes the last partial batch of updates before the insert phase starts.
        session.flush();
        session.clear();

        count = 0;
        // The values left in the map had no stored row, so each becomes a new property; total
        // counts updates plus inserts, so 250 rows and 30 leftover values return 280.
        for (Short value : descsByValue.keySet())
        {
            FixnumProperty newProp = m_propFactory.createProperty(validity, value);
            newProp.setDescriptions( descsByValue.get(value) );
            session.saveOrUpdate(newProp);

            total++;
            count++;
            if (count % 100 == 0)
            {
                session.flush();
                session.clear();
            }
        }

        // Writes the last partial batch of inserts.
        session.flush();
        session.clear();
        
        return total;
    }
}
