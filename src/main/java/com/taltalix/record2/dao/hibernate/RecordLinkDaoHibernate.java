/*
 * Reads, counts, saves and deletes the links between catalog records (bib, item, holding, volume,
 * order, course, patron, program, section, community, inst and others) through the Hibernate
 * session that DaoHibernateBase supplies. Object-level finders take a record entity and return
 * link entities ordered by display-position columns and then by id. Key-level methods take
 * RecordKeys, turn them into record hashes with recordHashDao, run criteria or native SQL, and map
 * the returned hashes back to keys. Methods marked with the runtime IsLinkFinder annotation are
 * collected per RecordType into a static cache at class load, and findAllLinks calls every cached
 * finder that accepts the given record by reflection. The injected DAOs must be set before the
 * methods that use them are called, and the available-status list and scope-menu id table are
 * loaded once and then kept for the life of the instance.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.Booking;
import com.taltalix.record2.Checkout;
import com.taltalix.record2.CheckoutKey;
import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.CourseKeyLinkData;
import com.taltalix.record2.CourseLinkData;
import com.taltalix.record2.CourseRecord;
import com.taltalix.record2.HoldKey;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.LicenseRecord;
import com.taltalix.record2.LocalItemRecord;
import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyAssociation;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.Request;
import com.taltalix.record2.ResourceRecord;
import com.taltalix.record2.SameSiteRequest;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.SystemFlavor;
import com.taltalix.record2.VolumeRecord;
import com.taltalix.record2.dao.BibHoldingLink;
import com.taltalix.record2.dao.BibItemLink;
import com.taltalix.record2.dao.BibOrderLink;
import com.taltalix.record2.dao.BibVolumeLink;
import com.taltalix.record2.dao.BookingDao;
import com.taltalix.record2.dao.CheckoutDao;
import com.taltalix.record2.dao.CheckoutImpl;
import com.taltalix.record2.dao.CommunityCollectionLink;
import com.taltalix.record2.dao.CourseBibLink;
import com.taltalix.record2.dao.CourseItemLink;
import com.taltalix.record2.dao.HoldDao;
import com.taltalix.record2.dao.HoldingItemLink;
import com.taltalix.record2.dao.InstLocalItemLink;
import com.taltalix.record2.dao.InstRecordImpl;
import com.taltalix.record2.dao.InstRecordLinkDao;
import com.taltalix.record2.dao.LocalItemRecordImpl;
import com.taltalix.record2.dao.Record2Dao;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordKeyLinkImpl;
import com.taltalix.record2.dao.RecordLinkDao;
import com.taltalix.record2.dao.RecordLinkImpl;
import com.taltalix.record2.dao.RecordLinkImplFactory;
import com.taltalix.record2.dao.ResourceHoldingRelatedLink;
import com.taltalix.record2.dao.ResourceLicenseLink;
import com.taltalix.record2.dao.ResourceOrderLink;
import com.taltalix.record2.dao.ResourceOrderRelatedLink;
import com.taltalix.record2.dao.SameSiteRequestImpl;
import com.taltalix.record2.dao.VolumeItemLink;
import com.taltalix.record2.dao.link.BibHoldingKeyLink;
import com.taltalix.record2.dao.link.BibItemKeyLink;
import com.taltalix.record2.dao.link.BibOrderKeyLink;
import com.taltalix.record2.dao.link.BibVolumeKeyLink;
import com.taltalix.record2.dao.link.CheckoutKeyImpl;
import com.taltalix.record2.dao.link.CommunityCollectionKeyLink;
import com.taltalix.record2.dao.link.CourseBibKeyLink;
import com.taltalix.record2.dao.link.CourseItemKeyLink;
import com.taltalix.record2.dao.link.HoldingItemKeyLink;
import com.taltalix.record2.dao.link.RequestKeyImpl;
import com.taltalix.record2.dao.link.ResourceLicenseKeyLink;
import com.taltalix.record2.dao.link.ResourceOrderKeyLink;
import com.taltalix.record2.dao.link.VolumeItemKeyLink;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.dao.SectionRegistrationSeatImpl;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;
import com.taltalix.util.Lists;
import com.taltalix.util.Maps;
import com.taltalix.util.Sets;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate implementation of RecordLinkDao; it also acts as the registry of link finders, since
 * its own annotated methods fill methodCache.
 */
