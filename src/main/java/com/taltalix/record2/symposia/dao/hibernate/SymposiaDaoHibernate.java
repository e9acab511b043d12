/*
 * Data access for a records hierarchy of communities, collections, digital items and their blobs,
 * plus slide shows and a list of whitelisted IP addresses, all run through the Hibernate session
 * supplied by DaoHibernateBase. Most reads run named queries whose names are a mapped
 * implementation class's fully qualified name plus a suffix, and they bind the record number taken
 * from a key object. Reads that need paging by position, sorting by title or date, descendant
 * trees or blob counts build native SQL strings in private helpers and turn the raw rows into key
 * objects. Slide show, slide show link and whitelist writes call save, saveOrUpdate or delete on
 * the same session. Most of those single-object writes flush right away and then clear the
 * session.
 */
package com.taltalix.record2.symposia.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.DigitalItemRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.CollectionRecordImpl;
import com.taltalix.record2.dao.CommunityCollectionLink;
import com.taltalix.record2.dao.CommunityRecordImpl;
import com.taltalix.record2.dao.DigitalItemRecordImpl;
import com.taltalix.record2.symposia.BlobStatisticsKey;
import com.taltalix.record2.symposia.CollectionImage;
import com.taltalix.record2.symposia.CollectionKey;
import com.taltalix.record2.symposia.CommunityCollectionNode;
import com.taltalix.record2.symposia.CommunityKey;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemCreationInfo;
import com.taltalix.record2.symposia.DigitalItemKey;
import com.taltalix.record2.symposia.MemberKey;
import com.taltalix.record2.symposia.SlideShow;
import com.taltalix.record2.symposia.SlideShowDigitalItemBlob;
import com.taltalix.record2.symposia.SymposiaSortOrder;
import com.taltalix.record2.symposia.WhitelistIp;
import com.taltalix.record2.symposia.dao.DigitalItemBlobImpl;
import com.taltalix.record2.symposia.dao.SlideShowDigitalItemBlobImpl;
import com.taltalix.record2.symposia.dao.SlideShowImpl;
import com.taltalix.record2.symposia.dao.SymposiaDao;
import com.taltalix.record2.symposia.dao.WhitelistIpImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate implementation of {@link SymposiaDao}.
 */
public class SymposiaDaoHibernate extends DaoHibernateBase implements SymposiaDao{
	/**
	 * Written to only by findItemByBlobId, where a failed lookup is logged here instead of being
	 * thrown.
	 */
	private Logger logger = Logger.getLogger(SymposiaDaoHibernate.class);

	/**
	 * @see SymposiaDao#findCommunityNodes()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityNode> findCommunityNodes() {
		// The query name is the mapped class's fully qualified name plus a suffix, so moving or
		// renaming CommunityRecordImpl changes the name that the Hibernate mapping must declare;
		// the list is returned unchecked as CommunityNode rows.
		return getSession().getNamedQuery(
				CommunityRecordImpl.class.getName() + ".findCommunityNodes"
		).list();
	}

	/**
	 * @see SymposiaDao#findCommunityCollectionNodes()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityCollectionNode> findCommunityCollectionNodes() {
		// Same naming rule as above, but the query is registered under CommunityCollectionLink, so
		// it lives with that class's mapping.
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findCommunityCollectionNodes"
		).list();
	}

	/**
	 * @see SymposiaDao#findSubcommunities(CommunityKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityKey> findSubcommunities(CommunityKey community) {
		// Only the community's record number is bound as "recnum"; a null community fails with a
		// NullPointerException before any query runs.
		return getSession().getNamedQuery(
				CommunityRecordImpl.class.getName() + ".findCommunityKeys"
		).setInteger(
				"recnum", community.getRecordNumber()
		).list();
	}
		
	/**
	 * @see SymposiaDao#findAllSubcommunities(CommunityKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityKey> findAllSubcommunities(CommunityKey community) {
		return getSession().getNamedQuery(
				CommunityRecordImpl.class.getName() + ".findAllCommunityKeys"
		).setInteger(
				"recnum", community.getRecordNumber()
		).list();
		
	}
	
	/**
	 * @see SymposiaDao#findCollections(CommunityKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionKey> findCollections(CommunityKey community) {
		// Binds the community's record number and returns collection keys from the link mapping;
		// an empty list comes back when nothing matches.
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findCollectionKeys"
		).setInteger(
				"recnum", community.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findAllCollections(CommunityKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionKey> findAllCollections(CommunityKey community) {
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findAllCollectionKeys"
		).setInteger(
				"recnum", community.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findCollectionImages(CommunityKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionImage> findCollectionImages(CommunityKey community) {
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findCollectionImages"
		).setInteger(
				"recnum", community.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findAllCollectionImages(CommunityKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionImage> findAllCollectionImages(CommunityKey community) {
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findAllCollectionImages"
		).setInteger(
				"recnum", community.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findConfidentialCollectionsForMember(CommunityKey, MemberKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionKey> findConfidentialCollectionsForMember(CommunityKey community, MemberKey member) {
		// A null member short-circuits to the shared immutable empty list without touching the
		// session, so callers must not try to add to the result.
		if (member == null) {
			return Collections.EMPTY_LIST;
		}
		// Two parameters are bound here: the community as "communityNum" and the member as
		// "memberNum".
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findConfidentialCollectionsForMember"
		).setInteger(
				"communityNum", community.getRecordNumber()
		).setInteger(
				"memberNum", member.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findConfidentialCollectionImagesForMember(CommunityKey, MemberKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionImage> findConfidentialCollectionImagesForMember(CommunityKey community, MemberKey member) {
		// Same null-member rule as findConfidentialCollectionsForMember: an immutable empty list
		// and no query.
		if (member == null) {
			return Collections.EMPTY_LIST;
		}
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName() + ".findConfidentialCollectionImagesForMember"
		).setInteger(
				"communityNum", community.getRecordNumber()
		).setInteger(
				"memberNum", member.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findNumberOfItems(CollectionKey, boolean)
	 */
	@Override
	public int findNumberOfItems(CollectionKey collection, boolean showSuppress) {
		// The flag only picks which of two count queries runs; the one whose name ends in
		// NoSuppression is used when suppressed items should be counted too.
		if ( showSuppress ) {
			Number value = (Number)getSession().getNamedQuery(
					DigitalItemRecordImpl.class.getName() + ".countItemKeysForCollectionNoSuppression"
			).setInteger(
					"recnum", collection.getRecordNumber()
			).uniqueResult();
			// A null from uniqueResult, meaning no row, is reported as 0 so callers always get a
			// usable count.
			if ( value == null ) {
				return 0;
			} else {
				return value.intValue();
			}
		} else {
			Number value = (Number)getSession().getNamedQuery(
					DigitalItemRecordImpl.class.getName() + ".countItemKeysForCollection"
			).setInteger(
					"recnum", collection.getRecordNumber()
			).uniqueResult();
			// Same null-to-zero handling for the query that leaves suppressed items out.
			if ( value == null ) {
				return 0;
			} else {
				return value.intValue();
			}
		}
	}
	
