/*
 * Loads every OrderRecordERStatusImpl whose orderKey is in the supplied key collection, with one
 * criteria query, and returns them in a new ArrayList owned by the caller.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.OrderRecordERStatus;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.OrderRecordERStatusDao;
import com.taltalix.record2.dao.OrderRecordERStatusImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OrderRecordERStatusDaoHibernate extends DaoHibernateBase implements OrderRecordERStatusDao {

	@Override
	public Collection<OrderRecordERStatus> getAllOrderRecordERStatusForRecordKeys(Collection<RecordKey> recordKeys) {
		Criteria c = null;
		Collection<OrderRecordERStatus> orderReceivedERs = new ArrayList<OrderRecordERStatus>();
		c = getSession().createCriteria(OrderRecordERStatusImpl.class)
				.add(Restrictions.in("orderKey", recordKeys));
		// The elements of the raw criteria list are added unchecked, so each must be an
		// OrderRecordERStatus or the caller fails later with ClassCastException.
		orderReceivedERs.addAll(c.list());
		return orderReceivedERs;
	}

}
