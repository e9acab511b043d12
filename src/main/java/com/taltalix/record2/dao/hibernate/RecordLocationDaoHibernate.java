/*
 * Answers location questions for bib, program, order, holding and item records by running
 * read-only Hibernate queries (HQL and native SQL) on the session from DaoHibernateBase. Bib and
 * program locations are derived by counting the parent location codes of linked items, holdings,
 * orders or sections; getLocationQuery picks the per-type query text and getBibLocations or
 * getProgramLocations turn the count rows into location fields. deriveBibLocations and
 * deriveProgramLocations then merge duplicate codes, sort them by the location table's order and
 * prepend a "multi" total, or return a single "none" field or the stored location fields,
 * depending on behavior settings. The injected collaborators are used without null checks, so each
 * must be set before a method that uses it runs.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.branch.BranchManager;
import com.taltalix.branch.dao.LocationDao;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.BibRecordImpl;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordLinkDao;
import com.taltalix.record2.dao.RecordLocationDao;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;

public class RecordLocationDaoHibernate
	extends DaoHibernateBase
	implements RecordLocationDao
{
	private static Logger logger = Logger.getLogger(RecordLocationDaoHibernate.class);

	/**
	 * Used to load the full bib or program record when a location field instance has to be created
	 * from it.
	 */
	private RecordDao m_recordDao;
	private RecordFactory m_recordFactory;
	/**
	 * Turns a RecordKey into the Long hash that the queries bind as the record's database id.
	 */
	private RecordHashDao m_hashDao;
	private RecordLinkDao m_recordLinkDao;
	/**
	 * Source of the behavior settings that choose which linked record types feed derived locations
	 * and whether "none" is used.
	 */
	private Suite2Lookup m_suite2Lookup;
	private BranchManager m_branchManager;
	/**
	 * Supplies the ordered list of location codes used by _sortLocationCodes.
	 */
	private LocationDao m_locationDao;

	/**
	 * Set RecordDao.
	 *
	 * @param      dao            the  RecordDao object.
	 */
	public void setRecordDao(RecordDao dao)
	{
		m_recordDao = dao;
	}

	/**
	 * Set RecordFactory
	 *
	 * @param factory the recordFactory to set
	 */
	public void setRecordFactory(RecordFactory factory)
	{
		m_recordFactory = factory;
	}
	/**
	 * Set RecordHashDao.
	 *
	 * @param      dao            the  RecordHashDao object.
	 */
	public void setRecordHashDao(RecordHashDao dao)
	{
		m_hashDao = dao;
	}

	/**
	 * Set the RecordLinkDao property
	 * @param dao
	 */
	public void setRecordLinkDao(RecordLinkDao dao)
	{
		m_recordLinkDao = dao;
	}
	/**
	 * @param suite2Lookup the suite2Lookup to set
	 */
	public void setSuite2Lookup(Suite2Lookup suite2Lookup)
	{
		m_suite2Lookup = suite2Lookup;
	}

	public void setBranchManager(BranchManager branchManager)
	{
		m_branchManager = branchManager;
	}
	/**
	 * @param locationDao the locationDao to set
	 */
	public void setLocationDao(LocationDao locationDao)
	{
		m_locationDao = locationDao;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.record2.dao.RecordLocationDao#getBibLocationCodes(int)
	 */

	@Override
	public List<String> getBibLocationCodes(int recordNumber)
	{
		// Delegates with suppressed linked records excluded.
		return getBibLocationCodes(recordNumber, false);
	}

	@Override
	public List<String> getBibLocationCodes(int recordNumber, boolean bIncludeSuppressed)
	{
		// The default covers items, orders and holdings; sections are not included.
		return getBibLocationCodes(recordNumber, bIncludeSuppressed, Arrays.asList(RecordType.ITEM, RecordType.ORDER, RecordType.HOLDING));
	}

	@Override
	public Map<RecordId, Collection<String>> getMapBibLocationCodes(Collection<Record> bibs, boolean includeSuppressed)
	{
		// Returns an immutable empty map, which also keeps an empty list from being bound to the
		// IN clause.
		if ( bibs == null || bibs.size() == 0 ) {
			return Collections.emptyMap();
		}
		StringBuilder sb = new StringBuilder();
		// Pairs each bib-item link with the LocationImpl whose code equals the item's location and
		// expands that location's parentLocationCodes, so each result row is (bib id, one parent
		// code).
		sb.append("select bibItemLink.bib.id, parentLocations from BibItemLink as bibItemLink, LocationImpl as location ")
				.append("join location.parentLocationCodes as parentLocations ")
				.append("join bibItemLink.item as item ");
		// The itemRecord alias exists only when this join is added, so the suppression filter
		// below must stay under the same condition.
		if ( !includeSuppressed )
			sb.append("join item.record as itemRecord ");
		sb.append("where bibItemLink.bib in (:bibs) ")
				.append( "and item.location = location.code ");
		if ( !includeSuppressed ) {
			sb.append("and itemRecord.suppressed = 'false' ");
		}
		Query query = getSession().createQuery(sb.toString());
		query.setParameterList("bibs", bibs);
		query.setReadOnly(true);
		List<Object[]> entries = query.list();
		Map<RecordId,Collection<String>> hMap = new HashMap<RecordId,Collection<String>>(entries.size());
		// Maps each bib's id back to its Record so query rows can be reported by RecordId; every
		// element of bibs must be a BibRecordImpl or the cast below throws ClassCastException.
		Map<Long,Record> hBibMap = new HashMap<Long,Record>(entries.size()); // map local hash to record
		for ( Record record : bibs ) {
			BibRecordImpl bib = (BibRecordImpl)record;
			hBibMap.put(bib.id, record);
		}
		// A HashSet per bib drops repeated parent codes; bibs with no qualifying items get no
		// entry at all. Example: two items of bib id 7 whose locations both have parent code "x"
		// yield one "x" for that bib.
		for ( Object[] entry : entries ) {
			RecordId recId = hBibMap.get((Long)entry[0]).getRecordId();
			Collection<String> lEntries = hMap.get(recId);
			if ( lEntries == null ) {
				lEntries = new HashSet<String>();
				hMap.put(recId, lEntries);
			}
			lEntries.add((String)entry[1]);
		}
		return hMap;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.record2.dao.RecordLocationDao#getBibRecordLocationCodes(int)
	 */

	@Override
	public List<String> getBibRecordLocationCodes(int recordNumber)
	{
		StringBuilder sb = new StringBuilder();
		// Reads the codes stored on the bib itself, not codes derived from linked records, in
		// their stored display order.
		sb.append("select bibLoc.locationCode from BibLocationFieldImpl as bibLoc ");
		sb.append("where bibLoc.parentKey = :id order by bibLoc.displayOrder");
		Query query = getSession().createQuery(sb.toString());
		query.setParameter("id", new RecordKey(RecordType.BIB,recordNumber, ""));
		query.setReadOnly(true);
		return query.list();
	}

	/**
	 * Get list of location codes for a given order record.
	 *
	 * @param  orderKey key of the order record
	 * @return          List of String
	 */
	private List<String> getOrderRecordLocationCodes(RecordKey orderKey)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select orderLoc.locationCode from OrderRecordCMFImpl as orderLoc ");
		sb.append("where orderLoc.parentKey = :id order by orderLoc.displayOrder");
		Query query = getSession().createQuery(sb.toString());
		query.setParameter("id", orderKey);
		query.setReadOnly(true);
		return query.list();
	}

	/**
	 * Get list of location codes for a given holding record.
	 *
	 * @param  holdingKey key of the holding record
	 * @return          List of String
	 */
	private List<String> getHoldingRecordLocationCodes(RecordKey holdingKey)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select holdingLoc.locationCode from HoldingLocationFieldImpl as holdingLoc ");
		sb.append("where holdingLoc.parentKey = :id order by holdingLoc.displayOrder");
		Query query = getSession().createQuery(sb.toString());
		query.setParameter("id", holdingKey);
		query.setReadOnly(true);
		return query.list();
	}
	/**
	 * Get the location code for a given item id
	 * @param itemKey
	 * @return
	 */
	private String getItemRecordLocationCode(RecordKey itemKey)
	{
		StringBuilder sb = new StringBuilder();
		// Native SQL against the item record table, matched by the item's hash; uniqueResult gives
		// null when no row matches.
		sb.append("select itemRec.location from iiirecord.item_record itemRec ");
		sb.append("where itemRec.id = :id");
		Query query = getSession().createSQLQuery(sb.toString());
		query.setParameter("id", m_hashDao.getHash(itemKey));
		query.setReadOnly(true);
		return (String)query.uniqueResult();
	}

	/**
	 * Merge fields sharing a location code, summing their copy counts.
	 *
	 * @param locations
	 * @return
	 */
	private<E extends LocationField<?>> List<E> _mergeDuplicates(Collection<E> locations)
	{
		//
		// collect duplicates, merging copy counts.
		//
		Map<String, E> results = new HashMap<String, E>();
		// Keeps the first field seen for each code and adds the copies of later fields to it, so
		// that first field object is changed in place. Example: A(2), B(1), A(3) gives A(5), B(1).
		for ( E location : locations )
		{
			E field = results.get(location.getLocationCode());
			if ( field != null )
			{
				field.setCopies(field.getCopies() + location.getCopies());
			}
			else
			{
				results.put(location.getLocationCode(), location);
			}
		}
		// Order follows the HashMap, not the input, so callers sort the result afterwards.
		return new ArrayList<E>(results.values());
	}

	/**
	 * Sort location codes using order specified in location table.
	 */
	private<E extends LocationField<?>> List<E> _sortLocationCodes(List<E> locations)
	{
		// Sorts the given list in place and also returns it. Codes absent from orderedCodes get
		// index -1 and so sort ahead of every listed code; Collections.sort is stable, so such
		// codes keep their relative order.
		List<String> orderedCodes = m_locationDao.getOrderedCodes();
		if ( logger.isDebugEnabled() )
		{
			logger.debug("ordered codes = " + orderedCodes);
			logger.debug("presort = " + locations);
		}
		Collections.sort(locations, new LocationCodeComparator(orderedCodes));
		if ( logger.isDebugEnabled() ) logger.debug("postsort = " + locations);

		return locations;
	}

	/**
	 * Ranks location fields by the position of their code in the ordered code list.
	 */
	private class LocationCodeComparator implements Comparator<LocationField>
	{
		private List<String> im_orderedCodes;

		/**
		 * @param orderedCodes
		 */
		LocationCodeComparator(List<String> orderedCodes)
		{
			im_orderedCodes = orderedCodes;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(LocationField o1, LocationField o2)
		{
			int nRank1 = im_orderedCodes.indexOf(o1.getLocationCode());
			int nRank2 = im_orderedCodes.indexOf(o2.getLocationCode());

			// Indexes are -1 or a valid list position, so the subtraction cannot overflow.
			// Example: with ordered codes [a, b, c], comparing b to a gives 1 - 0 = 1, so a sorts
			// first.
			return nRank1 - nRank2;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			return false;
		}
	}

	/**
	 * Same ranking as LocationCodeComparator, applied to query rows whose location code sits at
	 * index 1.
	 */
	private class RecordLocationCodeComparator implements Comparator<Object[]>
	{
		private List<String> im_orderedCodes;

		/**
		 * @param orderedCodes
		 */
		RecordLocationCodeComparator(List<String> orderedCodes)
		{
			im_orderedCodes = orderedCodes;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object[] o1, Object[] o2)
		{
			int nRank1 = im_orderedCodes.indexOf((String)o1[1]);
			int nRank2 = im_orderedCodes.indexOf((String)o2[1]);

			return nRank1 - nRank2;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			return (obj == this);
		}
	}

	public List<String> getBibLocationCodes(int recordNumber, boolean includeSuppressed, Collection<RecordType> rectypes)
	{
		// Runs one non-count query per record type and unions the parent codes, so the returned
		// list has no duplicates and no defined order.
		logger.debug("getBibLocationCodes " + recordNumber + ":" + rectypes);
		Set<String> locationCodes = new HashSet<String>();
		// The bib hash is computed once and bound to each per-type query.
		Long bibHash = m_hashDao.getHash(new RecordKey(RecordType.BIB,recordNumber, ""));
		for ( RecordType rectype : rectypes )
		{
			Query query = getSession().createQuery(getLocationQuery(rectype,includeSuppressed,false));
			query.setParameter("bibHash", bibHash);
			query.setReadOnly(true);
			List<String> locationResults = query.list();
			logger.info("adding locations " + locationResults);
			locationCodes.addAll(locationResults);
		}
		return new ArrayList<String>(locationCodes);
	}
	/**
	 * Each builder selects parent location codes grouped by code, and when bCounts is set also
	 * count(*), which counts the joined rows behind each parent code.
	 */
	private String getHoldingLocationQuery(boolean bIncludeSuppressed, boolean bCounts)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select parentLocations");
		if ( bCounts )
		{
			sb.append(",count(*)");
		}
		// The join goes through every entry in the holding's location list, so a holding with two
		// location entries under the same parent adds 2 to that parent's count.
		sb.append(" from BibHoldingLink as bibHoldingLink, LocationImpl as location ")
			.append("join bibHoldingLink.bib as bib ")
			.append("join location.parentLocationCodes as parentLocations ")
			.append("join bibHoldingLink.holding as holding ")
			.append("join holding.record as holdingRecord ")
			.append("join holding.locationList as holdingLocationList ")
			.append("where bib.id = :bibHash ")
			.append("and location.code = holdingLocationList.locationCode ");
		if ( !bIncludeSuppressed )
		{
			sb.append("and holdingRecord.suppressed = 'false' ");
		}
		sb.append("group by parentLocations ");
		return sb.toString();
	}
	/**
	 * Same shape as the holding query, joined through each order's location list.
	 */
	private String getOrderLocationQuery(boolean bIncludeSuppressed, boolean bCounts)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select parentLocations");
		if ( bCounts )
		{
			sb.append(",count(*)");
		}
		sb.append(" from BibOrderLink as bibOrderLink, LocationImpl as location ")
			.append("join bibOrderLink.bib as bib ")
			.append("join location.parentLocationCodes as parentLocations ")
			.append("join bibOrderLink.order as orderrec ")
			.append("join orderrec.record as orderRecord ")
			.append("join orderrec.locationList as orderLocationList ")
			.append("where bib.id = :bibHash ")
			.append("and location.code = orderLocationList.locationCode ");
		if ( !bIncludeSuppressed )
		{
			sb.append("and orderRecord.suppressed = 'false' ");
		}
		sb.append("group by parentLocations ");
		return sb.toString();
	}
	/**
	 * Items carry a single location, so each linked item adds one row for each parent of its
	 * location.
	 */
	private String getItemLocationQuery(boolean bIncludeSuppressed, boolean bCounts)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select parentLocations");
		if ( bCounts )
		{
			sb.append(",count(*)");
		}
		sb.append(" from BibItemLink as bibItemLink, LocationImpl as location ")
			.append("join bibItemLink.bib as bib ")
			.append("join location.parentLocationCodes as parentLocations ")
			.append("join bibItemLink.item as item ")
			.append("join item.record as itemRecord ")
			.append("where bib.id = :bibHash ")
			.append( "and item.location = location.code ");
		if ( !bIncludeSuppressed )
		{
			sb.append("and itemRecord.suppressed = 'false' ");
		}
		sb.append("group by parentLocations ");
		return sb.toString();
	}
	private String getSectionLocationQuery(boolean bIncludeSuppressed, boolean bCounts)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select parentLocations");
		if ( bCounts )
		{
			sb.append(",count(*)");
		}
		// Binds the parent record under recHash rather than bibHash, and filters suppression on
		// the section row itself.
		sb.append(" from SectionRecordImpl as sc, LocationImpl as location ")
			.append("join location.parentLocationCodes as parentLocations ")
			.append("where sc.parent.id = :recHash ")
			.append( "and sc.locationCode = location.code ");
		if ( !bIncludeSuppressed )
		{
			sb.append("and sc.suppressed = 'false' ");
		}
		sb.append("group by parentLocations ");
		return sb.toString();
	}
	/**
	 * Any record type other than item, holding, order or section throws RuntimeException.
	 */
	private String getLocationQuery(RecordType rectype, boolean bIncludeSuppressed, boolean bCounts)
	{
		if ( rectype.equals(RecordType.ITEM) )
		{
			return getItemLocationQuery(bIncludeSuppressed, bCounts);
		}
		if ( rectype.equals(RecordType.HOLDING) )
		{
			return getHoldingLocationQuery(bIncludeSuppressed, bCounts);
		}
		if ( rectype.equals(RecordType.ORDER) )
		{
			return getOrderLocationQuery(bIncludeSuppressed, bCounts);
		}
		if ( rectype.equals(RecordType.SECTION) )
		{
			return getSectionLocationQuery(bIncludeSuppressed, bCounts);
		}
		throw new RuntimeException("Unhandled record type");
	}
	/**
	 * Invoke location count query to obtain list of locations.  Convert location codes to pseudo parent locations.
	 * @param bibKey
	 * @return
	 */
	private List<LocationField<BibRecord>> getBibLocations(RecordKey bibKey, BibRecord bib, boolean includeSuppressed, Collection<RecordType> rectypes)
	{
		// Rows from the per-type queries are appended without merging, so the same parent code can
		// appear once per record type; deriveBibLocations merges them later.
		logger.debug("getBibLocations " + bibKey + ":" + rectypes);
		List<Object[]> locations = new ArrayList<Object[]>();
		Long bibHash = m_hashDao.getHash(bibKey);
		for ( RecordType rectype : rectypes )
		{
			Query query = getSession().createQuery(getLocationQuery(rectype,includeSuppressed,true));
			query.setParameter("bibHash", bibHash);
			query.setReadOnly(true);
			List<Object[]> locationResult = query.list();
			locations.addAll(locationResult);
		}
		// The bib is loaded only when the caller did not pass one, since it is needed to create
		// the field instances.
		if ( bib == null )
		{
			bib = (BibRecord)m_recordDao.findByKey(bibKey);
		}
		List<LocationField<BibRecord>> lLocations = new ArrayList<LocationField<BibRecord>>();
		for ( Object[] locationObj : locations )
		{
			LocationField<BibRecord> locationField = bib.newLocationInstance();
			locationField.setLocationCode((String)locationObj[0]);
			// Each row is (parent code, count); count(*) is read as a Long and narrowed to int.
			locationField.setCopies(((Long)locationObj[1]).intValue());
			lLocations.add(locationField);
		}
		return lLocations;
	}
	/**
	 * Get all valid distinct location codes from entities linked to a bib through item, holding and order links
	 * @param recordNumber
	 * @return List<String> of location codes
	 */
	@Override
	public List<String> getBibLinkedLocationCodes(int recordNumber)
	{
		// Unlike getBibLocationCodes, this returns the raw location codes of linked items,
		// holdings and orders rather than parent codes, and it always leaves out suppressed linked
		// records.
		Set<String> locationCodes = new HashSet<String>();
		logger.info("getBibLinkedLocationCodes");
		Long bibHash = m_hashDao.getHash(new RecordKey(RecordType.BIB,recordNumber, ""));
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct item.location from BibItemLink as bibItemLink ")
		.append("join bibItemLink.bib as bib ")
		.append("join bibItemLink.item as item ")
		.append("join item.record as itemRecord ")
		.append("where bib.id = :bibHash ")
		.append("and itemRecord.suppressed = 'false' ");
		Query query = getSession().createQuery(sb.toString());
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		// Each query's distinct codes go into one set, so a code shared by an item and an order
		// appears once.
		locationCodes.addAll(query.list());
		sb = new StringBuilder();
		sb.append("select distinct holdingLocationList.locationCode from BibHoldingLink as bibHoldingLink ")
		.append("join bibHoldingLink.bib as bib ")
		.append("join bibHoldingLink.holding as holding ")
		.append("join holding.record as holdingRecord ")
		.append("join holding.locationList as holdingLocationList ")
		.append("where bib.id = :bibHash ")
		.append("and holdingRecord.suppressed = 'false' ");
		query = getSession().createQuery(sb.toString());
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		locationCodes.addAll(query.list());

		sb = new StringBuilder();
		sb.append("select distinct orderLocationList.locationCode from BibOrderLink as bibOrderLink ")
		.append("join bibOrderLink.bib as bib ")
		.append("join bibOrderLink.order as orderrec ")
		.append("join orderrec.record as orderRecord ")
		.append("join orderrec.locationList as orderLocationList ")
		.append("where bib.id = :bibHash ")
		.append("and orderRecord.suppressed = 'false' ");
		query = getSession().createQuery(sb.toString());
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		locationCodes.addAll(query.list());
		return new ArrayList<String>(locationCodes);
	}
	/** get list of distinct item locations for this bib record
	 * @param recordNumber
	 * @return
	 */
	@Override
	public Collection<String> getBibItemLocationCodes(int recordNumber)
	{
		// Has no suppression filter, so suppressed items count too; the set is returned as-is.
		Set<String> locationCodes = new HashSet<String>();
		logger.info("getBibItemLocationCodes");
		Long bibHash = m_hashDao.getHash(new RecordKey(RecordType.BIB,recordNumber, ""));
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct item.location from BibItemLink as bibItemLink ")
		.append("join bibItemLink.bib as bib ")
		.append("join bibItemLink.item as item ")
		.append("join item.record as itemRecord ")
		.append("where bib.id = :bibHash ");
		Query query = getSession().createQuery(sb.toString());
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		locationCodes.addAll(query.list());

		return locationCodes;
	}
	/**
	 * Find all location codes for this record according to behavior preferences.
	 *
	 * @param  recordKey  key of the bib record
	 * @return            List of location codes
	 */
	@Override
	public List<LocationField<BibRecord>> deriveBibLocations( RecordKey recordKey )
	{
		// Keys that are not bib keys give an empty list without touching the database.
		if ( recordKey.getRecordType() != RecordType.BIB )
		{
			return Collections.emptyList();
		}
		BibRecord bib = (BibRecord) m_recordDao.findByKey(recordKey);
		// get behavior location
		String sRectypes = m_suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES,"def");
		Set<RecordType> rectypes = new HashSet<RecordType>();
		for ( int i = 0; i < sRectypes.length(); i++ )
		{
			// Section codes are skipped here; sections feed program locations in
			// deriveProgramLocations.
			if ( sRectypes.charAt(i) != RecordType.SECTION.getCode() ) // don't include location codes for section records in this method
			{
				rectypes.add(RecordType.getByCode(sRectypes.charAt(i)));
			}
		}
		// Types with no links for this bib are removed so that no query runs for them.
		if ( rectypes.contains(RecordType.ITEM) )
		{
			if ( m_recordLinkDao.getBibItemLinkCount(recordKey.getRecordNumber()) == 0 )
			{
				rectypes.remove(RecordType.ITEM);
			}
		}
		if ( rectypes.contains(RecordType.HOLDING) )
		{
			if ( m_recordLinkDao.getBibHoldingLinkCount(recordKey.getRecordNumber()) == 0 )
			{
				rectypes.remove(RecordType.HOLDING);
			}
		}
		if ( rectypes.contains(RecordType.ORDER) )
		{
			if ( m_recordLinkDao.getBibOrderLinkCount(recordKey.getRecordNumber()) == 0 )
			{
				rectypes.remove(RecordType.ORDER);
			}
		}
		boolean useNone = m_suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.LINK_MAINTENANCE_LOCNONE,"def");
		// With no usable types and the "none" behavior off, the locations stored on the bib are
		// returned instead.
		if ( rectypes.isEmpty() && !useNone )
		{
			return getBibRecordLocations(recordKey); // use bib_record_location
		}
		// Suppressed linked records are counted here. If no types remain, because the "none"
		// behavior is on, this yields an empty list and the "none" field below.
		List<LocationField<BibRecord>> locations = getBibLocations(recordKey, bib, true, rectypes);
		if ( locations.isEmpty() )
		{
			// A single placeholder field with code "none" and zero copies stands in for an empty
			// result.
			LocationField<BibRecord> multifld = bib.newLocationInstance();
			multifld.setLocationCode("none");
			multifld.setCopies(0);
			return Collections.singletonList( multifld );
		}

		// A single row is returned as it stands. With two or more rows a "multi" total is always
		// added, even if merging leaves one code. Example: item A(2), order A(1), item B(4) merge
		// to A(3), B(4), sort by location table order, then multi(7) goes first.
		if ( locations.size() > 1 )
		{
			locations = _mergeDuplicates(locations);
			locations = _sortLocationCodes(locations);

			LocationField<BibRecord> multifld = bib.newLocationInstance();
			multifld.setLocationCode("multi");
			multifld.setCopies(getCopiesSum(locations));
			locations.add(0,multifld);
		}
		return locations;
	}

	@Override
	public List<LocationField<ProgramRecord>> deriveProgramLocations( RecordKey recordKey )
	{
		// Keys that are not program keys give an empty list.
		if ( recordKey.getRecordType() != RecordType.PROGRAM )
		{
			return Collections.emptyList();
		}
		// Section-derived locations are used only when the behavior string contains the section
		// type; otherwise the stored program locations are returned.
		if ( !m_suite2Lookup.getBehaviorString(BehaviorKeyConstant.LINK_MAINTENANCE_RECTYPES,"def").contains(RecordType.SECTION.toString()) )
		{
			return getProgramRecordLocations(recordKey);
		}
		boolean useNone = m_suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.LINK_MAINTENANCE_LOCNONE,"def");
		ProgramRecord prog = (ProgramRecord)m_recordDao.findByKey(recordKey);
		// No linked sections gives either the "none" placeholder or the stored program locations,
		// depending on the "none" behavior.
		if ( m_recordLinkDao.getProgramSectionLinkCount(recordKey.getRecordNumber()) == 0 )
		{
			if ( useNone )
			{
				LocationField<ProgramRecord> multifld = prog.newLocationInstance();
				multifld.setLocationCode("none");
				multifld.setCopies(0);
				return Collections.singletonList( multifld );
			}
			else
			{
				return getProgramRecordLocations(recordKey);
			}
		}
		// Suppressed sections are counted. An empty result is returned as an empty list, not as a
		// "none" field.
		List<LocationField<ProgramRecord>> locations = getProgramLocations(recordKey,prog);
		if ( locations.size() > 1 )
		{
			locations = _mergeDuplicates(locations);
			// The list is sorted in place, so the returned value is not needed here.
			_sortLocationCodes(locations);

			LocationField<ProgramRecord> multifld = prog.newLocationInstance();
			multifld.setLocationCode("multi");
			multifld.setCopies(getCopiesSum(locations));
			locations.add(0,multifld);
		}
		return locations;
	}

	private List<LocationField<ProgramRecord>> getProgramLocations(RecordKey progKey, ProgramRecord prog)
	{
		logger.debug("getProgramLocations " + progKey);
		List<Object[]> locations = new ArrayList<Object[]>();
		Long recHash = m_hashDao.getHash(progKey);
		// A single counting query over sections, including suppressed ones, with the program's
		// hash bound as recHash.
		Query query = getSession().createQuery(getLocationQuery(RecordType.SECTION,true,true));
		query.setParameter("recHash", recHash);
		query.setReadOnly(true);
		List<Object[]> locationResult = query.list();
		locations.addAll(locationResult);
		List<LocationField<ProgramRecord>> lLocations = new ArrayList<LocationField<ProgramRecord>>();
		for ( Object[] locationObj : locations )
		{
			LocationField<ProgramRecord> locationField = prog.newLocationInstance();
			locationField.setLocationCode((String)locationObj[0]);
			locationField.setCopies(((Long)locationObj[1]).intValue());
			lLocations.add(locationField);
		}
		return lLocations;
	}

	private<E extends LocationField<?>> int getCopiesSum(Collection<E> fields)
	{
		// The sum is an int; an empty collection gives 0.
		int nTotal = 0;
		for ( E field : fields )
		{
			nTotal += field.getCopies();
		}
		return nTotal;
	}

	/**
	 * Get stored location codes in definition order.
	 *
	 * @param  key
	 * @return            List of location codes
	 */
	@Override
	public List<String> getLocationCodes( RecordKey key )
	{
		// Bib, order and holding keys return their stored codes in display order.
		RecordType recordType = key.getRecordType();
		if ( recordType == RecordType.BIB )
		{
			return getBibRecordLocationCodes(key.getRecordNumber());
		}
		if ( recordType == RecordType.ORDER )
		{
			return getOrderRecordLocationCodes(key);
		}
		if ( recordType == RecordType.HOLDING )
		{
			return getHoldingRecordLocationCodes(key);
		}
		if ( recordType == RecordType.ITEM )
		{
			// Items have one stored code; when no row matches, the list holds a single null.
			return Collections.singletonList(getItemRecordLocationCode(key));
		}
		// Any other record type throws RuntimeException.
		throw new RuntimeException("Unhandled record type");
	}

	/**
	 * Native SQL giving one row per linked item, (rechash2id of the item id, item location), in
	 * the bib's item display order.
	 */
	private final String itemsAndLocations =
		  "SELECT rechash2id(item.id),location "
		+ "FROM iiirecord.bib_record_item_record_link bil "
		+ "JOIN iiirecord.item_record item ON item.id = bil.item_record_id "
		+ "WHERE bib_record_id = :bibHash "
		+ "ORDER BY items_display_order";
	@Override
	public List<Object[]> getItemsAndLocations( RecordKey bibKey )
	{
		Long bibHash = m_hashDao.getHash(bibKey);
		Query query = getSession().createSQLQuery(itemsAndLocations);
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		return query.list();
	}

	/**
	 * Groups by order and display position and keeps the lowest location_code, so an order with
	 * several location entries gives one row.
	 */
	private final String ordersAndLocations =
		  "SELECT rechash2id(order_cmf.order_record_id),min(location_code) "
		+ "FROM iiirecord.bib_record_order_record_link bol "
		+ "JOIN iiirecord.order_record_cmf order_cmf ON order_cmf.order_record_id = bol.order_record_id "
		+ "WHERE bib_record_id = :bibHash "
		+ "GROUP BY order_cmf.order_record_id,bol.orders_display_order "
		+ "ORDER BY orders_display_order";

	@Override
	public List<Object[]> getOrdersAndLocations( RecordKey bibKey )
	{
		Long bibHash = m_hashDao.getHash(bibKey);
		Query query = getSession().createSQLQuery(ordersAndLocations);
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		return query.list();
	}
	/**
	 * Same grouping as the order query, applied to holdings and their location table.
	 */
	private final String holdingsAndLocations =
		  "SELECT rechash2id(holding_location.holding_record_id),min(location_code) "
		+ "FROM iiirecord.bib_record_holding_record_link bol "
		+ "JOIN iiirecord.holding_record_location holding_location ON holding_location.holding_record_id = bol.holding_record_id "
		+ "WHERE bib_record_id = :bibHash "
		+ "GROUP BY holding_location.holding_record_id,bol.holdings_display_order "
		+ "ORDER BY holdings_display_order";

	@Override
	public List<Object[]> getHoldingsAndLocations( RecordKey bibKey )
	{
		Long bibHash = m_hashDao.getHash(bibKey);
		Query query = getSession().createSQLQuery(holdingsAndLocations);
		query.setParameter("bibHash", bibHash);
		query.setReadOnly(true);
		return query.list();
	}
	@Override
	public List<LocationField<BibRecord>> getBibRecordLocations(RecordKey bibKey)
	{
		return _getRecordLocations(bibKey, "BibLocationFieldImpl");
	}
	@Override
	public List<LocationField<ProgramRecord>> getProgramRecordLocations(RecordKey progKey)
	{
		return _getRecordLocations(progKey, "ProgramLocationFieldImpl");
	}

	/**
	 * The entity name is joined into the HQL text; only the two fixed names from the methods above
	 * are passed in. Returns the mapped field entities in display order, cast without a check to
	 * the caller's element type.
	 */
	@SuppressWarnings("unchecked")
	private <E extends LocationField<?>> List<E> _getRecordLocations(RecordKey progKey, String implName)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("select recLoc from " + implName + " as recLoc ");
		sb.append("where recLoc.parentKey = :id order by recLoc.displayOrder");
		Query query = getSession().createQuery(sb.toString());
		query.setParameter("id", progKey);
		query.setReadOnly(true);
		return (List<E>)query.list();
	}
	@Override
	public void persist(LocationField field)
	{
		// Makes the field persistent in the current session; Hibernate writes it on flush or
		// commit.
		getSession().persist(field);
	}
}
