/*
 * Loads, in one Hibernate criteria query, every InvoiceRecordImpl whose invoiceKey is among the
 * given record keys, and returns them in a new ArrayList.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.InvoiceRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.InvoiceRecordDao;
import com.taltalix.record2.dao.InvoiceRecordImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class InvoiceRecordDaoHibernate extends DaoHibernateBase implements InvoiceRecordDao {

	@Override
	public Collection<InvoiceRecord> getAllInvoiceForRecordKeys(Collection<RecordKey> recordKeys) {

		Criteria c = null;
		Collection<InvoiceRecord> invoiceRecs = new ArrayList<InvoiceRecord>();
		c = getSession().createCriteria(InvoiceRecordImpl.class)
				.add(Restrictions.in("invoiceKey", recordKeys));
		// c.list() returns a raw List, and addAll copies it into the typed collection without a
		// check, so the mapped entity must implement InvoiceRecord.
		invoiceRecs.addAll(c.list());
		return invoiceRecs;

	}

}
