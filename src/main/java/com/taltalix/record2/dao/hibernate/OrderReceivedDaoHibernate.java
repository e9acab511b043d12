/*
 * Collects every OrderRecordReceivedImpl whose orderKey appears in the given record keys, using
 * one criteria query, into a new ArrayList that is returned to the caller.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.OrderRecordReceived;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.OrderReceivedDao;
import com.taltalix.record2.dao.OrderRecordReceivedImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OrderReceivedDaoHibernate extends DaoHibernateBase implements OrderReceivedDao {

	@Override
	public Collection<OrderRecordReceived> getAllOrderReceivedForRecordKeys(Collection<RecordKey> recordKeys) {
		Criteria c = null;
		Collection<OrderRecordReceived> orderReceiveds = new ArrayList<OrderRecordReceived>();
		c = getSession().createCriteria(OrderRecordReceivedImpl.class)
				.add(Restrictions.in("orderKey", recordKeys));
		// The raw criteria list is copied without a type check, so each mapped row must be an
		// OrderRecordReceived.
		orderReceiveds.addAll(c.list());
		return orderReceiveds;
	}
}
