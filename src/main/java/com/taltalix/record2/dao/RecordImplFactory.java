/*
 * Builds Record objects for a RecordType by calling the RecordId constructor of the RecordImpl
 * subclass registered for that type, through reflection. It then attaches a RecordBase loaded
 * through Hibernate. Single creation looks up one base either by record hash or by a query on
 * number, type and campus code. Bulk creation first loads all bases in one query, then matches
 * each token to its base by RecordId. The type table is static, and each factory constructor
 * refills it with the same entries.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.util.IncrementalDeployments;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public final class RecordImplFactory implements RecordFactory
{
	/**
	 * Shared by all factory instances; each constructor puts fresh RecordDefinitions here, which
	 * discards their cached constructors. Types never registered map to null.
	 */
	private static EnumMap<RecordType, RecordDefinition> m_recordDefns = new EnumMap<RecordType, RecordDefinition>(RecordType.class);

	protected RecordBaseDaoHibernate m_recordBaseDao;

	/**
	 * The argument is cast to RecordBaseDaoHibernate, so any other RecordBaseDao implementation
	 * fails here with ClassCastException.
	 */
	public void setRecordBaseDao(RecordBaseDao dao)
	{
		m_recordBaseDao = (RecordBaseDaoHibernate) dao;
	}

	private interface RecordBaseDao
	{
		public RecordBase findById(RecordId recId);
	}

    protected static Logger logger = Logger.getLogger(RecordImplFactory.class);

	public RecordImplFactory()
	{
		m_recordDefns.put(RecordType.BIB, new RecordDefinition(BibRecordImpl.class));
		m_recordDefns.put(RecordType.ORDER, new RecordDefinition(OrderRecordImpl.class));
		m_recordDefns.put(RecordType.HOLDING, new RecordDefinition(HoldingRecordImpl.class));
		m_recordDefns.put(RecordType.AUTHORITY, new RecordDefinition(AuthorityRecordImpl.class));
		m_recordDefns.put(RecordType.ITEM, new RecordDefinition(ItemRecordImpl.class));
        m_recordDefns.put(RecordType.PATRON, new RecordDefinition(PatronRecordImpl.class));
        m_recordDefns.put(RecordType.COURSE, new RecordDefinition(CourseRecordImpl.class));
        m_recordDefns.put(RecordType.INVOICE, new RecordDefinition(InvoiceRecordImpl.class));
        m_recordDefns.put(RecordType.VENDOR, new RecordDefinition(VendorRecordImpl.class));
        m_recordDefns.put(RecordType.RESOURCE, new RecordDefinition(ResourceRecordImpl.class));
        m_recordDefns.put(RecordType.LICENSE, new RecordDefinition(LicenseRecordImpl.class));
        m_recordDefns.put(RecordType.CONTACT, new RecordDefinition(ContactRecordImpl.class));
        m_recordDefns.put(RecordType.PROGRAM, new RecordDefinition(ProgramRecordImpl.class));
        m_recordDefns.put(RecordType.SECTION, new RecordDefinition(SectionRecordImpl.class));
        m_recordDefns.put(RecordType.VOLUME, new RecordDefinition(VolumeRecordImpl.class));
        m_recordDefns.put(RecordType.COMMUNITY, new RecordDefinition(CommunityRecordImpl.class));
        m_recordDefns.put(RecordType.COLLECTION, new RecordDefinition(CollectionRecordImpl.class));
        m_recordDefns.put(RecordType.DIGITEM, new RecordDefinition(DigitalItemRecordImpl.class));
        m_recordDefns.put(RecordType.MEMBER, new RecordDefinition(MemberRecordImpl.class));
        m_recordDefns.put(RecordType.INST, new RecordDefinition(InstRecordImpl.class));
        m_recordDefns.put(RecordType.LOCALHOLDING, new RecordDefinition(LocalHoldingRecordImpl.class));
        m_recordDefns.put(RecordType.LOCALITEM, new RecordDefinition(LocalItemRecordImpl.class));
        m_recordDefns.put(RecordType.LOCALORDER, new RecordDefinition(LocalOrderRecordImpl.class));
	}

	/**
	 * Returns null for a type with no registered definition rather than throwing.
	 */
	@Override
	public Class<? extends Record> getRecordClass(RecordType rectype)
	{
		RecordDefinition def = m_recordDefns.get(rectype);
		return def == null ? null : def.getRecordClass();
	}


	@Override
	public Record createRecord(RecordId recId)
	{
		return createRecord(recId, m_recordBaseDao);
	}

	/**
	 * Any failure is logged and turns into a null return. That includes an unregistered type,
	 * where recDefn is null, and a failing constructor or lookup. createRecords, by contrast,
	 * rethrows.
	 */
	private Record createRecord(RecordId recId, RecordBaseDao dao)
	{
		Record record = null;

		try
		{
			RecordDefinition recDefn = m_recordDefns.get(recId.getRecordType());
			record = recDefn.createRecord(recId, dao, null);
		}
		catch (Throwable e)
		{
			logger.error(e);
		}

		return record;
	}


	/**
	 * All bases are loaded in one batch before any record is built, and records are returned in
	 * token order. The first failure is rethrown unchecked and abandons the remaining tokens.
	 * Duplicate tokens get separate records that share the same RecordBase instance from the map.
	 */
	@Override
	public Collection<Record> createRecords(Collection<? extends RecordToken> recIds)
	{
		Map<RecordId, RecordBase> bases = m_recordBaseDao.batchLoad(recIds);

		Collection<Record> result = Lists.newArrayList();
		for (RecordToken token: recIds)
		{
			Record record = null;
			try
			{
				RecordDefinition recDefn = m_recordDefns.get(token.getRecordType());

				RecordId recId = RecordId.fromToken(token);
				record = recDefn.createRecord(recId, m_recordBaseDao, bases);
			}
			catch (Throwable e)
			{
				throw Throwables.propagate(e);
			}
			result.add(record);
		}

		return result;
	}


	private static class RecordDefinition
	{
		private Class<? extends Record> im_recordClass;
		private Constructor<? extends Record> im_recordCtor;

		private RecordDefinition(Class<? extends Record> recordClass)
		{
			im_recordClass = recordClass;
		}

		private Class<? extends Record> getRecordClass()
		{
			return im_recordClass;
		}

		/**
		 * The constructor is cached in the definition after the first lookup, so later calls skip
		 * reflection.
		 */
		private Record createRecord(RecordId recId, RecordBaseDao dao, Map<RecordId, RecordBase> baseMap) throws Exception
		{
			// Retrieve and cache the constructor on first use
			//
			if (im_recordCtor == null)
				im_recordCtor = getRecordClass().getDeclaredConstructor(RecordId.class);

			Record r = im_recordCtor.newInstance(recId);

			// When a map is passed it is the only source: a token missing from it gets no loaded
			// base, even if the dao could find one.
			RecordBase base = baseMap != null ?
					baseMap.get(recId) :
					(dao != null ? dao.findById(recId) : null);

			// Without a loaded base, r keeps whatever RecordBase its own constructor set up. The
			// cast assumes every registered class extends RecordImpl.
			if (base != null)
				((RecordImpl) r).setRecordBase(base);

			return r;
		}
	}


	/**
	 *	Looks up the RecordBase for a record, either through the record hash
	 *	or by record number, type and campus code.
	 */
	private static class RecordBaseDaoHibernate extends DaoHibernateBase implements RecordBaseDao
	{
		@Override
		public RecordBase findById(RecordId recId)
		{
			// Two lookup paths: when hash lookup is available, the row id comes from the record
			// hash; otherwise a criteria query matches number, type and campus code.
			if (IncrementalDeployments.hasRecordHashLookup())
				return get(recId);

			RecordImplFactory.logger.debug("RecordBase findRecordBaseById " + recId);

			RecordType rectype = recId.getRecordType();

			// uniqueResult gives null when nothing matches and throws when more than one row
			// matches.
			RecordBase  base = ((RecordBase)
			getSession().createCriteria(RecordBase.class)
				.createAlias ("recordId", "recordId")
				.add(Restrictions.eq("recordId.recordNumber", recId.getRecordNumber()))
				.add(Restrictions.eq("recordId.recordType",  rectype))
				.add(Restrictions.eq("recordId.campusCode",  recId.getCampusCode()))
				.uniqueResult());

			RecordImplFactory.logger.debug("RecordBase foundById = " + recId);
			return base;
		}

		private RecordBase get(RecordId recId)
		{
			RecordHashDao hashDao = Record2Dao.getInstance().getRecordHashDao();

			Long dbId =  hashDao.findHash(recId);

			RecordBase base = null;
			// A missing hash entry returns null without touching the session.
			if (dbId != null)
				base = (RecordBase) getSession().get(RecordBase.class, dbId);

			RecordImplFactory.logger.debug("RecordBase foundById = " + recId);

			return base;
		}

		/**
		 * Always resolves row ids through the record hash, whatever hasRecordHashLookup reports.
		 * The map is keyed by each loaded base's own RecordId, so createRecords finds a base only
		 * when it equals RecordId.fromToken(token).
		 */
		public Map<RecordId, RecordBase> batchLoad(Collection<? extends RecordToken> recIds)
		{
			RecordHashDao hashDao = Record2Dao.getInstance().getRecordHashDao();

			Collection<Long> dbIds =  hashDao.findHashesForKeys(recIds);

			Criteria c = getSession().createCriteria(RecordBase.class)
				.add(Restrictions.in("id", dbIds));
			Collection<RecordBase> bases = list(c);
			Map<RecordId, RecordBase> baseMap = Maps.newHashMapWithExpectedSize(bases.size());
			for (RecordBase base: bases)
				baseMap.put(base.getRecordId(), base);

			return baseMap;
		}
	}


}
