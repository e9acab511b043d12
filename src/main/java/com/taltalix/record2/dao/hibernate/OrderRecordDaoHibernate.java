/*
 * Queries once for all OrderRecordImpl entities whose orderKey is among the given record keys and
 * returns them copied into a new ArrayList.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.OrderRecordDao;
import com.taltalix.record2.dao.OrderRecordImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OrderRecordDaoHibernate extends DaoHibernateBase implements OrderRecordDao  {

	@Override
	public Collection<OrderRecord> getAllOrderForRecordKeys(Collection<RecordKey> recordKeys) {

		Criteria c = null;
		Collection<OrderRecord> orderRecs = new ArrayList<OrderRecord>();
		c = getSession().createCriteria(OrderRecordImpl.class)
				.add(Restrictions.in("orderKey", recordKeys));
		
		
		// addAll takes the raw result without a check, so each entity must implement OrderRecord;
		// the returned list is separate from the query result.
		orderRecs.addAll(c.list());
		return orderRecs;

	}

}
