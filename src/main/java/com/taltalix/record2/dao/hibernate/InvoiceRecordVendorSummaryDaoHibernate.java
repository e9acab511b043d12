/*
 * Fetches every InvoiceRecordVendorSummaryImpl row whose invoiceKey matches one of the given
 * record keys, using one criteria query, and returns the rows copied into a new ArrayList.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.InvoiceRecordVendorSummary;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.InvoiceRecordVendorSummaryDao;
import com.taltalix.record2.dao.InvoiceRecordVendorSummaryImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class InvoiceRecordVendorSummaryDaoHibernate extends DaoHibernateBase implements InvoiceRecordVendorSummaryDao {

	@Override
	public Collection<InvoiceRecordVendorSummary> getAllInvoiceRecordVendorSummaryForRecordKeys(
			Collection<RecordKey> recordKeys) {
		Criteria c = null;
		Collection<InvoiceRecordVendorSummary> invoiceVendorSummaries = new ArrayList<InvoiceRecordVendorSummary>();
		c = getSession().createCriteria(InvoiceRecordVendorSummaryImpl.class)
				.add(Restrictions.in("invoiceKey", recordKeys));
		// The raw result list is copied unchecked, so each row must be an
		// InvoiceRecordVendorSummary. The returned collection is a separate list that the caller
		// may change.
		invoiceVendorSummaries.addAll(c.list());
		return invoiceVendorSummaries;
	}
}
