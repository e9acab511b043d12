/*
 * Looks up and stores SkyMatchKey entities, which tie a bib record key to an SCN number and carry
 * an isMarc001 flag. Finders query SkyMatchKeyImpl by bib key or SCN number; writes go only
 * through persistSkyMatchKey, since persist always throws. For a new key, an SCN number already
 * held by a stored key is replaced only when the new key is flagged isMarc001 and the stored one
 * is not.
 */
package com.taltalix.record2.dao.hibernate;

import com.google.common.collect.Lists;
import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.SkyMatchKey;
import com.taltalix.record2.dao.SkyMatchKeyDao;
import com.taltalix.record2.dao.SkyMatchKeyImpl;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SkyMatchKeyDaoHibernate extends GenericDaoHibernate<SkyMatchKey, Long> implements SkyMatchKeyDao {
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends SkyMatchKey> getPersistentClass() {
		return SkyMatchKeyImpl.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SkyMatchKey> findByBibRecordKey(RecordKey key) {
		// Virtual keys are rejected with an exception rather than queried.
		if (key.isVirtual())
			throw new IllegalArgumentException();
		// Descending isMarc001 puts flagged keys first, then keys in ascending SCN order.
		Criteria c = getSession().createCriteria(SkyMatchKeyImpl.class)
				.add(Restrictions.eq("bibRecordKey", key))
				.addOrder(Order.desc("isMarc001"))
				.addOrder(Order.asc("scnNumber"));
		return (List)list(c);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<SkyMatchKey> findByBibRecordKeys(List<RecordKey> tokens) {
		if (tokens.isEmpty())
			return Lists.newArrayList();
		// Rows are grouped by bib key; unlike the single-key finder, isMarc001 is sorted ascending
		// here.
		Criteria c = getSession().createCriteria(SkyMatchKeyImpl.class)
				.add(Restrictions.in("bibRecordKey", tokens))
				.addOrder(Order.asc("bibRecordKey"))
				.addOrder(Order.asc("isMarc001"))
				.addOrder(Order.asc("scnNumber"));
		return (List)list(c);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SkyMatchKey> findByScnNumbers(Collection<Integer> scn) {
		// An empty input returns a new mutable list without querying.
		if (scn.isEmpty())
			return Lists.newArrayList();
		Criteria c = getSession().createCriteria(SkyMatchKeyImpl.class)
				.add(Restrictions.in("scnNumber", scn))
				.addOrder(Order.asc("bibRecordKey"))
				.addOrder(Order.asc("isMarc001"))
				.addOrder(Order.asc("scnNumber"));
		return (List)list(c);
	}
	
	@Override
	public SkyMatchKey findByScnNumber(int scn) {
		Criteria c = getSession().createCriteria(SkyMatchKeyImpl.class)
				.add(Restrictions.eq("scnNumber", scn));
		// null when no key has this SCN number; uniqueResult throws if several do.
		return (SkyMatchKey) c.uniqueResult();
	}
	
	@Deprecated
	@Override
	public void persist(SkyMatchKey entity) {
		throw new UnsupportedOperationException("use persistSkyMatchKey()");
	}

	@Override
	public PersistResult persistSkyMatchKey(SkyMatchKey newKey) {
		// A key with an id is treated as already stored and simply saved or updated, with no SCN
		// check.
		if (newKey.getId() != null) {
			// update case.
			getSession().saveOrUpdate(newKey);
			return new PersistResult(newKey, true);
		} else {
			// create-if-not-exist case
			if (newKey.getScnNumber() == 0)
				throw new IllegalArgumentException("zero scn");
			SkyMatchKey existingKey = findByScnNumber(newKey.getScnNumber());
			boolean shouldSave = false;
			if (existingKey == null) {
				shouldSave = true;
			} else {
				// Example: a stored key for SCN 123 without the flag and a new flagged key for 123
				// means the stored key is deleted and the new one saved; if both are flagged,
				// nothing is saved.
				if (newKey.isMarc001() && !existingKey.isMarc001())
					shouldSave = true;
			}
			
			if (shouldSave) {
				if (existingKey != null) {
					delete(existingKey);
					// Hibernate runs inserts before deletes within one flush, so flushing here
					// sends the delete before the new key is inserted.
					flush();
				}
				getSession().saveOrUpdate(newKey);
			}
			
			// The result holds the previously stored key (null if none) rather than the new one,
			// plus whether the new key was saved.
			return new PersistResult(existingKey, shouldSave);
		}
	}
}
