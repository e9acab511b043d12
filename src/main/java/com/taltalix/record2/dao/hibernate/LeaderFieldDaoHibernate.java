/*
 * Reads with one criteria query every LeaderFieldImpl whose leadFieldKey is in the given key
 * collection, and returns them in a freshly created ArrayList.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.LeaderFieldDao;
import com.taltalix.record2.dao.LeaderFieldImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class LeaderFieldDaoHibernate extends DaoHibernateBase implements LeaderFieldDao {

	@Override
	public Collection<LeaderField> getAllLeaderFieldForRecordKeys(
			Collection<RecordKey> recordKeys) {
		Criteria c = null;
		Collection<LeaderField> leaderFields = new ArrayList<LeaderField>();
		c = getSession().createCriteria(LeaderFieldImpl.class)
				.add(Restrictions.in("leadFieldKey", recordKeys));
		// The elements of the raw criteria result are added without a type check, so each must be
		// a LeaderField; the caller owns the returned list.
		leaderFields.addAll(c.list());
		return leaderFields;
	}
}
