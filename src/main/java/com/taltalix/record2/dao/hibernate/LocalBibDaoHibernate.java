/*
 * Hibernate DAO for local bibs that reuses the generic base for ordinary persistence and adds two
 * lookups by inst token. Both lookups convert the token to a RecordKey and match it on instKey.
 * One returns the whole entity and the other returns only its recordNum.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.LocalBib;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.dao.LocalBibDao;
import com.taltalix.record2.dao.LocalBibImpl;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class LocalBibDaoHibernate extends GenericDaoHibernate<LocalBib, Long> implements LocalBibDao {

	@Override
	public Class<?> getPersistentClass() {
		// Tells the generic base which mapped entity class to use, which is the implementation
		// class rather than the LocalBib interface.
		return LocalBibImpl.class;
	}

	@Override
	public LocalBib findLocalBibForInstToken(RecordToken instToken) {
		RecordKey instKey = RecordKey.fromToken(instToken);

		Criteria c = getSession().createCriteria(LocalBibImpl.class)
			.add(Restrictions.eq("instKey", instKey));

		// Yields null when no local bib has this instKey and throws if more than one does.
		LocalBib entity = (LocalBib) c.uniqueResult();
		return entity;
	}
	@Override
	public Integer findLocalBibTokenForInstToken(RecordToken instToken) {
		RecordKey instKey = RecordKey.fromToken(instToken);

		// The projection selects only recordNum, so no entity is loaded.
		Criteria c = getSession().createCriteria(LocalBibImpl.class)
			.add(Restrictions.eq("instKey", instKey))
			.setProjection(Projections.property("recordNum"));

		Number recordNum = (Number) c.uniqueResult();
		// Converts whatever numeric type the column maps to into an Integer, and keeps null when
		// no row matches. For example, a stored 1234L becomes 1234.
		return recordNum == null ? null : recordNum.intValue();
	}
}