public class RecordLinkDaoHibernate extends DaoHibernateBase implements
		RecordLinkDao {
	protected static Logger logger = Logger.getLogger(RecordLinkDaoHibernate.class);
	/**
	 * Shared factory that maps a link interface such as Booking to its mapped implementation
	 * class, which the booking lookups use as the criteria entity.
	 */
	private static final RecordLinkImplFactory linkFactory = RecordLinkImplFactory.getInstance();
	
	/**
	 * Loads records by key for the per-key loops in findRecordKeyLinks and for
	 * _findRelatedLinksForRecordKeys.
	 */
	protected RecordDao recordDao;
	/**
	 * Supplies the item availability behaviour string that _getAvailableStatuses reads once.
	 */
	private Suite2Lookup suite2Lookup;
	/**
	 * Built on first use by _getAvailableStatuses and reused afterwards; null means it has not
	 * been loaded yet.
	 */
	private String[] availableStatuses = null;
	
	
	public RecordLinkDaoHibernate() {
	}

	public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
		this.suite2Lookup = suite2Lookup;
	}
	
	public void setRecordDao(RecordDao recordDao) {
		this.recordDao = recordDao;
	}
	
	private CheckoutDao checkoutDao;
	private RecordHashDao recordHashDao;
	private HoldDao holdDao;
	private BookingDao bookingDao;
	private InstRecordLinkDao instLinkDao;
	/**
	 * Takes the checkout, hold, booking and inst-link DAOs from the given Record2Dao; until this
	 * runs those fields stay null, and the patron, hold, booking and inst-link lookups throw
	 * NullPointerException.
	 */
	public void setRecord2Dao(Record2Dao d) {
		this.checkoutDao = d.getCheckoutDao();
		this.holdDao = d.getHoldDao();
		this.bookingDao = d.getBookingDao();
		this.instLinkDao = d.loadBean(InstRecordLinkDao.class);
	}

	public void setRecordHashDao(RecordHashDao recordHashDao) {
		this.recordHashDao = recordHashDao;
	}
	
	/**
	 * Returns the collection's community links ordered by the collection's position, with id as
	 * the tie-breaker so that equal positions still come back in a fixed order.
	 */
	@Override
	@IsLinkFinder
	public List<CommunityCollectionLink> findCommunitiesForCollection(CollectionRecord collection) {
		if(logger.isDebugEnabled()) {
			logger.debug("findCommunitiesForCollection:"+collection);
		}
		return getSession()
			.createCriteria(CommunityCollectionLink.class)
			.add(Restrictions.eq("collection",collection))
			.addOrder(Order.asc("collectionPosition"))
			.addOrder(Order.asc("id"))
			.list();
	}

	/**
	 * Mirror of findCommunitiesForCollection, matching on the community and ordering by its own
	 * position column.
	 */
	@Override
	@IsLinkFinder
	public List<CommunityCollectionLink> findCollectionsForCommunity(CommunityRecord community) {
		if(logger.isDebugEnabled()) {
			logger.debug("findCollectionsForCommunity:"+community);
		}
		return getSession()
			.createCriteria(CommunityCollectionLink.class)
			.add(Restrictions.eq("community",community))
			.addOrder(Order.asc("communityPosition"))
			.addOrder(Order.asc("id"))
			.list();
	}

	/**
	 * FlushMode.MANUAL stops Hibernate from flushing pending session changes before this read; the
	 * rows are ordered by item position, then by bib position, then by id.
	 */
	@Override
	@IsLinkFinder
	public List<BibItemLink> findItemsForBib(BibRecord bib) {
		if(logger.isDebugEnabled()) {
			logger.debug("findItemsForBib:"+bib);
		}
		
		return getSession()
			.createCriteria(BibItemLink.class).setFlushMode(FlushMode.MANUAL)
			.add(Restrictions.eq("bib",bib))
			.addOrder(Order.asc("itemsDisplayOrder"))
			.addOrder(Order.asc("bibsDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
	}

	/**
	 * Same link table as findItemsForBib seen from the item side, so bib position takes priority
	 * over item position in the ordering.
	 */
	@Override
	@IsLinkFinder
	public List<BibItemLink> findBibsForItem(ItemRecord item) {
		return getSession()
			.createCriteria(BibItemLink.class).setFlushMode(FlushMode.MANUAL)
			.add(Restrictions.eq("item",item))
			.addOrder(Order.asc("bibsDisplayOrder"))
			.addOrder(Order.asc("itemsDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
	}

	/**
	 * Loads the bib-item links for all given items in one IN query and adds no ORDER BY, so
	 * callers get no display ordering.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<BibItemLink> findBibsForItems(List<ItemRecord> items) {
		return getSession()
				.createCriteria(BibItemLink.class).setFlushMode(FlushMode.MANUAL)
				.add(Restrictions.in("item", items))
				.list();
	}

	

	/**
	 * The size is logged only after the query, so the debug line shows how many holdings were
	 * found.
	 */
	@Override
	@IsLinkFinder
	public List<BibHoldingLink> findHoldingsForBib(BibRecord bib) {
		List<BibHoldingLink> links = getSession()
			.createCriteria(BibHoldingLink.class).setFlushMode(FlushMode.MANUAL)
			.add(Restrictions.eq("bib",bib))
			.addOrder(Order.asc("holdingsDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
		if(logger.isDebugEnabled()) {
			logger.debug("findHoldingsForBib:"+bib+":"+links.size());
		}
		return links;
	}
	/**
	 * Not an override, but the IsLinkFinder mark places it in the cache for holding records, so
	 * findAllLinks includes a holding's bib links.
	 */
	@IsLinkFinder
	public List<BibHoldingLink> findBibsForHolding(HoldingRecord holding) {
		if(logger.isDebugEnabled()) {
			logger.debug("findBibsForHolding:"+holding.getRecordNumber());
		}
		return findLinksForRecord(holding, BibHoldingLink.class,"holding","holdingsDisplayOrder");
	}
	
	@Override
	@IsLinkFinder
	public List<BibVolumeLink> findVolumesForBib(BibRecord bib) {
		if(logger.isDebugEnabled()) {
			logger.debug("findVolumesForBib:"+bib);
		}
		return getSession()
			.createCriteria(BibVolumeLink.class).setFlushMode(FlushMode.MANUAL)
			.add(Restrictions.eq("bib",bib))
			.addOrder(Order.asc("volumesDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
	}
	/**
	 * Cached for volume records through IsLinkFinder; bibs come back in the volumes' display
	 * order, then by id.
	 */
	@IsLinkFinder
	public List<BibVolumeLink> findBibsForVolume(VolumeRecord vol) {
		return findLinksForRecord(vol, BibVolumeLink.class,"volume","volumesDisplayOrder");
	}

	@Override
	@IsLinkFinder
	public List<HoldingItemLink> findItemsForHolding(HoldingRecord holding) {
		logger.debug("findItemsForHolding:"+holding);
		return getSession().createCriteria(HoldingItemLink.class)
			.add(Restrictions.eq("holding",holding))
			.addOrder(Order.asc("itemsDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
	}

	@Override
	@IsLinkFinder
	public List<HoldingItemLink> findHoldingsForItem(ItemRecord item) {
		return getSession().createCriteria(HoldingItemLink.class).setFlushMode(FlushMode.MANUAL)
			.add(Restrictions.eq("item",item))
			.addOrder(Order.asc("holdingsDisplayOrder"))
			.addOrder(Order.asc("itemsDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
	}

	/**
	 * Returns an empty list straight away for no keys; otherwise it collects volume-item key links
	 * whose item hash is among the keys, ordered by item display order and then id.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<VolumeItemKeyLink> findVolumesForItems(Collection<RecordKey> itemKeys) {
		List links = Lists.newArrayList();
		if (itemKeys.isEmpty()) {
			return links;
		}
		
		this._findLinksForRecordKeys(links, itemKeys, VolumeItemKeyLink.class, "item", "itemsDisplayOrder");
		return links;
	}

	
	@Override
	@IsLinkFinder
	public List<VolumeItemLink> findItemsForVolume(VolumeRecord volume) {
		logger.debug("findItemsForVolume:"+volume);
		// Links are read with the default flush mode, so pending session changes are flushed
		// before the query runs.
		return getSession().createCriteria(VolumeItemLink.class)
			.add(Restrictions.eq("volume",volume))
			.addOrder(Order.asc("itemsDisplayOrder"))
			.addOrder(Order.asc("id"))
			.list();
	}
	
	/**
	 * Finds volume links where this item is the child, using the shared findLinksForRecord
	 * builder.
	 */
	@IsLinkFinder
	public List<VolumeItemLink> findVolumesForItem(ItemRecord item) {
		logger.debug("findItemsForVolume:"+item);
		return findLinksForRecord(item, VolumeItemLink.class,"item","itemsDisplayOrder");
	}

	/**
	 * Get the checkout object for the item (if there is one)
	 */
	@Override
	public CheckoutImpl findCheckoutForItem(ItemRecord item) {
		// uniqueResult gives null when the item has no checkout and throws if more than one row
		// matches, so at most one checkout per item is expected.
		return 	(CheckoutImpl)getSession().createCriteria(CheckoutImpl.class)
		.add(Restrictions.eq("item",item))
		.uniqueResult();
	}
	
	/** 
	 * Is the item checked out? 
	 */
	@Override
	public boolean isCheckedOut(ItemRecord item) {
		// Selects a constant rather than the entity, so no checkout object is loaded; any non-null
		// result means a checkout row exists for the item.
		final String query = "SELECT 1 FROM CheckoutImpl WHERE item = :item";
		return (getSession().createQuery(query).setParameter("item", item).
				uniqueResult() != null);
	}
	
	/**
	 * Joins the bib's item links with the checkout table in native SQL, so only items of this bib
	 * that have a checkout row are returned.
	 */
	@Override
	public Collection<RecordKey> getCheckedOutItemsForBib(RecordKey bibKey) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT bil.item_record_id FROM iiirecord.bib_record_item_record_link bil ");
		sb.append("JOIN iiirecord.checkout co ON co.item_record_id = bil.item_record_id ");
		sb.append("WHERE bil.bib_record_id = :bibHash ");
		
		Collection<BigInteger> hashVals = getSession().createSQLQuery(sb.toString()).
								setParameter("bibHash", recordHashDao.getHash(bibKey)).
								list();
		Collection<RecordKey> recordKeys = new ArrayList<RecordKey>();
		// Native SQL returns the bigint id column as BigInteger; each value is narrowed to long
		// and mapped back to a RecordKey by recordHashDao.
		for (BigInteger hashVal : hashVals) {
			recordKeys.add(recordHashDao.getKey(hashVal.longValue()));
		}
		return recordKeys;
	}
	
	/**
	 * Builds an item's patron-side links: its checkout first, if there is one, then its requests
	 * from checkoutDao, so a checkout always comes before the requests.
	 */
	@IsLinkFinder
	public List<RecordLink> findPatronsForItem(ItemRecord item) {
		List<RecordLink> list = newList();
		CheckoutImpl checkout = this.findCheckoutForItem(item);
		if (checkout!=null) {
			list.add(checkout);
		}
		List<Request> requests = this.checkoutDao.findRequestsForItem(item);
		if (requests!=null) {
			list.addAll(requests);
		}
		return list;
	}

	/**
	 * Matches communities through the alias chain members.record.recordId on the member's record
	 * type, record number and the campus code shown, rather than comparing the member entity
	 * itself.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<CommunityRecord> findCommunitiesForMember(MemberRecord member) {
		return getSession()
			.createCriteria(CommunityRecord.class)
			.createAlias("members", "members")
			.createAlias("members.record", "record")
			.createAlias("record.recordId","recordId")
			.add(Restrictions.eq("recordId.recordType",member.getRecordType()))
			.add(Restrictions.eq("recordId.recordNumber",member.getRecordNumber()))
			.add(Restrictions.eq("recordId.campusCode", ""))
			.list();
	}
	/**
	 * Wraps each community in an in-memory link whose position is its index in the query result;
	 * for example, the third community gets position 2.
	 */
	@IsLinkFinder
	public List<RecordLink<CommunityRecord, MemberRecord>> findCommunitiesLinksForMember(MemberRecord member) {
		List<RecordLink<CommunityRecord, MemberRecord>> ret = newList();
		List<CommunityRecord> communities = findCommunitiesForMember(member);
		if (communities != null) {
			for (int i=0; i<communities.size(); i++) {
				CommunityRecord community = communities.get(i);
				ret.add(newLink(community, member, i));
			}
		}
		return ret;
	}
	
	/**
	 * Runs the same query as findCoursesForItem but carries no IsLinkFinder mark, so findAllLinks
	 * never calls it.
	 */
	public List<RecordLink<CourseRecord, ItemRecord>> findCourseForItem(ItemRecord item) {
		return findLinksForRecord(item, CourseItemLink.class, "record", "parentDisplayOrder");
	}

	/**
	 * For each record type, the IsLinkFinder methods that can accept a record of that type; it is
	 * filled once by the static block below and only read afterwards.
	 */
	private static Map<RecordType, List<Method>> methodCache = Maps.newEnumMap(RecordType.class);
	static {
		// Runs at class load, so every RecordType has an entry, possibly an empty list, before any
		// instance is used.
		for (RecordType recType : RecordType.values()) {
			initMethodCache(recType, recType.getRecordClass());
		}
	}
	/**
	 * Keeps a declared method only if it carries IsLinkFinder, has exactly one parameter whose
	 * type accepts the type's record class, and returns a List. For example, a finder taking
	 * HoldingRecord is kept for a type only when HoldingRecord is assignable from that type's
	 * record class. A null record class ends the loop at once and stores an empty list.
	 */
	private static void initMethodCache(RecordType t, Class<Record> r) {
		List<Method> list = Lists.newArrayList();
		// getDeclaredMethods also returns private methods, so the private finders
		// findInstLinksForBib and findBibLinksForInst are cached too.
		Method[] methods = RecordLinkDaoHibernate.class.getDeclaredMethods();
		for (int i=0; i<methods.length && r != null; i++) {
			Method m = methods[i];
			if (m.getAnnotation(IsLinkFinder.class) != null) {
				Class<?> returnType = m.getReturnType();
				Class<?>[] params = m.getParameterTypes();
				if (params.length != 1 ||
						!params[0].isAssignableFrom(r) ||
						!List.class.isAssignableFrom(returnType))
					continue;
				list.add(m);
			}
		}
		methodCache.put(t, list);
	}
	
	/**
	 * Combines a patron's checkouts with the patron's requests; a null or empty checkout list is
	 * replaced by a new list so the requests can be appended to it.
	 */
	private List<RecordLink> findAllPatronLinks(PatronRecord patron) {
		List links = checkoutDao.findCheckoutsForPatron(patron);
		
		
		if	(links==null || links.size() == 0) {
			links = Lists.newArrayList();
			
		}
		
		List requests = checkoutDao.findRequestsForPatron(patron);
		
		links.addAll(requests);
		return links;
	}
	
	/**
	 * Gathers every link of a record by calling each cached finder for its record type and
	 * concatenating the results in cache order.
	 */
	@Override
	public List<RecordLink> findAllLinks(Record record) {
		
		
		
		// patron links come from the checkout dao (checkouts and requests)
		if(record instanceof PatronRecord) {
			
			return findAllPatronLinks((PatronRecord)record);
			
		}

		List<RecordLink> links = new ArrayList<RecordLink>();
		// This test comes after the patron check; a null record is not a PatronRecord, so it
		// reaches this line and yields an empty list.
		if(record == null) return links;
		
		// reflective invocation to simplify:
		List<Method> linkFinders = RecordLinkDaoHibernate.methodCache.get(record.getRecordType());
		
		
		// Each finder is called separately, and an exception from one is logged and the loop
		// continues, so a failing finder loses only its own links.
		for(Method finderMethod: linkFinders) {
			if(logger.isDebugEnabled()) {
				logger.debug("Invoking " + finderMethod.getName() +
						" with argument " + record);
			}
			try {
				@SuppressWarnings("unchecked")
				List<RecordLink> tmpLinks = (List<RecordLink>)finderMethod.invoke(this, record);
				links.addAll(tmpLinks);
			} catch(ClassCastException e) {
				logger.error("Incompatible return type from " + finderMethod.getName());
			} catch(Exception e) {
				logger.error("Error in findAllLinks:" + finderMethod.getName(), e);
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("For record " + record + " found links of size:" + links.size());
		}
		
		return links;
	}
	
	/**
	 * Builds the links in memory from program.getSections() instead of querying. A section with no
	 * position gets Integer.MAX_VALUE, so when positions are non-negative it sorts after every
	 * section that has one.
	 */
	@IsLinkFinder
	public List<RecordLink<ProgramRecord, SectionRecord>> findSectionsForProgram(ProgramRecord program) {
		List<SectionRecord> src = program.getSections();
		if (logger.isDebugEnabled()) {
			logger.debug("building prog->section links from size " + src.size());
		}

		List<RecordLink<ProgramRecord, SectionRecord>> allLinks = newList();
		for (SectionRecord section : src) {
		    Integer pos = section.getPosition();
		    allLinks.add(newLink(program, section, pos == null ? Integer.MAX_VALUE : pos.intValue()));
		}

		// sort by position before returning
		Comparator<RecordLink<ProgramRecord,SectionRecord>> comparator = new Comparator<RecordLink<ProgramRecord,SectionRecord>>() {
		    @Override
			public int compare(RecordLink<ProgramRecord, SectionRecord> o1,
		                    RecordLink<ProgramRecord, SectionRecord> o2) {
		        int o1Pos = o1.getPositionInParent();
		        int o2Pos = o2.getPositionInParent();
		        return o1Pos - o2Pos;
		    }
		};
		
		
		// Collections.sort is stable, so sections with equal positions keep the order in which
		// getSections returned them.
		Collections.sort(allLinks, comparator);
		return allLinks;
	}

	/**
	 * Returns the single link to the parent program at position 0, or an empty list when the
	 * section has no parent.
	 */
	@IsLinkFinder
	public List<RecordLink<ProgramRecord, SectionRecord>> findProgramForSection(SectionRecord section) {
		List<RecordLink<ProgramRecord, SectionRecord>> list = newList();
		ProgramRecord program = section.getParent();
		if(program != null) {
			list.add(newLink(program, section, 0));
		}
		return list;
	}
	
	/**
	 * saveOrUpdate inserts a transient link or reattaches and updates a detached one; the SQL runs
	 * on the next flush.
	 */
	@Override
	public void persistLink(RecordLink link) {
		getSession().saveOrUpdate(link);
	}
	
	@Override
	public void persistCourseLink(CourseLinkData link) {
		getSession().saveOrUpdate(link);
	}
	
	/**
	 * After deleting a checkout link, decrements the loaded patron's checkout count so that it
	 * matches the remaining checkouts; other link types are only deleted.
	 */
	@Override
	public void deleteLink(RecordLink link) {
		getSession().delete(link);
		// TODO: just handling checkouts for now
		if (link instanceof Checkout) {
			PatronRecord patRec = ((Checkout)link).getPatron();
			patRec.setCheckoutCount(patRec.getCheckoutCount() - 1 );
		}
	}
	
	/**
	 * Flushes right after the delete so the row is removed in the database before the call
	 * returns, unlike deleteLink.
	 */
	@Override
	public void deleteCourseLink(CourseLinkData link) {
		getSession().delete(link);
		flush();
		
	}
	
	/**
	 * Detaches the link from the session, so later changes to it are not saved and the next load
	 * reads it again from the database.
	 */
	@Override
	public void evictLink(RecordLink link) {
		getSession().evict(link);
	}

	/**
	 * The course-item link stores the item under the property "record" and is ordered by the
	 * item's position among its parent courses.
	 */
	@Override
	@IsLinkFinder
	public List<CourseItemLink> findCoursesForItem(ItemRecord item) {
		logger.debug("findCoursesForItem:"+item);
		return cast(findLinksForRecord(item, CourseItemLink.class,"record","parentDisplayOrder"));
	}

	/**
	 * A null display order makes findLinksForRecord order these course-bib links by id only.
	 */
	@Override
	@IsLinkFinder
	public List<CourseBibLink> findCoursesForBib(BibRecord bib) {
		logger.debug("findCoursesForBib:"+bib);
		return cast(findLinksForRecord(bib, CourseBibLink.class,"record",null));
	}

	/**
	 * Returns every course-item link, including repeats of the same item, ordered by the item's
	 * position in the course; findItemsForCourse removes the repeats.
	 */
	@Override
	@IsLinkFinder
	public List<CourseItemLink> findAllItemsForCourse(CourseRecord course) {
		return cast(findLinksForRecord(course, CourseItemLink.class,"course","childDisplayOrder"));
	}
	
	@Override
	@IsLinkFinder
	public List<CourseBibLink> findAllBibsForCourse(CourseRecord course) {
		return cast(findLinksForRecord(course, CourseBibLink.class,"course","childDisplayOrder"));
	}
	
	/**
	 * Same as findAllItemsForCourse with repeat links to an already-seen item removed, so the
	 * first link per item by child display order is kept.
	 */
	@Override
	public List<CourseItemLink> findItemsForCourse(CourseRecord course) {
		List<CourseItemLink> list = findAllItemsForCourse(course);
		return dedup(list);
	}
	
	@Override
	public List<CourseBibLink> findBibsForCourse(CourseRecord course) {
		List<CourseBibLink> list = findAllBibsForCourse(course);
		return dedup(list);
	}
	
	/**
	 * Returns bibs linked to the course directly plus bibs of items linked to the course; SQL
	 * UNION removes duplicates, so a bib reached both ways appears once.
	 */
	@Override
	public Collection<RecordKey> findBibsForCourse(RecordKey courseKey) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT cbl.bib_record_id FROM iiirecord.course_record_bib_record_link cbl ");
		sb.append("WHERE cbl.course_record_id = :courseHash ");
		sb.append("UNION SELECT bil.bib_record_id FROM iiirecord.bib_record_item_record_link bil ");
		sb.append("JOIN iiirecord.course_record_item_record_link cil ON cil.item_record_id = bil.item_record_id ");
		sb.append("WHERE cil.course_record_id = :courseHash ");
		
		Collection<BigInteger> hashVals = getSession().createSQLQuery(sb.toString()).
								setParameter("courseHash", recordHashDao.getHash(courseKey)).
								list();
		Collection<RecordKey> recordKeys = new ArrayList<RecordKey>();
		for (BigInteger hashVal : hashVals) {
			recordKeys.add(recordHashDao.getKey(hashVal.longValue()));
		}
		return recordKeys;
	}

	/**
	 * Removes, in place, every link whose child was already seen, keeping the first one; children
	 * A, B, A become A, B. It relies on the child's equals and hashCode.
	 */
	private static <L extends RecordLink<P,C>,P extends Record,C extends Record>
	List<L> dedup(List<L> links) {
		Set<C> children = Sets.newHashSet();
		for(Iterator<L> it=links.iterator(); it.hasNext();) {
			if(!children.add(it.next().getChild())) {
				it.remove();
			}
		}
		return links;
	}
	
	/**
	 * Orders the resource's order links by order position and then id.
	 */
	@Override
	@IsLinkFinder
	public List<ResourceOrderLink> findOrdersForResource(ResourceRecord resource) {
		logger.debug("findOrdersForResource:"+resource);
		return getSession().createCriteria(ResourceOrderLink.class)
		.add(Restrictions.eq("resource",resource))
		.addOrder(Order.asc("ordersDisplayOrder"))
		.addOrder(Order.asc("id"))
		.list();
	}

	/**
	 * Same pattern as findOrdersForResource for license links.
	 */
	@Override
	@IsLinkFinder
	public List<ResourceLicenseLink> findLicensesForResource(ResourceRecord resource) {
		logger.debug("findLicensesForResource:"+resource);
		return getSession().createCriteria(ResourceLicenseLink.class)
		.add(Restrictions.eq("resource",resource))
		.addOrder(Order.asc("licensesDisplayOrder"))
		.addOrder(Order.asc("id"))
		.list();
	}
	
	@Override
	@IsLinkFinder
	public List<BibOrderLink> findOrdersForBib(BibRecord bib) {
		if(logger.isDebugEnabled()) {
			logger.debug("findOrdersForBib:" + bib);
		}
		return findLinksForRecord(bib, BibOrderLink.class,"bib","ordersDisplayOrder");
	}
	
	/**
	 * Reverse side of findOrdersForResource: resources of an order, ordered by resource position
	 * and then id.
	 */
	@Override
	@IsLinkFinder
	public List<ResourceOrderLink> findResourcesForOrder(OrderRecord order) {
		logger.debug("findResourcesForOrder:"+order);
		return getSession().createCriteria(ResourceOrderLink.class)
		.add(Restrictions.eq("order",order))
		.addOrder(Order.asc("resourcesDisplayOrder"))
		.addOrder(Order.asc("id"))
		.list();
	}
	
	@Override
	@IsLinkFinder
	public List<ResourceLicenseLink> findResourcesForLicense(LicenseRecord license) {
		logger.debug("findResourcesForLicense:"+license);
		return getSession().createCriteria(ResourceLicenseLink.class)
		.add(Restrictions.eq("license",license))
		.addOrder(Order.asc("resourcesDisplayOrder"))
		.addOrder(Order.asc("id"))
		.list();
	}

	/**
	 * Related-resource links use their own link class, ResourceOrderRelatedLink, separate from the
	 * plain resource-order links.
	 */
	@Override
	@IsLinkFinder
	public List<ResourceOrderRelatedLink> findRelatedResourcesForOrder(OrderRecord order) {
		logger.debug("findRelatedResourcesForOrder:"+order);
		return getSession().createCriteria(ResourceOrderRelatedLink.class)
		.add(Restrictions.eq("order",order))
		.addOrder(Order.asc("resourcesDisplayOrder"))
		.addOrder(Order.asc("id"))
		.list();
	}
	
	/**
	 * Here the holding is stored as "child" in the related link and ordered by parentsPosition.
	 */
	@Override
	@IsLinkFinder
	public List<ResourceHoldingRelatedLink> findRelatedResourcesForHolding(HoldingRecord holding) {
		return findLinksForRecord(holding, ResourceHoldingRelatedLink.class, "child", "parentsPosition");
	}
	
	@IsLinkFinder
	public List<BibOrderLink> findBibsForOrder(OrderRecord order) {
		if(logger.isDebugEnabled()) {
			logger.debug("findBibsForOrder:" + order);
		}
		return findLinksForRecord(order, BibOrderLink.class,"order","ordersDisplayOrder");
	}

	/**
	 * Shared criteria builder: it restricts linkClass on the named property to the record, orders
	 * by displayOrder when given, then by each subOrder in turn, and always ends with id as the
	 * last tie-breaker. For findBookingsForPatron this gives ORDER BY startGmt, endGmt,
	 * createdGmt, id.
	 */
	private List findLinksForRecord(Record record, 
									Class linkClass, 
									String recHibernateName,
									String displayOrder, 
									String... subOrders) {
		Criteria criteria = getSession()
						.createCriteria(linkClass)
						.setFlushMode(FlushMode.MANUAL)
						.add(Restrictions.eq(recHibernateName, record));
		if(displayOrder != null) {
			criteria.addOrder(Order.asc(displayOrder));
		}
		// With varargs, a call that passes no sub-orders gives an empty array, so the loop simply
		// does nothing.
		if(subOrders != null) {
			for(String subOrder: subOrders) {
				criteria.addOrder(Order.asc(subOrder));
			}
		}
		criteria.addOrder(Order.asc("id"));
		return criteria.list();
	}

	@Override
	@IsLinkFinder
	public List<InstLocalItemLink> findLocalItemsForInst(InstRecord inst) {
		// Local items of an inst, ordered by their position in the inst and then id.
		return findLinksForRecord(inst, InstLocalItemLink.class, "inst", "localItemPosition");
	}
	
	/**
	 * Returns local items linked to this inst and to no other inst. The subquery self-joins the
	 * link table on the local item: an item linked only to this inst gives one joined row and is
	 * kept, while an item also linked to a second inst gives two rows and fails the having count =
	 * 1 test.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<LocalItemRecord> findWeakLocalItemsForInst(InstRecord inst) {
		// The HQL entity names come from the classes' simple names rather than literal strings.
		final String Link = InstLocalItemLink.class.getSimpleName();
		final String LocalItem = LocalItemRecordImpl.class.getSimpleName();
		StringBuilder subQ = new StringBuilder(500);
		subQ.append(" select leftLink.localItem.id");
		subQ.append(" from ").append(Link).append(" as leftLink ");
		subQ.append(" , ").append(Link).append(" as rightLink ");
		subQ.append(" where leftLink.localItem = rightLink.localItem ");
		subQ.append(" and leftLink.inst = :inst ");
		subQ.append(" group by leftLink.localItem.id");
		subQ.append(" having count(leftLink.localItem) = 1 ");
		
		StringBuilder primQ = new StringBuilder(500);
		primQ.append(" from ").append(LocalItem);
		primQ.append(" where id in (");
		primQ.append(subQ);
		primQ.append(" ) ");
		Query q = this.getSession().createQuery(primQ.toString());
		q.setParameter("inst", inst);
		
		return  q.list();
	}
	
	@Override
	public List<InstLocalItemLink> findInstsForLocalItem(LocalItemRecord localItem) {
		// A null display order leaves these links ordered by id only.
		return findLinksForRecord(localItem, InstLocalItemLink.class, "localItem", null);
	}
	
	/**
	 * Inst records themselves serve as the link entity here: they are matched on their parent bib
	 * and ordered by displayOrder.
	 */
	@Override
	public List<InstRecord> findInstsForBib(BibRecord bib) {
		return findLinksForRecord(bib, InstRecordImpl.class, "parent", "displayOrder");
	}
	
	/**
	 * Wraps each inst of the bib in an in-memory link positioned by its index in findInstsForBib's
	 * result.
	 */
	@IsLinkFinder
	private List<RecordLink<BibRecord, InstRecord>> findInstLinksForBib(BibRecord bib) {
		List<RecordLink<BibRecord, InstRecord>> ret = newList();
		List<InstRecord> instLinks = findInstsForBib(bib);
		if (instLinks != null) {
			for (int i=0; i<instLinks.size(); i++) {
				InstRecord instRec = instLinks.get(i);
				ret.add(newLink(bib, instRec, i));
			}
		}
		return ret;
	}
	
	/**
	 * Returns an empty list or a one-element list holding the link to the inst's bib at position
	 * 0; both lists are immutable, so callers must copy them before adding.
	 */
	@IsLinkFinder
	private List<RecordLink<BibRecord, InstRecord>> findBibLinksForInst(InstRecord inst) {
		List<RecordLink<BibRecord, InstRecord>> list;
		return (inst.getBibRecord() == null) ? (list = Collections.<RecordLink<BibRecord, InstRecord>> emptyList())
				: Collections.singletonList(this.<BibRecord, InstRecord> newLink(inst.getBibRecord(), inst, 0));
	}
	
	/**
	 * Registrations are ordered by display order, then registration date, then id.
	 */
	@Override
	@IsLinkFinder
	public List<SectionRegistrationSeat> findSectionRegistrationsForSection(SectionRecord section) {
		return findLinksForRecord(section, SectionRegistrationSeatImpl.class, "parent", 
								  "displayOrder", "regDate");
	}
	
	/**
	 * For a patron, the registrations come back by registration date and then id.
	 */
	@Override
	@IsLinkFinder
	public List<SectionRegistrationSeat> findSectionRegistrationsForPatron(PatronRecord patron) {
		return findLinksForRecord(patron, SectionRegistrationSeatImpl.class, "child", "regDate");
	}

	/**
	 * The booking implementation class comes from linkFactory; bookings are ordered by start, end
	 * and created times and then id, with the patron stored as "child".
	 */
	@Override
	public List<Booking> findBookingsForPatron(PatronRecord patron) {
		return findLinksForRecord(patron, linkFactory.getImplClass(Booking.class), 
				"child", "startGmt", "endGmt", "createdGmt");
	}

	/**
	 * Same ordering as findBookingsForPatron, with the item matched as the booking's "parent".
	 */
	@Override
	public List<Booking> findBookingsForItem(ItemRecord item) {
		return findLinksForRecord(item, linkFactory.getImplClass(Booking.class), 
				"parent", "startGmt", "endGmt", "createdGmt");
	}
	
	/**
	 * Unchecked cast of a raw list to the wanted element type; the elements themselves are not
	 * checked.
	 */
	@SuppressWarnings("unchecked")
	private static <E> List<E>  cast(List l) { return l; }

	private static <E> List<E> newList() { return new ArrayList<E>(); }
	
	/**
	 * Creates an in-memory link that is not persisted, with the position boxed as an Integer.
	 */
	private static <P extends Record, C extends Record> RecordLink<P, C> 
	newLink(P parent, C child, int pos) { 
		return new RecordLinkImpl<P,C>(parent, child, Integer.valueOf(pos)); 
	}
	
	private static RecordKeyLinkImpl newKeyLink(long parent, long child, int pos) { 
	return new RecordKeyLinkImpl(parent, child, Integer.valueOf(pos)); 
	}

	/**
	 * Hashes a BIB key built from the number and the campus code shown, then counts its rows in
	 * the native bib-item link table; native count(*) comes back as BigInteger.
	 */
	@Override
	public int getBibItemLinkCount(int recordNumber) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.BIB, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.bib_record_item_record_link where bib_record_id = :recordHash");
		query.setParameter("recordHash", recordHash);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Counts only the bib's items that have a record_scope_menu row whose scope menu line_number
	 * equals scopeLine.
	 */
	@Override
	public int getBibItemLinkCount(int recordNumber, Integer scopeLine) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.BIB, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.bib_record_item_record_link l, iiirecord.record_scope_menu rsm, public.scope_menu sm where l.bib_record_id = :recordHash and rsm.record_metadata_id = l.item_record_id and rsm.scope_menu_id = sm.id and sm.line_number = :scopeLine");
		query.setParameter("recordHash", recordHash);
		query.setParameter("scopeLine", scopeLine);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Same as getBibItemLinkCount for the bib-holding link table.
	 */
	@Override
	public int getBibHoldingLinkCount(int recordNumber) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.BIB, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.bib_record_holding_record_link where bib_record_id = :recordHash");
		query.setParameter("recordHash", recordHash);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Scoped count of holdings, joining each holding's scope menu rows on line_number.
	 */
	@Override
	public int getBibHoldingLinkCount(int recordNumber, Integer scopeLine) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.BIB, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.bib_record_holding_record_link l, iiirecord.record_scope_menu rsm, public.scope_menu sm where l.bib_record_id = :recordHash and rsm.record_metadata_id = l.holding_record_id and rsm.scope_menu_id = sm.id and sm.line_number = :scopeLine");
		query.setParameter("recordHash", recordHash);
		query.setParameter("scopeLine", scopeLine);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Same count pattern for the bib-order link table.
	 */
	@Override
	public int getBibOrderLinkCount(int recordNumber) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.BIB, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.bib_record_order_record_link where bib_record_id = :recordHash");
		query.setParameter("recordHash", recordHash);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Scoped count of orders, joining each order's scope menu rows on line_number.
	 */
	@Override
	public int getBibOrderLinkCount(int recordNumber, Integer scopeLine) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.BIB, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.bib_record_order_record_link l, iiirecord.record_scope_menu rsm, public.scope_menu sm where l.bib_record_id = :recordHash and rsm.record_metadata_id = l.order_record_id and rsm.scope_menu_id = sm.id and sm.line_number = :scopeLine");
		query.setParameter("recordHash", recordHash);
		query.setParameter("scopeLine", scopeLine);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Counts the item links of the holding with this number, using the same hashing as the bib
	 * counts.
	 */
	@Override
	public int getHoldingItemLinkCount(int recordNumber) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.HOLDING, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.holding_record_item_record_link where holding_record_id = :recordHash");
		query.setParameter("recordHash", recordHash);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Runs the named query with the item's number and campus code; it returns null when no parent
	 * bib row is found.
	 */
	@Override
	public Integer getParentBibRecordNum(int itemRecordNumber, String itemCampusCode) {
		Query query = getSession().getNamedQuery("com.taltalix.record2.dao.ItemRecordImpl.getParentBibRecordNum");
		query.setParameter("recordNum", itemRecordNumber);
		query.setParameter("campusCode", itemCampusCode);
		query.setReadOnly(true);

		Integer recordNum = (Integer) query.uniqueResult();
		return recordNum;
	}
	
/**
 * Returns true only for SECTION, so only section keys are answered by findRecordKeyLinks; every
 * other type goes to the native link-table query in findLinkedRecordKeys.
 */
private boolean _hasInternalLink(RecordType recordType, RecordType linkType) {
	switch (recordType) {
	case SECTION:
		return true;
	}
	return false;
}

	
	/**
	 * Returns the keys of the records of recordType that are linked to recordKey, either from key
	 * links for section keys or from the matching native link table.
	 */
	@Override
	public List<RecordKey> findLinkedRecordKeys(RecordKey recordKey, RecordType recordType) {
		
		List<RecordKey> recordKeys = new ArrayList<RecordKey>();
		if (_hasInternalLink(recordKey.getRecordType(), recordType)) {
			List<RecordKeyLink> recordKeyLinks = findRecordKeyLinks(Collections.singleton(recordKey), recordKey.getRecordType(), 
					Collections.singleton(recordType));
			RecordKey linkKey;
			for (RecordKeyLink recordKeyLink : recordKeyLinks) {
				// Takes whichever end of the link has the wanted type: the child when it matches,
				// otherwise the parent.
				if (recordKeyLink.getChildType().equals(recordType)) {
					linkKey = recordHashDao.getKey(recordKeyLink.getChildHash());
				} else {
					linkKey = recordHashDao.getKey(recordKeyLink.getParentHash());
				}
				recordKeys.add(linkKey);
			}

		return recordKeys;
		}
		
		
		// Passes no suppression check and no scope, so suppressed and out-of-scope records are
		// included.
		List<BigInteger> hashVals = _findLinkedRecordHashed(recordKey, recordType, false, null);	
		for (BigInteger hashVal : hashVals) {
			recordKeys.add(recordHashDao.getKey(hashVal.longValue()));

		}
		return recordKeys;

	}
	
	/**
	 * Reads the comma-separated availability list once and appends "-"; for example, a behaviour
	 * string "a,b" gives {"a", "b", "-"}, and a null string gives {"-"} alone.
	 */
	private String[] _getAvailableStatuses() {
		if (availableStatuses == null) {
			String sList = suite2Lookup.getBehaviorString(BehaviorKeyConstant.ITEM_AVAILABILITY_LIST, "def");	
			if (sList != null) {
				availableStatuses = sList.split(",");
				int length = availableStatuses.length; 
				availableStatuses = Arrays.copyOf(availableStatuses, length + 1);
				availableStatuses[length] = "-";
			}
			else {
				availableStatuses = new String[] {"-"};
			}
			
		}
		return availableStatuses;
	}

	/**
	 * Appends to the given list, and returns it, the key links of linkClass whose hash property
	 * named recHibernateName is among the keys' hashes, ordered by displayOrder when given and
	 * then by id.
	 */
	@SuppressWarnings("unchecked")
	private List<RecordKeyLink> _findLinksForRecordKeys(List<RecordKeyLink> links, 
									Collection<RecordKey> recordKeys, 
									Class linkClass, 
									String recHibernateName,
									String displayOrder) {
		Criteria criteria = getSession()
						.createCriteria(linkClass)
						.setFlushMode(FlushMode.MANUAL);
						
		
		// Key-link classes map the record columns as hash values, so the keys are converted to
		// hashes before the IN restriction.
		Collection<Long> hashes = recordHashDao.getHashesForKeys(recordKeys);			
		criteria.add(Restrictions.in(recHibernateName, hashes));
		
		if(displayOrder != null) {
			criteria.addOrder(Order.asc(displayOrder));
		}

		
		criteria.addOrder(Order.asc("id"));
		
		links.addAll(criteria.list());
		return links;
	}

	/**
	 * Like _findLinksForRecordKeys, but the related-link classes map the property as an entity, so
	 * the records are loaded by key first and matched as entities.
	 */
	@SuppressWarnings("unchecked")
	private List<RecordLink> _findRelatedLinksForRecordKeys(List<RecordLink> links, 
			Collection<RecordKey> recordKeys, 
			Class linkClass, 
			String recHibernateName,
			String displayOrder) {

		Criteria criteria = getSession()
		.createCriteria(linkClass)
		.setFlushMode(FlushMode.MANUAL);
		// The double cast through Object re-types whatever collection findByKeys returns as a
		// collection of Record for the IN restriction.
		Collection<Record> records =  (Collection<Record>)(Object)recordDao.findByKeys(recordKeys);	

		criteria.add(Restrictions.in(recHibernateName, records));
		if(displayOrder != null) {
		criteria.addOrder(Order.asc(displayOrder));
		}
		criteria.addOrder(Order.asc("id"));
		links.addAll(criteria.list());
		return links;
	}
	
	/**
	 * Collects hold and booking associations for the keys, based on the record type and the
	 * requested association types; the classes in the set, HoldKey and Booking, select which DAO
	 * is asked.
	 */
	@Override
	public List<RecordKeyAssociation> findRecordKeyAssociations(Collection<RecordKey> recordKeys, RecordType recordType, 
																Set<Type> associationTypes) {
		List<RecordKeyAssociation> links = new ArrayList<RecordKeyAssociation>();
		switch (recordType) {
		 case BIB:
			// Hold not available in inn-reach
			if (SystemFlavor.isInnReach()) {
				break;
			}
			if (associationTypes.contains(HoldKey.class)) {
				links.addAll(holdDao.getAllHoldsForRecordKeys(recordKeys));
			}
		    break;
		 case ITEM:
			// Hold not available in inn-reach
		    if (SystemFlavor.isInnReach()) {
			break;
		    }
			if (associationTypes.contains(HoldKey.class)) {
				links.addAll(holdDao.getAllHoldsForRecordKeys(recordKeys));
			}
		    if (associationTypes.contains(Booking.class)) {
		    	links.addAll(bookingDao.getAllBookingsForRecordKeys(recordKeys));	
		    }
		    break;
		 case PATRON:
		    if (associationTypes.contains(HoldKey.class)) {
		    	links.addAll(holdDao.getAllHoldsForRecordKeys(recordKeys));
		    }
		    if (associationTypes.contains(Booking.class)) {
		    	links.addAll(bookingDao.getAllBookingsForRecordKeys(recordKeys));
		    }
		    break;
		 case VOLUME:
			 if (associationTypes.contains(HoldKey.class)) {
				 links.addAll(holdDao.getAllHoldsForRecordKeys(recordKeys));
			 }
			 break;
			 
		  default:
		     break;
		}
		return links;
	}
	
	@Override
	public List<RecordKeyLink> findRecordKeyLinks(Collection<RecordKey> recordKeys, RecordType recordType, 
															Collection<RecordType> linkedRecordTypes) {
		// In this flavour every request goes to instLinkDao, whatever the record type or the
		// requested linked types.
		if (SystemFlavor.isInnReach()) {
			return instLinkDao.findAllLinksForKeys(recordKeys);
		}
		
		List<RecordKeyLink> links = new ArrayList<RecordKeyLink>();
		switch (recordType) {
		 case BIB:
			 // A null or empty linkedRecordTypes means all types, so each bib link table below is
			 // queried unless the caller names the types it wants.
			 if(linkedRecordTypes == null || linkedRecordTypes.isEmpty() || linkedRecordTypes.contains(RecordType.ITEM)) {
				 _findLinksForRecordKeys(links, recordKeys, BibItemKeyLink.class, "bib", "itemsDisplayOrder");
			 }
			 if(linkedRecordTypes == null || linkedRecordTypes.isEmpty() || linkedRecordTypes.contains(RecordType.HOLDING)) {
				 _findLinksForRecordKeys(links, recordKeys, BibHoldingKeyLink.class, "bib", "holdingsDisplayOrder");
			 }
			 if(linkedRecordTypes == null || linkedRecordTypes.isEmpty() || linkedRecordTypes.contains(RecordType.VOLUME)) {
				 _findLinksForRecordKeys(links, recordKeys, BibVolumeKeyLink.class, "bib", "volumesDisplayOrder");
			 }
			 if(linkedRecordTypes == null || linkedRecordTypes.isEmpty() || linkedRecordTypes.contains(RecordType.ORDER)) {
				 _findLinksForRecordKeys(links, recordKeys, BibOrderKeyLink.class, "bib", "ordersDisplayOrder");
			 }
			 if(linkedRecordTypes == null || linkedRecordTypes.isEmpty() || linkedRecordTypes.contains(RecordType.COURSE)) {
				 _findLinksForRecordKeys(links, recordKeys, CourseBibKeyLink.class, "record", "course");
			 }
			//TODO: remove inst record support from NR build
			 if (SystemFlavor.getCurrentSystemMode() == SystemFlavor.INNREACH) {
			 for (RecordKey recordKey : recordKeys) {
				 BibRecord bib = (BibRecord) recordDao.findByKey(recordKey);
				 if (bib == null) {
					 continue;
				 }
				 links.addAll(findInstLinksForBib(bib));
			 }	
			 }
		    break;
		 case ITEM:
		     // Item links are appended in a fixed order (bibs, holdings, patron links, courses,
		     // volumes), with each group keeping its own ordering and no overall sort.
		     _findLinksForRecordKeys(links, recordKeys, BibItemKeyLink.class, "item", "bibsDisplayOrder");
		     _findLinksForRecordKeys(links, recordKeys, HoldingItemKeyLink.class, "item", null);
		     List<RecordKeyLink> patronItemLinks = findPatronKeyLinksForItem(recordKeys);
		     links.addAll(patronItemLinks);
		     _findLinksForRecordKeys(links, recordKeys, CourseItemKeyLink.class, "record", "parentDisplayOrder");
		     _findLinksForRecordKeys(links, recordKeys, VolumeItemKeyLink.class, "item", "itemsDisplayOrder");		     
		    break;
		 case PATRON:
			 List<RecordKeyLink> patronLinks = findItemKeyLinksForPatron(recordKeys);
			 links.addAll(patronLinks);
			 break;
		 case COURSE:
			 List<RecordKeyLink> courseLinks = findCourseKeyLinks(recordKeys);
			 links.addAll(courseLinks);
			 break;
		case VOLUME:
			 // A null display order sorts the bib side of volume links by id only.
			 _findLinksForRecordKeys(links, recordKeys, BibVolumeKeyLink.class, "volume", null);
			 _findLinksForRecordKeys(links, recordKeys, VolumeItemKeyLink.class, "volume", "itemsDisplayOrder");	
			 break;
		case HOLDING:
			_findLinksForRecordKeys(links, recordKeys, BibHoldingKeyLink.class, "holding", null);
			_findLinksForRecordKeys(links, recordKeys, HoldingItemKeyLink.class, "holding", "itemsDisplayOrder");
			break;
		case ORDER:
			_findLinksForRecordKeys(links, recordKeys, BibOrderKeyLink.class, "order", null);
			_findLinksForRecordKeys(links, recordKeys, ResourceOrderKeyLink.class, "order", "resourcesDisplayOrder");
			
		    break;
		case LICENSE:
			_findLinksForRecordKeys(links, recordKeys, ResourceLicenseKeyLink.class, "license", "resourcesDisplayOrder");
			 break;
		case RESOURCE:
			_findLinksForRecordKeys(links, recordKeys, ResourceOrderKeyLink.class, "resource", "ordersDisplayOrder");
			_findLinksForRecordKeys(links, recordKeys, ResourceLicenseKeyLink.class, "resource", "licensesDisplayOrder");
			 break;
		case PROGRAM:
			// Program and section links are built in memory from loaded records, so each key is
			// loaded through recordDao and keys with no record are skipped.
			for (RecordKey recordKey : recordKeys) {
				ProgramRecord program = (ProgramRecord) recordDao.findByKey(recordKey);
				if (program == null) {
					continue;
				}
				links.addAll(findSectionsForProgram(program));
			}			
		   break;
		case SECTION:
			for (RecordKey recordKey : recordKeys) {
				SectionRecord section = (SectionRecord) recordDao.findByKey(recordKey);
				if (section == null) {
					continue;
				}
				links.addAll(findProgramForSection(section));
				links.addAll(findSectionRegistrationsForSection(section));
			}
		    break;
		case COMMUNITY:
			_findLinksForRecordKeys(links, recordKeys, CommunityCollectionKeyLink.class, "community", "communityPosition");
			break;
		case COLLECTION:
			_findLinksForRecordKeys(links, recordKeys, CommunityCollectionKeyLink.class, "collection", "collectionPosition");
			break;
		case MEMBER:
			// Member links come from the community join query, one member at a time.
			for (RecordKey recordKey : recordKeys) {
				MemberRecord member = (MemberRecord) recordDao.findByKey(recordKey);
				if (member == null) {
					continue;
				}
				links.addAll(findCommunitiesLinksForMember(member));
			}
			break;
		case INST:
			// Each inst contributes its local-item links followed by its single bib link, if it
			// has one.
			for (RecordKey recordKey : recordKeys) {
				InstRecord inst = (InstRecord) recordDao.findByKey(recordKey);
				if (inst == null) {
					continue;
				}
				links.addAll(findLocalItemsForInst(inst));
				links.addAll(findBibLinksForInst(inst));
			}
			break;
		default:
		    break;
		}
		return links;
	}
	
	/**
	 * Merges a course's item and bib key links into one list ordered by position in the course.
	 */
	@SuppressWarnings("unchecked")
	private List<RecordKeyLink> findCourseKeyLinks(Collection<RecordKey> recordKeys) {
		// Items are fetched before bibs and Collections.sort is stable, so an item and a bib at
		// the same position keep the item first.
		List<RecordKeyLink> courseLinks = Lists.newArrayList();
		this._findLinksForRecordKeys(courseLinks, recordKeys, CourseItemKeyLink.class, "course", "childDisplayOrder");
		this._findLinksForRecordKeys(courseLinks, recordKeys, CourseBibKeyLink.class, "course", "childDisplayOrder");
		// interleave items and bibs by their position in the course
		Collections.sort(courseLinks, new Comparator<RecordKeyLink>() {
			@Override
			public int compare(RecordKeyLink o1, RecordKeyLink o2) {
				CourseKeyLinkData c1 = (CourseKeyLinkData)o1;
				CourseKeyLinkData c2 = (CourseKeyLinkData)o2;
				return c1.getPositionInParent() - c2.getPositionInParent();
			}
		});
		return courseLinks;
	}


	/**
	 * Collects an item's checkout, request and same-site request key links and sorts them into one
	 * list.
	 */
	@SuppressWarnings("unchecked")
	private List<RecordKeyLink> findPatronKeyLinksForItem(Collection<RecordKey> recordKeys) {
		List<RecordKeyLink> patronLinks = Lists.newArrayList();
		this._findLinksForRecordKeys(patronLinks, recordKeys, CheckoutKeyImpl.class, "item", null);
		this._findLinksForRecordKeys(patronLinks, recordKeys, RequestKeyImpl.class, "child", "parentsPosition");
		this._findLinksForRecordKeys(patronLinks, recordKeys, SameSiteRequestImpl.class, "itemId", "patronsPositionInItem");
	// Sort checkouts first, then holds, then same-site requests, each by position in the item
		Comparator<RecordKeyLink> comp = new Comparator<RecordKeyLink>() {
			@Override
			public int compare(RecordKeyLink o1,
					RecordKeyLink o2) {
				// Ranks each link: a checkout is 0, a same-site request is 2, and anything else,
				// such as a request, is 1; for example, a request against a checkout compares as 1
				// - 0, so the checkout comes first.
				int o1TypeValue = 1;
				int  o2TypeValue = 1;
				if (o1 instanceof CheckoutKey) {
					o1TypeValue=0;
				}
				else if (o1 instanceof SameSiteRequest) {
					// It doesn't matter what the value is, so long as it's bigger than that for Checkout and different from holds
					o1TypeValue=2;
				}
				if (o2 instanceof CheckoutKey) {
					o2TypeValue=0;
				}
				else if (o2 instanceof SameSiteRequest) {
					// It doesn't matter what the value is, so long as it's bigger than that for Checkout and different from holds
					o2TypeValue=2;
				}
				if (o1TypeValue != o2TypeValue) {
					return o1TypeValue - o2TypeValue;
				}
				
				Long o1Item, o2Item;
				o1Item = o1.getChildHash();
				o2Item = o2.getChildHash();
				// When only one of the two has a virtual child hash, they are ordered by raw hash
				// value; otherwise they are ordered by position in the item.
				boolean o1Virtual = RecordKey.isVirtualHash(o1Item); 
				boolean o2Virtual = RecordKey.isVirtualHash(o2Item); 
				
				if (o1Virtual != o2Virtual) {
					return o1Item.compareTo(o2Item);
				}
				return  o1.getPositionInChild() -
						o2.getPositionInChild();
				
			}
		};
		
		Collections.sort(patronLinks, comp);
		return patronLinks;
	}
	
	/**
	 * Collects a patron's checkout and request key links and sorts them by position in the patron,
	 * with the same virtual-hash split as findPatronKeyLinksForItem but with no type rank.
	 */
	@SuppressWarnings("unchecked")
	private List<RecordKeyLink> findItemKeyLinksForPatron(Collection<RecordKey> recordKeys) {
		List<RecordKeyLink> patronLinks = Lists.newArrayList();
		this._findLinksForRecordKeys(patronLinks, recordKeys, CheckoutKeyImpl.class, "patron", "itemsDisplayOrder");
		this._findLinksForRecordKeys(patronLinks, recordKeys, RequestKeyImpl.class, "parent", "childsPosition");
	    // Generate sorted list by holds views, indexing on parent (patron)
		Comparator<RecordKeyLink> comp = new Comparator<RecordKeyLink>() {
			@Override
			public int compare(RecordKeyLink o1,
					RecordKeyLink o2) {
				Long o1Item, o2Item;
				o1Item = o1.getChildHash();
				o2Item = o2.getChildHash();
				boolean o1Virtual = RecordKey.isVirtualHash(o1Item); 
				boolean o2Virtual = RecordKey.isVirtualHash(o2Item); 
				
				if (o1Virtual != o2Virtual) {
					return o1Item.compareTo(o2Item);
				}
				return  o1.getPositionInParent() -
						o2.getPositionInParent();
			}
		};
		
		Collections.sort(patronLinks, comp);
		return patronLinks;
	}


	/**
	 * Only ORDER keys have related links; for every other type an empty list is returned.
	 */
	@Override
	public List<RecordLink> findRecordKeyRelatedLinks(Collection<RecordKey> recordKeys, RecordType recordType) {
		List<RecordLink> links = new ArrayList<RecordLink>();
		switch (recordType) {
		case ORDER:
			_findRelatedLinksForRecordKeys(links, recordKeys, ResourceOrderRelatedLink.class, "order", "resourcesDisplayOrder");
			break;

		default:
			break;
		}

		return links;
	}

	/**
	 * The named query is expected to return a row only when such a holding exists, so any non-null
	 * result counts as true.
	 */
	public boolean bibHasAvailableScopedHolding(int recordNumber)
	{
		Query query = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.bibHasAvailableScopedHolding");
		query.setParameter("recordNumber", recordNumber);
		query.setReadOnly(true);
		Object hasValues = query.uniqueResult();
		return hasValues != null; 
	}
	
	/**
	 * A null item key binds 0L in place of an item hash so that the named query still gets both
	 * parameters.
	 */
	@Override
	public boolean doesBibHaveOtherAvailableItem(RecordKey bibKey, RecordKey itemKey)
	{
		Query query = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.doesBibHaveOtherAvailableItem");
		query.setParameter("recordHash", recordHashDao.getHash(bibKey));
		query.setParameter("itemHash", itemKey != null ? recordHashDao.getHash(itemKey) : 0L);
		query.setReadOnly(true);
		Object hasValues = query.uniqueResult();
		return hasValues != null; 
	}
	
	/**
	 * Takes a hash and a scope menu id directly, so the caller must already have resolved both.
	 */
	@Override
	public boolean doesBibHaveAvailableItemInScope(Long bibRecordHash, int scopeMenuId)
	{
		Query query = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.doesBibHaveAvailableItemInScope");
		query.setParameter("recordHash", bibRecordHash);
		query.setParameter("scopeMenuId", scopeMenuId);
		query.setReadOnly(true);
		Object hasValues = query.uniqueResult();
		return hasValues != null; 
	}
	
	/**
	 * Returns 0 without querying for non-BIB keys, and picks the unscoped named query when
	 * scopeCode is null or empty.
	 */
	@Override
	public int getAvailableItemsCount(RecordKey bibRecordKey, String scopeCode)
	{
		if (bibRecordKey.getRecordType() != RecordType.BIB) 
			return 0;
		Query query = null;
		if (scopeCode == null || scopeCode.isEmpty()) {
			query = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.getUnscopedAvailItemsCount");
		} else {
			query = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.getScopedAvailItemsCount");
			query.setParameter("scopeCode", scopeCode);
		}
		// The named queries match on a string made of the record type's code string followed by
		// the record number, not on the hash.
		String recordKeyStr = bibRecordKey.getRecordType().getCodeStr()+bibRecordKey.getRecordNumber();
		query.setParameter("recordKey", recordKeyStr);
		query.setReadOnly(true);
		BigInteger count = (BigInteger)query.uniqueResult();
		return count.intValue() ; 
	}

	/**
	 * Returns an empty set when there is no scope code; otherwise the HashSet removes repeated
	 * location codes.
	 */
	@Override
	public Set<String> getScopedLocationsForBib(RecordKey bibRecordKey, String scopeCode)
	{
		
		if (scopeCode != null && !(scopeCode.isEmpty())) 
		{
			Query query = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.getScopedLocationsForBib");
			
			String recordKeyStr = bibRecordKey.getRecordType().getCodeStr()+bibRecordKey.getRecordNumber();
			query.setParameter("recordKey", recordKeyStr);
			query.setParameter("scopeCode", scopeCode);
			query.setReadOnly(true);
			List<String> locations = query.list();
			return new HashSet<String>(locations);
		}
		return Collections.emptySet();
	}	
	
	/**
	 * Wraps each id from the named query directly in a RecordKey built from the long value,
	 * without going through recordHashDao.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<RecordKey> getVolumeLinkableItems(RecordKey bibKey) {
		Query q = getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.getVolumeLinkableItems");
		q.setLong("id", recordHashDao.getHash(bibKey));
		q.setReadOnly(true);
		List<Number> idList = q.list();
		Collection<RecordKey> keyList = Lists.newArrayListWithCapacity(idList.size());
		for (Number number : idList) {
			keyList.add(new RecordKey(number.longValue()));
		}
		return keyList;
	}

	/**
	 * Returns the bib's volumes that have at least one unsuppressed item; with
	 * includeNoItemVolumes, volumes with no item links at all (found by the LEFT JOIN IS NULL
	 * test) are added, and UNION keeps each volume once.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<RecordKey> getRequestableVolumes(RecordKey bibKey, boolean includeNoItemVolumes) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT bvl.volume_record_id FROM iiirecord.bib_record_volume_record_link bvl ");
		sb.append("JOIN iiirecord.volume_record_item_record_link vil ON bvl.volume_record_id = vil.volume_record_id ");
		sb.append("JOIN iiirecord.item_record item ON vil.item_record_id = item.id WHERE item.is_suppressed = 'f' ");
		sb.append("AND bvl.bib_record_id = :bibHash GROUP BY bvl.volume_record_id ");
		if (includeNoItemVolumes) {
			sb.append("UNION SELECT bvl.volume_record_id FROM iiirecord.bib_record_volume_record_link bvl ");
			sb.append("LEFT JOIN iiirecord.volume_record_item_record_link vil ON bvl.volume_record_id = vil.volume_record_id ");
			sb.append("WHERE bvl.bib_record_id = :bibHash AND vil.item_record_id IS NULL ");
			sb.append("GROUP BY bvl.volume_record_id");
		}
		Query q = getSession().createSQLQuery(sb.toString());
		q.setLong("bibHash", recordHashDao.getHash(bibKey));
		q.setReadOnly(true);
		List<Number> idList = q.list();
		Collection<RecordKey> keyList = Lists.newArrayListWithCapacity(idList.size());
		for (Number number : idList) {
			keyList.add(new RecordKey(number.longValue()));
		}
		return keyList;		
	}
	
	/**
	 * Shared HQL that keeps the listed ids whose status is in the available list and that have no
	 * checkout; both :recordHashList uses take the same list.
	 */
	private String availabilitySelectQuery = 
		"SELECT irec.id FROM ItemRecordImpl irec WHERE irec.status IN (:availList) AND irec.id IN (:recordHashList) " +
		"AND irec.id NOT IN (select item.id FROM CheckoutImpl co WHERE item.id IN (:recordHashList))";
	private String isLocalSelectQuery =
		"(SELECT location_group_id FROM public.location_group_location WHERE location_id IN " +
		   "(SELECT id FROM public.location WHERE code IN " +
		      "(SELECT location FROM iiirecord.item_record WHERE record_id IN (:recordHashList)) ))";
	
	/**
	 * Filters item hashes down to available, not-checked-out items. The BigIntegers are converted
	 * to Long for the HQL id parameter and the results back to BigInteger, and null or empty input
	 * returns an empty list without a query.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public List<BigInteger> filterAvailableItemRecordIds(List<BigInteger> linkedHashes) {
		if (linkedHashes == null || linkedHashes.size() < 1) {
			return Collections.EMPTY_LIST;
		}
		List<Long> longIds = new ArrayList<Long>();
		for (BigInteger hash : linkedHashes) {
			longIds.add(Long.valueOf(hash.longValue()));
		}
		Query q = getSession().createQuery(availabilitySelectQuery);
		q.setParameterList("availList", _getAvailableStatuses());
		q.setParameterList("recordHashList", longIds);		
		longIds = q.list();
		linkedHashes = new ArrayList<BigInteger>();
		for (Long id : longIds) {
			linkedHashes.add(BigInteger.valueOf(id.longValue()));
		}
		return linkedHashes;
		}

	/**
	 * Finds a valid location group for the port that contains the location of any of the listed
	 * items; LIMIT 1 keeps uniqueResult to a single row.
	 */
	private static final String oneLocalAvailbleItemValidPortloca = 
		"SELECT lg.id FROM public.location_group lg JOIN public.location_group_location lgl ON lgl.location_group_id = lg.id " +
				"JOIN public.location l ON lgl.location_id = l.id JOIN iiirecord.item_record item ON item.location = l.code " +
				"WHERE lg.port_number = :portNumber AND lg.is_valid AND item.id IN (:recordHashList) limit 1";

	/**
	 * Reads the port's is_valid flag; uniqueResult gives null when the port has no location group.
	 */
	private static final String portlocaType =
		"SELECT is_valid FROM public.location_group lg WHERE lg.port_number = :portNumber";

	/**
	 * Finds any listed item whose location is not among the locations of the port's invalid
	 * groups.
	 */
	private static final String oneLocalAvailbleItemInvalidPortloca = 	
	"SELECT item.id FROM iiirecord.item_record item where item.location NOT IN " +
	"(SELECT l.code FROM public.location l JOIN public.location_group_location lgl " +
	"ON l.id = lgl.location_id JOIN public.location_group lg ON lg.id = lgl.location_group_id " +
	"WHERE lg.port_number = :portNumber AND lg.is_valid = 'false') " +
	"AND item.id IN (:recordHashList) LIMIT 1";
	
	/**
	 * Decides whether any available item of the list is local to the port: a port of 0 or less, no
	 * available items, or a port with no location group all give false.
	 */
	@Override
	public boolean hasOneLocalAvailableItem(List<BigInteger> linkedHashes, int portNumber) {
		if(portNumber <= 0) {
			return false;
		}
		List<BigInteger> avails = filterAvailableItemRecordIds(linkedHashes);
		if (avails == null || avails.size() == 0) {
			return false;
		}
		List<Long> longIds = new ArrayList<Long>();
		for (BigInteger hash : avails) {
			longIds.add(Long.valueOf(hash.longValue()));
			}
		
		Query q;
		q = getSession().createSQLQuery(portlocaType);
		q.setParameter("portNumber", portNumber);
		Boolean isValid = (Boolean) q.uniqueResult();
		if(isValid == null) {
			return false;
		}
		if (isValid) {
			// Valid port configuration - ie, there is a valid location_id corresponding to this location_code/portNumber combo.
			// Hence the valid+existing port-location mapping.
			q = getSession().createSQLQuery(oneLocalAvailbleItemValidPortloca);
			q.setParameter("portNumber", portNumber);
			q.setParameterList("recordHashList", longIds);		
			return (q.uniqueResult() != null);
		}
		// Invalid port configuration: any item outside the port's invalid locations counts as local
		q = getSession().createSQLQuery(oneLocalAvailbleItemInvalidPortloca);
		q.setParameter("portNumber", portNumber);
		q.setParameterList("recordHashList", longIds);		
		return (q.uniqueResult() != null);
		}

	/**
	 * Nests the availability query as a subquery and counts var fields with tag 'v' on the
	 * available items, so true means at least one available, unchecked-out item has such a field.
	 */
	@Override
	public boolean hasOneAvailableItemWithVolume(List<BigInteger> linkedHashes) {
		if (linkedHashes == null || linkedHashes.size() < 1) {
			return false;
		}
		List<Long> longIds = new ArrayList<Long>();
		for (BigInteger hash : linkedHashes) {
			longIds.add(Long.valueOf(hash.longValue()));
		}
		String query = "SELECT count(*) FROM VarFieldImpl vf WHERE vf.metadata.tag = 'v' AND vf.recordHash IN ("
					+ availabilitySelectQuery + ")";
		Query q = getSession().createQuery(query);
		q.setParameterList("availList", _getAvailableStatuses());
		q.setParameterList("recordHashList", longIds);
		Long count = (Long) q.uniqueResult();
		return (count != null && count.intValue() > 0);
	}
	
	
	/**
	 * Delegates with the suppression check on, so only unsuppressed linked records are returned,
	 * filtered to scopeLine when it is given.
	 */
	@Override
	public List<BigInteger> findUnsuppressedLinkedRecordHashesInScope(RecordKey recordKey, RecordType recordType, Integer scopeLine) {

	    StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.US);
	    List<BigInteger> hashVals;
	    
		hashVals = _findLinkedRecordHashed(recordKey, recordType, true, scopeLine);
		
		return hashVals;
	}
	
	/**
	 * Same records as findUnsuppressedLinkedRecordHashesInScope, each hash mapped back to a
	 * RecordKey.
	 */
	@Override
	public List<RecordKey> findUnsuppressedLinkedRecordKeysInScope(RecordKey recordKey, RecordType recordType, Integer scopeLine) {
		List<BigInteger> hashVals =findUnsuppressedLinkedRecordHashesInScope(recordKey,  recordType,  scopeLine);
		List<RecordKey> recordKeys = new ArrayList<RecordKey>();
		for (BigInteger hashVal : hashVals) {
			recordKeys.add(recordHashDao.getKey(hashVal.longValue()));
		}
		return recordKeys;

	}
	

	/**
	 * Scope menu ids in line_number order, loaded on first use and then kept for the life of this
	 * object.
	 */
	private Integer[] m_scopeMenuIds = null;
	
	/**
	 * Maps a scope line to the id at that index of the ids ordered by line_number; for example,
	 * with ids 10, 11 and 12, scopeLine 1 gives 11 and scopeLine 3 gives 0.
	 */
	private int _scopeLine2ScopeMenuId(int scopeLine) {
		
		
		if (m_scopeMenuIds == null) {
			String req = "select id from scope_menu ORDER by line_number";
			Query q = getSession().createSQLQuery(req);
			
			@SuppressWarnings("unchecked")
			List<Integer> list = q.list();
			
			m_scopeMenuIds = new Integer[list.size()];
			list.toArray(m_scopeMenuIds);
		}
		if (m_scopeMenuIds != null && scopeLine < m_scopeMenuIds.length) {
			return m_scopeMenuIds[scopeLine];
		}
		return 0;
		
	}

	
	/**
	 * Builds native SQL over the link table that joins the key's type and recordType, optionally
	 * wrapped in a suppression filter and a scope filter, and returns the linked hashes.
	 */
	@SuppressWarnings({ "unchecked" })
	private List<BigInteger> _findLinkedRecordHashed(RecordKey recordKey, RecordType recordType, boolean bCheckSuppressed, Integer scopeIndex) {
		RecordType keyRecordType = recordKey.getRecordType();
		// The key's type is the first half of the link table name when it is BIB, COURSE or
		// RESOURCE, or when items are wanted; otherwise the wanted type comes first.
		boolean bKeyIsParent = (keyRecordType == RecordType.BIB
		|| keyRecordType == RecordType.COURSE
		|| keyRecordType == RecordType.RESOURCE 
		|| recordType == RecordType.ITEM);
		List<BigInteger> hashVals = new ArrayList();
		Long recordHash = recordHashDao.getHash(recordKey);
		
		
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.US);
		//you could put in the displayorder param here if passed in  
	    String idSelect = "SELECT %4$s_record_id FROM iiirecord.%1$s_record_%2$s_record_link WHERE %3$s_record_id = :recordHash ";
	    // Example: a BIB key asking for ITEM gives "SELECT item_record_id FROM
	    // iiirecord.bib_record_item_record_link WHERE bib_record_id = :recordHash ORDER BY
	    // items_display_order", and an ITEM key asking for BIB gives "SELECT bib_record_id" from
	    // the same table "WHERE item_record_id = :recordHash", with the same ORDER BY.
	    if (bKeyIsParent || (keyRecordType == RecordType.ITEM && recordType == RecordType.BIB)) {
	    	idSelect = idSelect + " ORDER BY %2$ss_display_order";
	    }
		if (bKeyIsParent) {
			formatter.format(idSelect, keyRecordType.name().toLowerCase(), recordType.name().toLowerCase(),
					keyRecordType.name().toLowerCase(), recordType.name().toLowerCase());
		} else {
			formatter.format(idSelect, recordType.name().toLowerCase(), keyRecordType.name().toLowerCase(),
					keyRecordType.name().toLowerCase(), recordType.name().toLowerCase());
		}
		
	    
	    // Wraps the id query so that only rows of the wanted type's record table with
	    // is_suppressed = 'f' are kept.
	    if (bCheckSuppressed) {
	    	sb.insert(0, " SELECT rec.id FROM iiirecord." + recordType.name().toLowerCase() +
	    			"_record as rec WHERE rec.is_suppressed = 'f' AND rec.id IN (");
	    	sb.append(')');
	    }
	    // The scope filter is added only when the scope line maps to an id above 0, so an unknown
	    // line returns unscoped results.
	    if (scopeIndex != null) {
	    	int scopemenuId = this._scopeLine2ScopeMenuId(scopeIndex);
	    	if (scopemenuId > 0) {
	    		sb.insert(0,"SELECT srec.record_metadata_id FROM iiirecord.record_scope_menu srec WHERE srec.record_metadata_id IN (");
	    		sb.append( ") AND srec.scope_menu_id = " +scopemenuId);
	    	}
	    }
		hashVals = getSession().createSQLQuery(sb.toString()).
		    								 setParameter("recordHash", recordHash).
		    								 list();
		
		return hashVals;
		
	}
	
	/**
	 * Keeps only the hashes whose rows in the given type's record table are not suppressed; null
	 * or empty input returns an empty list without a query.
	 */
	@SuppressWarnings("unchecked")
	private List<BigInteger> _filterSuppressedRecords(RecordType recordType, List<BigInteger> recordHashes) {
		if (recordHashes == null || recordHashes.size() < 1) {
			return Collections.EMPTY_LIST;
		}
		String idSelect = "SELECT rec.id FROM iiirecord.%1$s_record as rec WHERE rec.is_suppressed = 'f' AND rec.id IN (";
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.US);
		formatter.format(idSelect, recordType.name().toLowerCase());
		sb.append(":recordHashes)");
		return getSession().createSQLQuery(sb.toString()).
								setParameterList("recordHashes", recordHashes).
								list();
	}
		
	/**
	 * Returns the bib's unsuppressed linked order ids that meet the status and date rules,
	 * narrowed further by showOrecOpt.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public List<BigInteger> findDisplayableLinkedOrderRecordIds(RecordKey recordKey, String showOrecOpt) {
		if (recordKey.getRecordType() != RecordType.BIB) {
			return Collections.emptyList();
		}
	
		List<BigInteger> recordHashes = findUnsuppressedLinkedRecordHashesInScope(recordKey, RecordType.ORDER, null);
		if (recordHashes == null || recordHashes.size() < 1) {
			return Collections.emptyList();
		}
		boolean bindReceivedDays = false;
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT order_record_id FROM iiirecord.order_record_cmf WHERE order_record_id IN ");
		sb.append("(SELECT orec.record_id FROM iiirecord.order_record orec WHERE orec.record_id IN (:recordHashes) AND ");
		sb.append("(( orec.order_status_code IN ('o','q','a','c','d', 'e','f','g') AND orec.order_date IS NOT NULL ) ");
		sb.append(" OR orec.order_status_code IN ('z', '1', '2'))");
		// Null or empty showOrecOpt adds no extra condition, "no_rdate" requires no received date,
		// "no_cdate" requires no catalog date, and any other value is a day count; for example,
		// "30" keeps orders with no received date or with one after current_date minus 30 days.
		if (showOrecOpt == null || showOrecOpt.length() == 0) {
			sb.append(")");
		} else {
			if (showOrecOpt.equals("no_rdate")) {
				sb.append(" AND orec.received_date IS NULL)");
			} else if (showOrecOpt.equals("no_cdate")) {
				sb.append(" AND orec.catalog_date IS NULL)");				
			} else {
				// the option is a number of days, bound as a parameter
				sb.append(" AND (orec.received_date IS NULL OR ((select current_date - CAST(:receivedDays AS integer) ) < orec.received_date)))");
				bindReceivedDays = true;
			}
		}
		
		Query query = getSession().createSQLQuery(sb.toString()).setParameterList("recordHashes", recordHashes);
		// The days value is bound only when the SQL contains :receivedDays, since Hibernate
		// rejects a named parameter that the query does not contain; the SQL casts it to integer,
		// so it must be an integer string.
		if (bindReceivedDays) {
			query.setParameter("receivedDays", showOrecOpt);
		}

		return query.list();
		
	}


	/**
	 * Same count pattern as the bib counts, for the volume-item link table of the volume with this
	 * number.
	 */
	@Override
	public int getVolumeItemLinkCount(int recordNumber) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.VOLUME, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.volume_record_item_record_link where volume_record_id = :recordHash");
		query.setParameter("recordHash", recordHash);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}
	
	/**
	 * Writes the id lists straight into the SQL as comma-separated numbers; for example, items [5,
	 * 6] and holdings [9] give "item_record_id IN (5,6) AND holding_record_id IN (9)".
	 */
	@Override
	public int countItemsLinkedToHoldings(List<Long> items, List<Long> holdings) {
		StringBuffer sbItems = new StringBuffer();
		StringBuffer sbHoldings = new StringBuffer();
		
		String comma = "";
		for(Long item : items) {
			sbItems.append(comma).append(item);
			comma = ",";
		}
		
		comma = "";
		for(Long holding : holdings) {
			sbHoldings.append(comma).append(holding);
			comma = ",";
		}
		
		StringBuffer sqlQuery = new StringBuffer().
												append("SELECT COUNT(*) FROM iiirecord.holding_record_item_record_link").
												append(" WHERE item_record_id IN (").append(sbItems).append(")").
												append(" AND holding_record_id IN (").append(sbHoldings).append(")");

		Query query = getSession().createSQLQuery(sqlQuery.toString());
		int count = ((BigInteger) query.uniqueResult()).intValue();
		return count;
	}
	
	/**
	 * Counts the distinct agency codes of local items reached through the bib's inst records, and
	 * never returns less than 1, so a count of 0 becomes 1.
	 */
	@Override
	public int getCentralHoldingsInstitutionCount(RecordKey bibKey) {
		Long recordHash = recordHashDao.getHash(bibKey);
		StringBuffer sqlQuery = new StringBuffer().
												append("SELECT COUNT(distinct(li.agency_code)) FROM ").
												append("iiirecord.bib_record b, iiirecord.inst_record i, ").
												append("iiirecord.inst_record_local_item_record_link il, iiirecord.local_item_record li ").
												append("WHERE b.id=i.bib_record_id AND i.id = il.inst_record_id ").
												append("AND il.local_item_record_id = li.id AND b.id= :recordHash");
		Query query = getSession().createSQLQuery(sqlQuery.toString());
		query.setParameter("recordHash", recordHash);
		int count = ((BigInteger) query.uniqueResult()).intValue();
		return count < 1 ? 1 : count;
	}
	
	/**
	 * Joins agency codes from local items with those from local_link rows of the bib's inst
	 * records; UNION keeps each code once.
	 */
	@Override
	public Collection<String> getCentralHoldingsInstitutionCodes(RecordKey bibKey) {
		String sqlQuery = new StringBuilder()
		.append("SELECT ")
		.append("li.agency_code from iiirecord.bib_record b, ")
		.append("iiirecord.inst_record i, ")
		.append("iiirecord.inst_record_local_item_record_link il, ")
		.append("iiirecord.local_item_record li ")
		.append("WHERE ")
		.append("b.id = i.bib_record_id ")
		.append("AND ")
		.append("i.id = il.inst_record_id ")
		.append("AND ")
		.append("il.local_item_record_id = li.id ")
		.append("AND ")
		.append("b.id = :recordHash ")
		.append("UNION ")
		.append("SELECT ") 
		.append("ll.agency_code from iiirecord.bib_record b, ")
		.append("iiirecord.inst_record i, ")
		.append("iiirecord.local_link ll ")
		.append("WHERE ") 
		.append("b.id = i.bib_record_id ")
		.append("AND ")
		.append("i.id = ll.inst_record_id ")
		.append(" AND ")
		.append("b.id = :recordHash").toString();

		Query query = getSession().createSQLQuery(sqlQuery.toString());
		query.setParameter("recordHash", recordHashDao.getHash(bibKey));
		return query.list();
	}
	
	/**
	 * Counts the sections whose program_record_id is the program's hash, reading the section table
	 * directly since there is no separate link table.
	 */
	@Override
	public int getProgramSectionLinkCount(int recordNumber) {
		Long recordHash = recordHashDao.getHash(new RecordKey(RecordType.PROGRAM, recordNumber, ""));
		Query query = getSession().createSQLQuery("select count(*) from iiirecord.section_record where program_record_id = :recordHash");
		query.setParameter("recordHash", recordHash);
		query.setReadOnly(true);
		return ((BigInteger)query.uniqueResult()).intValue();
	}

	
	@SuppressWarnings("unused")
	@Retention(RetentionPolicy.RUNTIME) private @interface IsKeyLinkFinder {};
	/**
	 * RUNTIME retention is needed for getAnnotation in initMethodCache to see this mark; without
	 * it every cache list would be empty and findAllLinks would find nothing outside the patron
	 * path.
	 */
	@Retention(RetentionPolicy.RUNTIME) private @interface IsLinkFinder {};
	
}
