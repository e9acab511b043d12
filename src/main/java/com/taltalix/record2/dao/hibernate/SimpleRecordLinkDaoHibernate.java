/*
 * Loads bib-to-item links (SimpleBibItemLink) for one bib through Hibernate criteria, filtered on
 * the linked item's location, status and suppression, and checks the checkout table for an item
 * with a native query. Link queries use manual flush mode, so pending session changes are not
 * flushed before they run, and they sort by item display order, bib display order, then id, which
 * makes the order fixed when display orders tie.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.branch.Location;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordLinkImplFactory;
import com.taltalix.record2.dao.SimpleBibItemLink;
import com.taltalix.record2.dao.SimpleItemRecordImpl;
import com.taltalix.record2.dao.SimpleRecordLinkDao;
import com.taltalix.suite2.Suite2Lookup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SimpleRecordLinkDaoHibernate extends DaoHibernateBase implements SimpleRecordLinkDao {
	protected static Logger logger = Logger.getLogger(RecordLinkDaoHibernate.class);
	private static final RecordLinkImplFactory linkFactory = RecordLinkImplFactory.getInstance();
	
	private Suite2Lookup suite2Lookup;
	private Character availableStatuses[] = null;
	private RecordHashDao recordHashDao;
	private Integer[] m_scopeMenuIds = null;
	
	public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
		this.suite2Lookup = suite2Lookup;
	}


	public void setRecordHashDao(RecordHashDao recordHashDao) {
		this.recordHashDao = recordHashDao;
	}

	@Override
	public List<SimpleBibItemLink> findItemsForBibByLocations(BibRecord bib, List<Location> locations) {
		if (logger.isDebugEnabled()) {
			logger.debug("findItemsForBibByLocations: bib="+bib+", locations="+locations);
		}
		// No locations means no item can match, so an empty immutable list is returned without
		// querying.
		if(locations.isEmpty())
			return Collections.emptyList();
		
		Criteria criteria = getSession().createCriteria(SimpleBibItemLink.class).setFlushMode(FlushMode.MANUAL)
				.add(Restrictions.eq("bib", bib));
		if (locations.size()>0)
		{
			// The item alias is required by both the location condition and the suppression
			// condition added after this block; it is always created because an empty location
			// list returned above.
			criteria = criteria.createAlias("item", "item");
			// Location conditions are OR-ed, so an item at any listed location code matches.
			Disjunction disjunction = Restrictions.disjunction();
			for(Location location : locations)
				disjunction.add(Restrictions.eq("item.location", location.getCode()));
			criteria.add(disjunction);
		}
		criteria.add(Restrictions.eq("item.suppressed", false))
		.addOrder(Order.asc("itemsDisplayOrder"))
		.addOrder(Order.asc("bibsDisplayOrder"))
		.addOrder(Order.asc("id"));
		return criteria.list();
	}

	@Retention(RetentionPolicy.RUNTIME)
	private @interface IsKeyLinkFinder {}
	@Retention(RetentionPolicy.RUNTIME)
	private @interface IsLinkFinder {}
		
	@SuppressWarnings("unchecked")
	@Override
	public List<SimpleBibItemLink> findPotentiallyAvailItems(BibRecord bib,
			int pageSize, int offset, Collection<String> availStatusesList)
			{
		// Items must have a status in availStatusesList and not be suppressed; offset 20 with
		// pageSize 10 returns the 21st to 30th links in display order.
		return getSession().createCriteria(SimpleBibItemLink.class)
				.setFlushMode(FlushMode.MANUAL)
				.createAlias("item", "item")
				.add(Restrictions.in("item.status", availStatusesList))
				.add(Restrictions.eq("item.suppressed", false))
				.add(Restrictions.eq("bib", bib))
				.addOrder(Order.asc("itemsDisplayOrder"))
				.addOrder(Order.asc("bibsDisplayOrder"))
				.addOrder(Order.asc("id"))
				.setFirstResult(offset)
				.setMaxResults(pageSize)
				.list();
	}
	

	@Override
	public boolean isCheckedOut(SimpleItemRecordImpl item) {
		String query = "SELECT 1 FROM iiirecord.checkout WHERE item_record_id = " +item.getId();
		// A non-null result means at least one checkout row references the item; no row gives null
		// and so false.
		return getSession().createSQLQuery(query).uniqueResult() != null;
	}
}
