/*
 * Builds link lists between bib and inst records, looks up local-bib link entities for a bib, and
 * creates batch existence checkers, all through the Hibernate session from getSession().
 * findAllLinksForKeys picks a query by the record type of the first key. Bib keys read
 * InstLocalBibKeyLink rows that have local bibs. Inst keys read InstLocalItemLink rows, then load
 * the inst records and append one link from each inst to its parent bib. Existence checks turn
 * tokens into database ids through the record hash DAO, find which ids exist with one HQL query,
 * and keep those ids in a map that the checker consults later.
 */
package com.taltalix.record2.dao.hibernate;

import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.InstLocalItemLink;
import com.taltalix.record2.dao.InstRecordLinkDao;
import com.taltalix.record2.dao.Record2Dao;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordKeyLinkImpl;
import com.taltalix.record2.dao.link.InstLocalBibKeyLink;
import com.taltalix.util.Lists;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.EntityKey;
import org.hibernate.engine.PersistenceContext;
import org.hibernate.impl.SessionImpl;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.util.Assert;

class InstRecordLinkDaoHibernate
		extends DaoHibernateBase
		implements InstRecordLinkDao {

	/**
	 * Filled by the instance initializer from the Record2Dao singleton when the DAO is
	 * constructed, so that singleton must already be set up before this class is instantiated.
	 */
	private RecordHashDao recordHashDao;
	/**
	 * Set through setRecordFactory; newRecordExistsCheckerFor reads it, so it must be injected
	 * before that method is called.
	 */
	private RecordFactory m_recordFactory;

	{
		recordHashDao = Record2Dao.getInstance().getRecordHashDao();
	}

	public void setRecordFactory(RecordFactory factory) {
		m_recordFactory = factory;
	}

    @Override
    public List<RecordKeyLink> findAllLinksForKeys(Collection<RecordKey> recordKeys) {
		// A null or empty key collection yields a new empty list rather than running a query.
		List<RecordKeyLink> results = findLinks(recordKeys, true);
    	return results;
    }

	@SuppressWarnings("unused")
	private List<RecordKeyLink> findLinks(Collection<RecordKey> recordKeys, boolean findInstBibLinks) {
		List<RecordKeyLink> results;
		if (recordKeys == null || recordKeys.isEmpty()) {
			 results = Lists.newArrayList();
		} else {
			RecordKey tempRecKey = recordKeys.iterator().next();
			RecordType recordType = tempRecKey.getRecordType();
			if (recordType == RecordType.BIB) {
				results = findBibsLinks(recordKeys);
			} else if (recordType == RecordType.INST) {
				results = findInstsLinks(recordKeys);
			} else {
				throw new IllegalArgumentException(
					"unexpected record type:" + recordType
				);
			}
		}
		return results;
	}


	/**
	 * Rows whose localBibs collection is empty are excluded. Ordering by id after
	 * instsDisplayOrder keeps rows with equal display order in a stable sequence.
	 */
	private List<RecordKeyLink> findBibsLinks(Collection<RecordKey> recordKeys) {
		Criteria c = getSession().createCriteria(InstLocalBibKeyLink.class)
			.add(Restrictions.in("bibKey", recordKeys))
			.add(Restrictions.isNotEmpty("localBibs"))
			.addOrder(Order.asc("instsDisplayOrder"))
			.addOrder(Order.asc("id"));
		List<RecordKeyLink> results = list(c);
		return results;
	}

	private List<RecordKeyLink> findInstsLinks(Collection<RecordKey> recordKeys) {
		// Item links are sorted by localItemPosition, with id as the tie-breaker.
		Criteria c = getSession().createCriteria(InstLocalItemLink.class)
			.add(Restrictions.in("instKey", recordKeys))
			.addOrder(Order.asc("localItemPosition"))
			.addOrder(Order.asc("id"));
		List<RecordKeyLink> results = list(c);
		// the parent bib links of the insts are added from the loaded inst records
		addBibLinks(recordKeys, results);
		// The list holds the sorted item links first, followed by the bib links in the order the
		// inst records were loaded.
		return results;
	}

	/**
	 * Checks only the first key, by rebuilding the Hibernate EntityKey for its database id and
	 * asking the session's persistence context whether that entity is already loaded. A null or
	 * empty collection counts as true. A session that is not a SessionImpl counts as false.
	 */
	private boolean inPersistenceContext(Collection<RecordKey> recordKeys) {
		boolean inPersistenceContext = false;
		if (recordKeys == null || recordKeys.isEmpty() == true) {
			inPersistenceContext = true;
		} else {
			RecordFactory recordFactory = Record2Dao.getInstance().getRecordFactory();
			RecordHashDao hashDao = Record2Dao.getInstance().getRecordHashDao();

			RecordKey tempRecKey = recordKeys.iterator().next();
			if (getSession() instanceof SessionImpl) {
				Class<? extends Record> implClass = recordFactory.getRecordClass(tempRecKey.getRecordType());

				// This instance is built only so that getEntityPersister can resolve the persister
				// for the record's class.
				Record record = newRecordInstance(implClass, tempRecKey);

				Long dbId = hashDao.findHash(tempRecKey);
				SessionImpl sessionImpl = (SessionImpl)getSession();
				PersistenceContext persistenceContext = sessionImpl.getPersistenceContext();
				EntityPersister persister = sessionImpl.getEntityPersister(implClass.getName(), record);

				EntityKey entityKey = new EntityKey(dbId, persister, EntityMode.POJO);
				inPersistenceContext = persistenceContext.containsEntity(entityKey);
			}
		}
		return inPersistenceContext;
	}

	/**
	 * Creates a record through its declared RecordId constructor; setAccessible lets a non-public
	 * constructor be used. Any reflective failure is rethrown by Throwables.propagate, wrapped as
	 * a RuntimeException if it is checked.
	 */
	private Record newRecordInstance(Class<? extends Record> implClass,
			RecordKey recordKey) {
		Record record;
		try {
			Constructor<? extends Record> maker = implClass.getDeclaredConstructor(RecordId.class);
			maker.setAccessible(true);
			Object o = maker.newInstance(recordKey.asId());
			record = implClass.cast(o);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
		return record;
	}
	/**
	 * Runs one findByKey per key and skips keys that return null, so the result can be shorter
	 * than the input and keeps the key order. The cast to T is unchecked, so a wrong element type
	 * shows up only when the caller uses the element.
	 */
	private <T extends Record> Collection<T> getRecordIndividually(Iterable<RecordKey> recordKeys) {
		RecordDao recordDao = Record2Dao.getInstance().getRecordDao();
		List<T> records = Lists.newArrayList();
		for (RecordKey key : recordKeys) {
			@SuppressWarnings("unchecked")
			T record = (T) recordDao.findByKey(key);
			if (record != null) {
				records.add(record);
			}
		}
		return records;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addBibLinks2(Collection<RecordKey> recordKeys,
			List<RecordKeyLink> results) {
		RecordDao recordDao = Record2Dao.getInstance().getRecordDao();
		Collection<InstRecord> instRecords = null;
		if (inPersistenceContext(recordKeys) == true) {
			instRecords = getRecordIndividually(
					recordKeys
				);
		} else {
			instRecords = (Collection<InstRecord>) (Collection) recordDao.getByKeys(recordKeys);
		}
		getBibsFromInsts(instRecords, results);
	}

	/**
	 * attempts to add instBibLinks to inst links
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addBibLinks(Collection<RecordKey> recordKeys,
			List<RecordKeyLink> results) {
		RecordDao recordDao = Record2Dao.getInstance().getRecordDao();
		// The double cast through the raw Collection changes the element type without a check, so
		// every loaded record must really be an InstRecord or the loop in getBibsFromInsts throws
		// ClassCastException.
		Collection<InstRecord> instRecords = (Collection<InstRecord>) (Collection) recordDao.getByKeys(recordKeys);
		getBibsFromInsts(instRecords, results);
	}

	/**
	 * Appends one RecordKeyLinkImpl(bib id, inst id, inst display order) for each inst that has a
	 * parent bib and skips insts without one. For example, inst 42 under bib 7 with display order
	 * 3 adds link (7, 42, 3).
	 */
	private void getBibsFromInsts(Collection<InstRecord> instRecords,
			List<RecordKeyLink> results) {
		RecordKeyLink link = null;
		for (InstRecord inst : instRecords) {
			BibRecord bibRecord = inst.getBibRecord();
			if (bibRecord!=null) {
				long parentId = bibRecord.getId();
				long childId = inst.getId();
				Integer childsPosition = inst.getDisplayOrder();
				link = new RecordKeyLinkImpl(parentId, childId, childsPosition);
				results.add(link);
			}
		}
	}

	@Override
	public List<InstLocalBibKeyLink> findInstLocalBibKeyLinks(RecordToken bibToken) {
		// Assert.isTrue throws IllegalArgumentException for a non-BIB token before any query runs.
		Assert.isTrue(bibToken.getRecordType() == RecordType.BIB);
		RecordKey bibKey = RecordKey.fromToken(bibToken);
		Criteria c = getSession().createCriteria(InstLocalBibKeyLink.class)
			.add(Restrictions.eq("bibKey", bibKey));
		List<InstLocalBibKeyLink> list = list(c);
		return list;
	}

	@Override
	public InstLocalBibKeyLink findInstLocalBibKeyLink(RecordToken bibToken, RecordToken instToken) {
		Assert.isTrue(bibToken.getRecordType() == RecordType.BIB);
		Assert.isTrue(instToken.getRecordType() == RecordType.INST);
		RecordKey bibKey = RecordKey.fromToken(bibToken);
		RecordKey instKey = RecordKey.fromToken(instToken);

		Criteria c = getSession().createCriteria(InstLocalBibKeyLink.class)
			.add(Restrictions.eq("bibKey", bibKey))
			.add(Restrictions.eq("instKey", instKey));

		// uniqueResult gives null when no row matches and throws if more than one row matches the
		// bib/inst pair.
		InstLocalBibKeyLink entity = (InstLocalBibKeyLink) c.uniqueResult();
		return entity;
	}

	@Override
	public RecordExistsChecker newRecordExistsCheckerFor(Collection<RecordToken> recordKeys) {
		// An empty input returns a checker over an empty map, which answers false for every token,
		// and no query with an empty IN list is run.
		if (recordKeys.isEmpty()) {
			return ExistsChecker.newEmptyChecker();
		}

		RecordToken token = recordKeys.iterator().next();

		// The record class comes from the first token's type only, so all tokens are expected to
		// have the same type.
		Collection<Long> dbIdList = this.recordHashDao.findHashesForKeys(recordKeys);

		Class<?> recordClass = m_recordFactory.getRecordClass(token.getRecordType());
		// HQL names the entity by its fully qualified class name and returns only the ids that
		// exist among dbIdList.
		String queryString = String.format("select rb.id from %s rb where rb.id in (:id)", recordClass.getName());
		Query query = getSession().createQuery(queryString);
		query.setParameterList("id", dbIdList);
		@SuppressWarnings("unchecked")
		List<Number> list = query.list();

		// The map is used as a set of existing ids; every value is null.
		Map<Long, Void> map = Maps.newHashMapWithExpectedSize(list.size());
		for (Number n : list) {
			map.put(n.longValue(), null);
		}
		return new ExistsChecker(map);
	}
	/**
	 * Holds the ids that existed when the checker was built, so later inserts or deletes are not
	 * reflected.
	 */
	private static class ExistsChecker implements RecordExistsChecker {
		private final Map<Long, Void> map;
		public static ExistsChecker newEmptyChecker() {
			Map<Long, Void> map = Collections.emptyMap();
			return new ExistsChecker(map);
		}
		public ExistsChecker(Map<Long, Void> map) {
			this.map = map;
		}
		@Override
		public boolean exists(RecordToken token) {
			// Each call looks up the token's database id again; a token whose id was not among the
			// found ids returns false.
			Long dbId = Record2Dao.getInstance().getRecordHashDao().findHash(RecordKey.fromToken(token));
			return map.containsKey(dbId);
		}
	}
}
