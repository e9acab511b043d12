/*
 * Queries a change table by its changeTime property, giving the latest change time and every
 * change after a given time, newest first.
 */
package com.taltalix.dataservice.dao.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("unchecked")
public abstract class TableChangeDaoHibernate<T, G, ID extends Serializable> extends OrderedEntityDaoHibernate<T, ID> {

    public Date findLastChange() {
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select max(");
        queryBuf.append("changeTime");
        queryBuf.append(") from ");
        queryBuf.append(getPersistentClass().getName());
        // The result is null when the table is empty.
        Date createDate = (Date) getSession().createQuery(queryBuf.toString()).uniqueResult();

        return createDate;
    }

    public List<T> findChangesAfterTime(Date timestamp) {
        // A null timestamp returns null rather than an empty list.
        if (timestamp == null) {
            return null;
        }

        Criteria crit = getSession().createCriteria(getPersistentClass());
        // The comparison is strictly later, so a change at exactly the timestamp is excluded.
        crit.add(Restrictions.gt("changeTime", timestamp));
        crit.addOrder(Order.desc("changeTime"));
        return crit.list();
    }
}
