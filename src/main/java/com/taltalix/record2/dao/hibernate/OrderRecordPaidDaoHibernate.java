/*
 * Returns every OrderRecordPaidImpl whose orderKey matches one of the given record keys, read by a
 * single criteria query and copied into a new ArrayList.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.OrderRecordPaid;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.OrderRecordPaidDao;
import com.taltalix.record2.dao.OrderRecordPaidImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OrderRecordPaidDaoHibernate extends DaoHibernateBase implements OrderRecordPaidDao {

	@Override
	public Collection<OrderRecordPaid> getAllOrderPaidForRecordKeys(Collection<RecordKey> recordKeys) {
		Criteria c = null;
		Collection<OrderRecordPaid> orderPaidRecs = new ArrayList<OrderRecordPaid>();
		c = getSession().createCriteria(OrderRecordPaidImpl.class)
				.add(Restrictions.in("orderKey", recordKeys));
		// The raw list is copied without a type check, so the mapped rows must implement
		// OrderRecordPaid.
		orderPaidRecs.addAll(c.list());
		return orderPaidRecs;
	}
}
