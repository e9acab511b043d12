/*
 * Looks up patron names by patronKey through Hibernate criteria. One method gathers the names for
 * a collection of keys into a new ArrayList, and the other returns the single name for one key.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.PatronNameDao;
import com.taltalix.record2.dao.PatronNameImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PatronNameDaoHibernate extends DaoHibernateBase implements PatronNameDao {

	@Override
	public Collection<PatronName> getAllPatronNameForRecordKeys(Collection<RecordKey> recordKeys) {
		Criteria c = null;
		Collection<PatronName> patronNames = new  ArrayList<PatronName>() ;
		c = getSession().createCriteria(PatronNameImpl.class)
				.add(Restrictions.in("patronKey", recordKeys));
		// The raw criteria list is added unchecked, so each row must be a PatronName.
		patronNames.addAll(c.list());
		return patronNames;
	}
	@Override
	public PatronName getPatronNameForRecordKeys(RecordKey recordKey) {
		Criteria c = null;
		c = getSession().createCriteria(PatronNameImpl.class)
				.add(Restrictions.eq("patronKey", recordKey));
		// Returns null when no row has this patronKey and throws if several rows share it.
		PatronName patronName = (PatronName)c.uniqueResult();
		return patronName;
	}

	

}