	/**
	 * Counts the digital items linked to a collection.
	 * @param record the parent collection
	 * @param showSuppress whether suppressed digital items are counted as well
	 */
	@Override
	public int findNumberOfIndexedItems(CollectionRecord record, boolean showSuppress) {
		// Unlike the named-query counts, this native query binds the collection's database id
		// (record.getId()) as parentId, not its record number.
		String query = getQueryForCountIndexedItems(showSuppress);
		int numitems = -1;
		Number result = (Number)(getSession().createSQLQuery(query).setLong("parentId", record.getId()).uniqueResult());
		// count(*) always yields one row, so result is read directly; the -1 start value is always
		// overwritten.
		numitems = result.intValue();
		return numitems;
	}
	
	/**
	 * Builds the native count over the collection-to-item link table joined to the item table.
	 * Suppressed items are left out by keeping only rows whose item.status is 'p'.
	 */
	private String getQueryForCountIndexedItems(boolean showSuppress) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT count(*) ");
		sb.append("FROM iiirecord.collection_digital_item cdi ");
		sb.append("JOIN iiirecord.digital_item_record item on item.id =  cdi.digital_item_record_id ");
		sb.append("WHERE cdi.collection_record_id = :parentId ");

		// The leading spaces keep the appended AND clause separated from the WHERE clause text
		// built above.
		if (!showSuppress) {
			sb.append("  AND item.status = 'p' ");
		}
		return sb.toString();		
	}
	
	/**
	 * @see SymposiaDao#findItems(CollectionKey, boolean)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DigitalItemKey> findItems(CollectionKey collection, boolean showSuppress) {
		// Same choice as findNumberOfItems: the NoSuppression query when suppressed items are
		// shown, the plain one otherwise.
		if ( showSuppress ) {
			return getSession().getNamedQuery(
					DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionNoSuppression"
			).setInteger(
					"recnum", collection.getRecordNumber()
			).list();
		} else {
			return getSession().getNamedQuery(
					DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollection"
			).setInteger(
					"recnum", collection.getRecordNumber()
			).list();
		}
	}

	/**
	 * Any ordering comes from the chosen named query, not from this method. An out-of-range sortby
	 * makes the helper throw IllegalArgumentException before the session is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DigitalItemKey> findItemsSorted(CollectionKey collection,
												boolean showSuppress, 
												int sortby) {
		String queryName 
			= getQueryNameForItemsInCollection(showSuppress, sortby);
		return getSession().getNamedQuery(queryName)
							          .setInteger("recnum", collection.getRecordNumber())
							          .list();
		
	}
	
	/**
	 * @see SymposiaDao#findItemsSubset(CollectionKey, boolean, int, int)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DigitalItemKey> findItemsSubset(CollectionKey collection, boolean showSuppress, int start, int limit) {
		// start and limit become Hibernate's first-result and max-results, so for example start 20
		// and limit 10 returns rows 21 to 30 of the query's ordering.
		if ( showSuppress ) {
			return getSession().getNamedQuery(
					DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionNoSuppression"
			).setInteger(
					"recnum", collection.getRecordNumber()
			).setFirstResult(start)
			.setMaxResults(limit)
			.list();
		} else {
			return getSession().getNamedQuery(
							DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollection"
							).setInteger(
									"recnum", collection.getRecordNumber()
									).setFirstResult(start)
									.setMaxResults(limit)
									.list();
		}
	}
	
	/**
	 * @see SymposiaDao#findItemsSortedSubset(CollectionKey, boolean, int, int, int)
	 */
	@Override
	public List<DigitalItemKey> findItemsSortedSubset(CollectionKey collection,
			                                          boolean showSuppress, 
			                                          int start, 
			                                          int limit, 
			                                          int sortby) {
		// The helper is called before anything else, so a bad sortby throws
		// IllegalArgumentException even when limit is 0.
		String queryName = getQueryNameForItemsInCollection(showSuppress, sortby);
		List<DigitalItemKey> retval = new ArrayList<DigitalItemKey>();
		// A limit of zero or less means no cap: every row from start onward is returned. For
		// example, start 5 and limit 0 returns all rows after the first five.
		if (limit > 0) {
			retval = getSession().getNamedQuery(queryName)
			                     .setInteger("recnum", collection.getRecordNumber())
			                     .setFirstResult(start)
			                     .setMaxResults(limit)
			                     .list();
		} else {
			retval = getSession().getNamedQuery(queryName)
			                     .setInteger("recnum", collection.getRecordNumber())
			                     .setFirstResult(start)	
								 .list();
		}
		return retval;
	}	

	/**
	 * Returns a sorted page of the digital items of a collection.
	 * @param record the parent collection
	 * @param showSuppress whether suppressed digital items are included
	 * @param start position of first to return
	 * @param limit number of records to return
	 * @param sortby code of the {@link SymposiaSortOrder} to use
	 */
	@Override
	public List<DigitalItemKey> findItemsByPosition(CollectionRecord record,
												    boolean showSuppress, 
												    int start, 
												    int limit, 
												    int sortby) {
		
		// Picks one of the four native SQL texts by sort code; the query binds the collection's
		// database id plus the LIMIT and OFFSET values, named beg and limit.
		String query = getQueryForItemsByPosition(sortby, showSuppress);
		List <DigitalItemKey> dikList = new ArrayList<DigitalItemKey>();

		List<Object> oList = getSession().createSQLQuery(query)
										.setLong("parentId", record.getId())
										.setInteger("beg",start)
										.setInteger("limit", limit)
										.list();
		//take recnum values and create list of DigitalItemKeys
		
		int count = 0;
		// Each row is one value; its text minus its first character is parsed as an integer. A row
		// whose text is a single leading character then digits, such as "a42", gives record number
		// 42. The key's position is start plus the row index, so start 10 gives positions 10, 11,
		// 12 and so on.
		for (Object o: oList) {
			// Integer.valueOf throws NumberFormatException if what is left after dropping the
			// first character is not a plain integer.
			String recNum = o.toString().substring(1);
			DigitalItemKey dik = new DigitalItemKey(Integer.valueOf(recNum).intValue(), start + count++);
			dikList.add(dik);
		}
		return dikList;
	}

	
	/**
	 * Maps the sort code to SQL text. Title codes go to findItemsByTitle and date codes to
	 * findItemsByDate, each with "asc" or "desc".
	 */
	private String getQueryForItemsByPosition(int sortby, boolean showSuppress) {
		//stays empty when sortby matches no known sort order
		String query = 
			"";
		
		// getByCode is looked up once per branch. A code that matches none of the four orders
		// leaves the query as the empty string, which is then handed as is to createSQLQuery.
		if (SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_TITLE) {  
			query = findItemsByTitle("asc", showSuppress);
		} else if (SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_TITLE_REVERSE) {
			query = findItemsByTitle("desc", showSuppress);
		} else if (SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_DATE) {
			query = findItemsByDate("asc", showSuppress);
		} else if (SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_DATE_REVERSE) {
			query = findItemsByDate("desc", showSuppress);
		}
		
		return query;
	}

	//given direction return string with order by title for indexed objects

	private String findItemsByTitle(String direction, boolean showSuppress) {
		// The direction string is pasted straight into the ORDER BY; callers in this class only
		// pass "asc" or "desc".
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT rechash2id(cdi.digital_item_record_id) ");
		sb.append("FROM iiirecord.collection_digital_item cdi ");
		// This inner join to phrase_entry, narrowed below to tag 't' and occurrence 0, drops any
		// item with no such phrase row from the page.
		sb.append("JOIN iiirecord.phrase_entry pe on pe.record_id = cdi.digital_item_record_id ");
		sb.append("JOIN iiirecord.digital_item_record item on item.id = cdi.digital_item_record_id ");
		sb.append("WHERE cdi.collection_record_id = :parentId ");
		sb.append("  AND pe.index_tag = 't' ");
		sb.append("  AND pe.occurrence = 0 ");
		
		//only items with status 'p' unless suppressed items are shown
		if (!showSuppress) {
			// Same suppression rule as the count query: only status 'p' when suppressed items are
			// hidden, so the page agrees with findNumberOfIndexedItems.
			sb.append("  AND item.status = 'p' ");
		}
		
		// Sorts on the tag glued to the entry text. type2, insert_title and record_key follow as
		// tie-breakers, all in the same direction, so equal titles still come back in a steady
		// order.
		sb.append("ORDER BY pe.index_tag || pe.index_entry " + direction + ", ");
		sb.append("  pe.type2 " + direction + ", ");
		sb.append("  pe.insert_title " + direction + ", ");
		sb.append("  pe.record_key " + direction + " ");
		// LIMIT and OFFSET are bound by findItemsByPosition from its limit and start arguments.
		sb.append("LIMIT :limit ");
		sb.append("OFFSET :beg");
		
		return sb.toString();		
	}

	/**
	 * Builds the date-ordered page query. It has the same link, join and suppression filter as the
	 * title query, but no phrase_entry join, so items are not dropped for lacking a title entry.
	 */
	private String findItemsByDate(String direction, boolean showSuppress) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
	
		sb.append("rechash2id(cdi.digital_item_record_id) ");
		sb.append("FROM ");
		sb.append("  iiirecord.collection_digital_item cdi ");
		// This query joins on item.id, as the title and count queries do.
		sb.append("JOIN iiirecord.digital_item_record item on item.id = cdi.digital_item_record_id ");
		sb.append("WHERE ");
		sb.append("  cdi.collection_record_id = :parentId ");
		
		//only items with status 'p' unless suppressed items are shown
		if (!showSuppress) {
			sb.append("  AND item.status = 'p' ");
		}
		
		// The date is cast to text and the record id is appended, and the combined string is
		// sorted. Items with the same date are therefore ordered by record_id as text within that
		// date.
		sb.append("ORDER BY cast(item.dcdate_asc as text) || item.record_id ");
		sb.append(direction + " ");

		// LIMIT and OFFSET are again bound from the caller's limit and start.
		sb.append("LIMIT :limit ");
		sb.append("OFFSET :beg");
		
		return sb.toString();		
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DigitalItemCreationInfo> findRecentItems(CollectionKey collection, int numShown) {
		// setMaxResults caps the rows at numShown; the order comes from the named query's own
		// definition.
		return getSession().getNamedQuery(
				DigitalItemRecordImpl.class.getName() + ".findRecentItemKeysForCollection"
		).setInteger(
				"recnum", collection.getRecordNumber()
		).setMaxResults(
				numShown
		).list();
	}
	
	@Override
	public boolean isReaderForCollection(MemberKey member, CollectionKey collection) {
		// Binds the collection and member record numbers; the rows themselves are ignored.
		List<RecordId> list = getSession().getNamedQuery(
				CollectionRecordImpl.class.getName() + ".findCollectionReadersForMember"
		).setInteger(
				"collectionNum", collection.getRecordNumber()
		).setInteger(
				"memberNum", member.getRecordNumber()
		).list();
		// Any matching row at all makes the member a reader of the collection.
		return !list.isEmpty();
	}
	
	/**
	 * @see SymposiaDao#findParentCommunity(CommunityKey)
	 */
	@Override
	public CommunityKey findParentCommunity(CommunityKey community) {
		// uniqueResult returns null when there is no parent row and throws Hibernate's
		// NonUniqueResultException if the query yields more than one.
		return (CommunityKey)getSession().getNamedQuery(
				CommunityRecordImpl.class.getName() + ".findParentCommunity"
		).setInteger(
				"recnum", community.getRecordNumber()
		).uniqueResult();
	}
	
	/**
	 * @see SymposiaDao#findParentCommunities(CollectionKey)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityKey> findParentCommunities(CollectionKey collection) {
		// A collection can be linked to several communities, so this returns a list, unlike the
		// community-to-parent lookup above.
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName()+".findParentCommunities"
		).setInteger(
				"recnum", collection.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findNonPublicParentCommunities(CollectionKey)
	 */	
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityKey> findNonPublicParentCommunities(CollectionKey collection) {
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName()+".findNonPublicParentCommunities"
		).setInteger(
				"recnum", collection.getRecordNumber()
		).list();
	}

	/**
	 * @see SymposiaDao#findNonSuppressedParentCommunity(CommunityKey)
	 */	
	@Override
	public CommunityKey findNonSuppressedParentCommunity(CommunityKey community) {
		// Single-result lookup like findParentCommunity, so it returns null for no row and throws
		// for several rows.
		return (CommunityKey)getSession().getNamedQuery(
				CommunityRecordImpl.class.getName() + ".findNonSuppressedParentCommunity"
		).setInteger(
				"recnum", community.getRecordNumber()
		).uniqueResult();
	}
	
	/**
	 * @see SymposiaDao#findNonSuppressedParentCommunity(CollectionKey)
	 */	
	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityKey> findNonSuppressedParentCommunity(CollectionKey collection) {
		// This overload takes a collection and returns a list built from the query registered with
		// the ".findPublicParentCommunities" suffix.
		return getSession().getNamedQuery(
				CommunityCollectionLink.class.getName()+".findPublicParentCommunities"
		).setInteger(
				"recnum", collection.getRecordNumber()
		).list();
	}

    /**
	 * @see SymposiaDao#findParentCollection(DigitalItemKey)
	 */
	@Override
	public CollectionKey findParentCollection(DigitalItemKey item) {
		// Cast from uniqueResult; null when the item has no parent collection row, and an
		// exception when it has more than one.
		return (CollectionKey) getSession().getNamedQuery(
				DigitalItemRecordImpl.class.getName()+".findParentCollection"
		).setInteger(
				"recnum", item.getRecordNumber()
				).uniqueResult();
	}

	/**
	 * @see SymposiaDao#findParentCollection2(DigitalItemKey)
	 */
	@Override
	public CollectionKey findParentCollection2(DigitalItemKey item) {
		// Native SQL that returns the parent collection's record number and confidential flag for
		// the item's record number.
		String sQuery = createFindParentQuery();

		// uniqueResult throws if the item is linked to more than one collection; no rows gives
		// null, and that leads to the null return below.
		Object obj
		= getSession().createSQLQuery(sQuery)
		.setParameter("digitalRecNum", item.getRecordNumber())
		.uniqueResult();

		Object oColl[]  = (Object[]) obj;
		// A two-column row is expected. Each column is only used if it has the expected Java type,
		// otherwise the defaults set just below stay in place.
		if (oColl != null && oColl.length == 2) {
			int collID = 0;
			char confidential = 'n';
			Object oCollID = oColl[0];
			Object oCollConfi = oColl[0];
			// collID stays 0 unless the driver returns the first column as an Integer.
			if (oCollID instanceof Integer) collID = ((Integer)oCollID).intValue();
			    oCollConfi = oColl[1];
			// The flag becomes the second column's value only when the driver returns it as a
			// Character; otherwise it stays 'n'.
			if (oCollConfi instanceof Character) confidential = ((Character)oCollConfi).charValue();
			// Only the number and confidential flag are filled from the row. The other constructor
			// arguments are passed as "" and 0.
			return new CollectionKey(collID, "", 0, confidential);
		} else {			
			return null;
		}
	}	

	@Override
	public DigitalItemRecord findItemByBlobId(String blobId) {
		DigitalItemRecordImpl digitem = null;
		try {
			// Criteria over DigitalItemRecordImpl, joined through its blobs association under the
			// alias "blob" so the blob's externalId can be matched.
			Criteria crit = getSession().createCriteria(DigitalItemRecordImpl.class);
			crit.createAlias("blobs", "blob");
			crit.add(Restrictions.eq("blob.externalId", blobId));
			// uniqueResult throws if more than one item owns a blob with this id. That case, like
			// any other failure here, is caught below.
			digitem = (DigitalItemRecordImpl) crit.uniqueResult();
		} catch (Exception e) {
			// Any exception is logged, not thrown, so a lookup failure and a missing item both
			// come back to the caller as null.
			logger.error(e.getMessage(), e);
		}
		return digitem;
	}

	// We use a HashSet because we want to avoid duplicates.
	@SuppressWarnings("unchecked")
	@Override
	public Collection<RecordId> findDescendantsByRecordId(RecordId recId) {
		// The default is the shared immutable empty list, returned for every record type except
		// COMMUNITY.
		Collection<RecordId> descendantIds = Collections.EMPTY_LIST;

		switch (recId.getRecordType()) {
		case COMMUNITY:
			// The set collapses repeats: a community or collection appears on many rows, once per
			// item or per collection, but is added once.
			descendantIds = new HashSet<RecordId>();

			String sQuery = createFindDescendantsForCommunityQuery();
			@SuppressWarnings("rawtypes")
			List listOfRecordIdArrays
			= getSession().createSQLQuery(sQuery)
			.setParameter("communityNum", recId.getRecordNumber())
			.list();

			// Each row is community, collection, item record numbers. Left joins give a null item
			// for a collection without items, and the instanceof checks skip such nulls.
			for (Object obj : listOfRecordIdArrays) {
				Object row[] =(Object []) obj;
				// Rows of any other width are ignored.
				if (row.length == 3) {
					if (row[0] instanceof Integer) descendantIds.add(new RecordId(RecordType.COMMUNITY, ((Integer)row[0]).intValue()));
					if (row[1] instanceof Integer) descendantIds.add(new RecordId(RecordType.COLLECTION, ((Integer)row[1]).intValue()));
					if (row[2] instanceof Integer) descendantIds.add(new RecordId(RecordType.DIGITEM, ((Integer)row[2]).intValue()));
				}
			}

			break;
		default:
			break;
		}
		return descendantIds;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CommunityKey> findCommunitiesByMember(MemberKey member) {
		// Binds only the member's record number; a null member fails with a NullPointerException.
		return getSession().getNamedQuery(
				CommunityRecordImpl.class.getName()+".findCommunitiesByMember"
		).setInteger(
				"memberNum", member.getRecordNumber()
		).list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CollectionKey> findAllPublicCollection() {
		return getSession().getNamedQuery(
				CollectionRecordImpl.class.getName() + ".findAllPublicCollectionKeys"
		).list();
	}

	//slide show code
	@SuppressWarnings("unchecked")
	@Override
	public List<SlideShow> findAllSlideShows() {
		// Loads every slide show, ordered by name ascending.
		return getSession().createCriteria(SlideShowImpl.class)
							.addOrder(Order.asc("name"))
		                    .list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<SlideShow> findSlideShowsSubSet(int start, int limit) {
		// Same name order as findAllSlideShows, paged with start as the first row index and limit
		// as the row count.
		return getSession().createCriteria(SlideShowImpl.class)
							.addOrder(Order.asc("name"))
		                    .setFirstResult(start)
		                    .setMaxResults(limit)
		                    .list();
	}
	
	@Override
	public SlideShow findSlideShow(Long id) {
		// Session.get returns null when no slide show has this id.
		return (SlideShow) getSession().get(SlideShowImpl.class, id);
	}

	@Override
	public SlideShow findSlideShowByName(String name) {
		// uniqueResult gives null for an unknown name and throws if two slide shows share the
		// name.
		return (SlideShow)getSession().createCriteria(SlideShowImpl.class)
									  .add(Restrictions.eq("name",name))
                                      .uniqueResult();
	}

	@Override
	public boolean addSlideShow(SlideShow slideShow) {
		// Writes right away with flush and then clear. Clearing detaches everything this session
		// had loaded, so objects read earlier in the same session are no longer tracked.
		Session session = getSession();
		session.save(slideShow);
		session.flush();
		session.clear();
		// true is always returned; a failure surfaces as a thrown exception, not as false.
		return true;
	}

	@Override
	public boolean updateSlideShow(SlideShow slideShow) {
		Session session = getSession();
		// saveOrUpdate inserts a transient object or updates a detached one, then the session is
		// flushed and cleared as in addSlideShow.
		session.saveOrUpdate(slideShow);
		session.flush();
		session.clear();
		return true;
	}

	@Override
	public boolean deleteSlideShow(SlideShow slideShow) {
		Session session = getSession();
		// The delete is flushed at once, and the session cleared, so the row is gone before this
		// returns.
		session.delete(slideShow);
		session.flush();
		session.clear();
		return true;
	}

	// slide show item blob links

	@Override
	public SlideShowDigitalItemBlob findSlideShowDigitalItemBlob(Long id) {
		// Session.get returns null when no link has this id.
		return (SlideShowDigitalItemBlob) getSession().get(SlideShowDigitalItemBlobImpl.class, id);
	}
	
	@Override
	public boolean addSlideShowDigitalItemBlobLink(
			SlideShowDigitalItemBlob link) {
		// Same flush-then-clear pattern as the slide show writes.
		Session session = getSession();
		session.save(link);
		session.flush();
		session.clear();
		return true;
	}

	@Override
	public boolean updateSlideShowDigitalItemBlobLink(SlideShowDigitalItemBlob link) 
	{
		Session session = getSession();
		session.saveOrUpdate(link);
		session.flush();
		session.clear();
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<SlideShowDigitalItemBlob> findSlideShowItemBlobBySlideShow(SlideShow slideshow) {
		// Links come back sorted by their order property ascending, which is the sequence maxed by
		// getMaxOrderNumBySlideShow.
		return getSession().createCriteria(SlideShowDigitalItemBlobImpl.class)
				.add(Restrictions.eq("slideShow", slideshow))
				.addOrder(Order.asc("order"))
				.list();

	}
	
	@Override
	public SlideShowDigitalItemBlob findSlideShowItemBlobBySlideShow(SlideShow slideshow, DigitalItemBlob blob) {
		// Matches on both the slide show and the blob; uniqueResult throws if the pair is linked
		// more than once.
		return (SlideShowDigitalItemBlob) getSession().createCriteria(SlideShowDigitalItemBlobImpl.class)
				.add(Restrictions.eq("slideShow", slideshow))
				.add(Restrictions.eq("blob", blob))
				.uniqueResult();

	}

	@Override
	public boolean deleteSlideShowBlobLink(SlideShowDigitalItemBlob link) {
		// Flushed and cleared right away, like the other single-object deletes.
		Session session = getSession();
		session.delete(link);
		session.flush();
		session.clear();
		return true;
	}

	@Override
	public DigitalItemBlob findSimpleDigitalItemBlob(String blobID) {
		// The blob id string is the primary key passed to Session.get; null comes back when there
		// is no such blob.
		return (DigitalItemBlob) getSession().get(DigitalItemBlobImpl.class, blobID);
	}
	
	//Returns number of slide shows in table
	@Override
	public int findNumberOfSlideShow() {
		// The named query takes no parameters; a null result is reported as 0.
		Number value = (Number)getSession().getNamedQuery(
				SlideShowImpl.class.getName() + ".countSlideShow"
		).uniqueResult();
		if ( value == null ) {
			return 0;
		} else {
			return value.intValue();
		}
	}

	@Override
	public int findNumberOfBlobsInSlideShow(SlideShow slideshow) {
		// Binds the slide show's database id as "id"; a null result gives 0.
		Number value = (Number)getSession().getNamedQuery(
				SlideShowDigitalItemBlobImpl.class.getName() + ".countBlobsForSlideShow"
		).setLong("id",slideshow.getId())
		 .uniqueResult();
		if ( value == null ) {
			return 0;
		} else {
			return value.intValue();
		}
	}

	@Override
	public int getMaxOrderNumBySlideShow(SlideShow slideshow) {
		// Takes the largest order value among this slide show's links. For orders 1, 2 and 5 it
		// returns 5.
		Integer maxOrder = (Integer) getSession().createCriteria(SlideShowDigitalItemBlobImpl.class)
					                     .add(Restrictions.eq("slideShow", slideshow))
					                     .setProjection( Projections.max("order"))
					                     .uniqueResult();
		// With no links the max projection yields null, so 0 is returned. A caller adding a first
		// link after max plus one would then use 1.
		if (maxOrder == null) {
		    return 0;
		}
		return maxOrder;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<WhitelistIp> getAllWhitelistIps() {
		List<WhitelistIp> retval = new ArrayList<WhitelistIp>();
		// The empty list made above is replaced by the query result, ordered by ipInst ascending.
		retval = getSession().createCriteria(WhitelistIpImpl.class)
				.addOrder(Order.asc("ipInst"))
				.list();
		return retval;
		
	}
	
	@Override
	public boolean deleteAddressIP(WhitelistIp ip) {
		Session session = getSession();
		// Deleted, flushed and cleared, matching the slide show write pattern.
		session.delete(ip);
		session.flush();
		session.clear();
		return true;
	}

	@Override
	public boolean saveAddressIP(WhitelistIp ip) {
		Session session = getSession();
		session.save(ip);
		session.flush();
		session.clear();
		return true;
	}

	@Override
	public boolean updateWhitelistIps(Collection<WhitelistIp> orig,
			Collection<WhitelistIp> modified) {

		// Unlike the other writes, nothing here flushes or clears, so the deletes and saves reach
		// the database when the session is next flushed.
		try {
			for (WhitelistIp wli: orig) {
				// contains uses WhitelistIp equality. Any original entry not equal to one in the
				// modified collection is deleted; for example orig {A, B} and modified {B, C}
				// deletes A.
				if (!modified.contains(wli)) {
					getSession().delete(wli);
				}
			}
			for (WhitelistIp wli: modified) {
				// Every modified entry is saved or updated, whether it is new, kept or changed.
				getSession().saveOrUpdate(wli);
			}
			
			return true;
		} catch (Exception e) {
			// Any exception is printed and reported as false. Deletes already queued in the
			// session before the failure are not undone here.
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Counts the stored blobs per format.
	 */
	@Override
	public List<BlobStatisticsKey> getBlobStatistics() {
		// Runs the native statistics query and wraps each format-and-count row in a
		// BlobStatisticsKey.
		String query = getQueryForBlobStatistics();
		List<BlobStatisticsKey> blobStats = new ArrayList<BlobStatisticsKey>();
		List<Object[]> oList = getSession().createSQLQuery(query)
						   .list();
		for (Object[] o: oList) {
			// Both columns are read through toString. The count is parsed with Integer.valueOf,
			// and a null format would throw a NullPointerException.
			BlobStatisticsKey bsk = new BlobStatisticsKey(o[0].toString(),
														  Integer.valueOf(o[1].toString()));
			blobStats.add(bsk);
		}

		return blobStats;
	}

	
	
	/**
	 * The window count over each format partition, combined with distinct, leaves one row per
	 * format with its blob total. For example, three rows of one format and one of another give
	 * two rows with counts 3 and 1.
	 */
	private String getQueryForBlobStatistics() {
		StringBuffer q = new StringBuffer();
		q.append("select distinct(format), count(*) "); 
		q.append("over (partition by format) ");
		q.append("from iiirecord.digital_item_blob; ");
		
		return q.toString();
	}

	/**
	 * Maps the suppression flag and sort code to one of eight named query names.
	 */
	private String getQueryNameForItemsInCollection(boolean showSuppress, int sortby) throws IllegalArgumentException {
		String queryName = null;
		
		//throw an error if sortby is a value not associated with sort options
		if ((sortby < SymposiaSortOrder.BY_TITLE.getCode()) || 
				(sortby > SymposiaSortOrder.BY_DATE_REVERSE.getCode())) {
			// The bounds come from the codes of BY_TITLE and BY_DATE_REVERSE, so this range check
			// depends on the four sort codes lying between those two.
			throw new IllegalArgumentException("legal sortby values are 1-4; illegal value was " + sortby);
		}
		
		// Picks a name in the suppression-free family. For example, with BY_DATE this resolves to
		// the query whose name ends in findItemKeysForCollectionPublicOrNotByDateAsc.
		if ( showSuppress )
		{	
			if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_TITLE) {  	    
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionNoSuppression";
			} else if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_TITLE_REVERSE) {
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionNoSuppressionDesc";
			} else if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_DATE ) {
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionPublicOrNotByDateAsc";
			} else if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_DATE_REVERSE ) {
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionPublicOrNotByDateDes";
			} 

		}
		else {  //do not show suppressed items
			// Picks a name in the non-suppressed family. For example, with BY_TITLE this resolves
			// to the same findItemKeysForCollection query that findItems uses.
			if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_TITLE) {  	    
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollection";
			} else if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_TITLE_REVERSE) {
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionDesc";
			} else if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_DATE ) {
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionByDateAsc";
			} else if ( SymposiaSortOrder.getByCode(sortby) == SymposiaSortOrder.BY_DATE_REVERSE ) {
				queryName = DigitalItemRecordImpl.class.getName() + ".findItemKeysForCollectionByDateDsc";
			} 
		}
		// A code inside the range that matches none of the four orders would leave this null.
		return queryName;
		
	}

	/**
	 *  Method returns query to find parent collection for a digital item.
	 */
	private String createFindParentQuery() {
		// Finds the item by its metadata record number through digital_item_record, record and
		// record_metadata. It then goes through the collection link table to the collection's own
		// record and metadata, and returns that record number with the confidential flag. The
		// tables are joined in the WHERE clause.
		StringBuilder builder = new StringBuilder().
		append("SELECT m1.record_num, c.confidential ").
		append("FROM iiirecord.digital_item_record d, iiirecord.record r, iiirecord.record_metadata m, iiirecord.record r1, ").
		append("iiirecord.record_metadata m1, ").
		append("iiirecord.collection_record c, iiirecord.collection_digital_item cd ").
		append("where d.record_id = r.id and r.record_metadata_id = m.id and m.record_num = :digitalRecNum and ").
		append("cd.digital_item_record_id = d.id and cd.collection_record_id = c.id and c.record_id = r1.id and ").
		append("r1.record_metadata_id = m1.id");
		
	    return builder.toString();
	}

	/*
	 * Returns rows of community, collection and item record numbers for the
	 * community given as :communityNum and the communities below it.
	 */
	private String createFindDescendantsForCommunityQuery() {
		// The nested subqueries in the IN list cover the community itself, its direct children and
		// their children, so descendants two levels down are reached, not deeper ones. Communities
		// come in only through community_collection_link, so a community without linked
		// collections gives no rows. Items are left-joined, so a collection without items still
		// yields a row with a null item.
		StringBuilder builder = new StringBuilder().
		append("SELECT ").
		append("  rm_community.record_num AS community, ").
		append("  rm_collection.record_num AS collection, ").
		append("  rm_item.record_num AS item ").
		append("FROM ").
		append("  iiirecord.community_collection_link ccl ").
		append("    LEFT JOIN iiirecord.collection_digital_item cdi ").
		append("    ON ccl.collection_record_id = cdi.collection_record_id ").
		append("      LEFT JOIN iiirecord.digital_item_record item ").
		append("      ON item.id = cdi.digital_item_record_id ").
		append("        INNER JOIN iiirecord.community_record r_community ON ccl.community_record_id = r_community.id ").
		append("        INNER JOIN iiirecord.record rec_community ON r_community.record_id = rec_community.id ").
		append("        INNER JOIN iiirecord.record_metadata rm_community ON rec_community.record_metadata_id = rm_community.id ").
		append("        INNER JOIN iiirecord.collection_record collection_rec ON ccl.collection_record_id = collection_rec.id ").
		append("        INNER JOIN iiirecord.record r_collection ON collection_rec.record_id = r_collection.id ").
		append("        INNER JOIN iiirecord.record_metadata rm_collection ON r_collection.record_metadata_id = rm_collection.id ").
		append("        LEFT JOIN iiirecord.record r_item ON item.record_id = r_item.id ").
		append("        LEFT JOIN iiirecord.record_metadata rm_item ON r_item.record_metadata_id = rm_item.id ").
		append("WHERE ").
		append("  rm_community.record_num IN ").
		append("  (").
		append("   SELECT :communityNum ").
		append("   UNION ").
		append("   SELECT rm.record_num FROM iiirecord.record_metadata rm").
		append("        INNER JOIN iiirecord.record r ON r.record_metadata_id = rm.id ").
		append("        INNER JOIN iiirecord.community_record ON iiirecord.community_record.record_id = r.id ").
		append("   WHERE rm.record_num = :communityNum ").
		append("   UNION ").
		append("   SELECT rm1.record_num ").
		append("   FROM iiirecord.record_metadata rm1 ").
		append("        INNER JOIN iiirecord.record r1 ON r1.record_metadata_id = rm1.id ").
		append("        INNER JOIN iiirecord.community_record c1 ON c1.record_id = r1.id ").
		append("        INNER JOIN iiirecord.community_record c2 ON c1.parent_community_record_id = c2.id ").
		append("        INNER JOIN iiirecord.record r2 ON c2.record_id = r2.id ").
		append("        INNER JOIN iiirecord.record_metadata rm2 ON r2.record_metadata_id = rm2.id ").
		append("   WHERE rm2.record_num = :communityNum ").
		append("   UNION ").
		append("   SELECT rm1.record_num ").
		append("   FROM iiirecord.record_metadata rm1 ").
		append("        INNER JOIN iiirecord.record r1 ON r1.record_metadata_id = rm1.id ").
		append("        INNER JOIN iiirecord.community_record c1 ON c1.record_id = r1.id ").
		append("        INNER JOIN iiirecord.community_record c2 ON c1.parent_community_record_id = c2.id ").
		append("        INNER JOIN iiirecord.record r2 ON c2.record_id = r2.id ").
		append("        INNER JOIN iiirecord.record_metadata rm2 ON r2.record_metadata_id = rm2.id ").
		append("   WHERE rm2.record_num in ").
		append("        (").
		append("        SELECT rm.record_num FROM iiirecord.record_metadata rm").
		append("        INNER JOIN iiirecord.record r ON r.record_metadata_id = rm.id ").
		append("        INNER JOIN iiirecord.community_record ON iiirecord.community_record.record_id = r.id ").
		append("            WHERE rm.record_num = :communityNum ").
		append("         ) ").
		append("   UNION ").
		append("   SELECT rm1.record_num ").
		append("   FROM iiirecord.record_metadata rm1 ").
		append("        INNER JOIN iiirecord.record r1 ON r1.record_metadata_id = rm1.id ").
		append("        INNER JOIN iiirecord.community_record c1 ON c1.record_id = r1.id ").
		append("        INNER JOIN iiirecord.community_record c2 ON c1.parent_community_record_id = c2.id ").
		append("        INNER JOIN iiirecord.record r2 ON c2.record_id = r2.id ").
		append("        INNER JOIN iiirecord.record_metadata rm2 ON r2.record_metadata_id = rm2.id ").
		append("   WHERE rm2.record_num in ").
		append("     (").
		append("     SELECT rm3.record_num ").
		append("     FROM iiirecord.record_metadata rm3 ").
		append("        INNER JOIN iiirecord.record r3 ON r3.record_metadata_id = rm3.id ").
		append("        INNER JOIN iiirecord.community_record c3 ON c3.record_id = r3.id ").
		append("        INNER JOIN iiirecord.community_record c4 ON c3.parent_community_record_id = c4.id ").
		append("        INNER JOIN iiirecord.record r4 ON c4.record_id = r4.id ").
		append("        INNER JOIN iiirecord.record_metadata rm4 ON r4.record_metadata_id = rm4.id ").
		append("      WHERE rm4.record_num = :communityNum").
		append("     )").
		append("  )");
		
	    return builder.toString();	}

}
