/*
 * Loads and stores LocationGroup entities through the Hibernate session, with lookups by port
 * number, by member location and by parent location, and assigns a port number on persist when the
 * group carries -1. Location code maps are built by running the named query findLocationCodes and
 * passing its rows to a constructor held in a static field, which setLocationCodeMapConstructor
 * must fill before getLocationCodeMap is called. The change DAO and translation parser are
 * injected through setters and held per instance.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.Location;
import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.dao.LocationCodeMap;
import com.taltalix.branch.dao.LocationCodes;
import com.taltalix.branch.dao.LocationGroupChangeDao;
import com.taltalix.branch.dao.LocationGroupDao;
import com.taltalix.branch.dao.LocationGroupImpl;
import com.taltalix.branch.dao.LocationImpl;
import com.taltalix.dataservice.dao.hibernate.OrderedEntityDaoHibernate;
import com.taltalix.translation.TranslationParser;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class LocationGroupDaoHibernate extends OrderedEntityDaoHibernate<LocationGroup, Long> implements LocationGroupDao 
{
	static final Logger logger = Logger.getLogger(LocationGroupDaoHibernate.class);
	private TranslationParser m_translationParser;
	private LocationGroupChangeDao m_locationGroupChangeDao;
	/**
	 * Shared by every instance; stays null until setLocationCodeMapConstructor is called.
	 */
	private static LocationCodeMap.LocationCodeMapConstructor codeMapCons = null;

	static {
		// Runs LocationCodeMap.touch once, when this class is initialised.
		LocationCodeMap.touch();
	}

	public static void setLocationCodeMapConstructor(LocationCodeMap.LocationCodeMapConstructor cons) {
		codeMapCons = cons;
	}

	public void setTranslationParser(TranslationParser translationParser) {
		m_translationParser = translationParser;
	}

	public void setLocationGroupChangeDao(LocationGroupChangeDao locationGroupChangeDao) {
		m_locationGroupChangeDao = locationGroupChangeDao;
	}

	@Override
	public LocationGroupImpl findByPortNumber(int nPortNumber)
	{
		// uniqueResult gives null when no group has the port number and throws if more than one
		// does.
		return (LocationGroupImpl)getSession().createCriteria(LocationGroupImpl.class)
			.add(Restrictions.eq("portNumber",nPortNumber)).uniqueResult();
	}

	@Override
	public boolean isParentLocation(LocationImpl location)
	{
		// Only the id is projected and at most one row is fetched, so a location that is the
		// parent of several groups still yields a single value.
		Object id = getSession().createCriteria(LocationGroupImpl.class)
											.add(Restrictions.eq("parentLocation",location))
											.setProjection(Projections.property("id"))
											.setMaxResults(1)
											.uniqueResult();			// first matching row suffices
		return id != null;
	}
	
	@Override
	public void deleteForLocation(Location location) {
		// Removes the location's group memberships with native SQL on the join table, keyed by the
		// location's id.
		getSession()
			.createSQLQuery("DELETE FROM location_group_location WHERE location_id=" + location.getId())
			.executeUpdate();
	}

	@Override
	public LocationGroupImpl findByLocation(LocationImpl location) {
		return findByLocation(location,false);
	}

	@Override
	public LocationGroupImpl findByLocation(LocationImpl location, boolean deterministic)
	{
		// we need to search the valid LocationGroups first
		Criteria c = getSession().createCriteria(LocationGroupImpl.class).add(Restrictions.eq("valid", true))
			.addOrder(Order.asc("displayOrder"));
		// With deterministic set, id breaks ties between valid groups sharing a displayOrder, so
		// the same group is returned on each call.
		if ( deterministic ) 
			c.addOrder(Order.asc("id"));
		// The alias join keeps only groups that contain the location's id; the first row returned
		// has the lowest displayOrder.
		c.addOrder(Order.asc("displayOrder")).createAlias("locations", "location")
			.add(Restrictions.eq("location.id", location.getId()));

		@SuppressWarnings("unchecked")
		List<LocationGroupImpl> lLocationGroups = list(c);
		if ( lLocationGroups != null && lLocationGroups.size() > 0 )
			return lLocationGroups.get(0);

		// Now search inValid LocationGroups
		c = getSession().createCriteria(LocationGroupImpl.class).add(Restrictions.eq("valid", false));
		// For invalid groups id is ordered before displayOrder, so with deterministic set they are
		// scanned in id order.
		if ( deterministic )
			c.addOrder(Order.asc("id"));
		c.addOrder(Order.asc("displayOrder"));
		@SuppressWarnings("unchecked")
		List<LocationGroupImpl> lInvalidLocationGroups = list(c);
		for ( LocationGroupImpl locGroup : lInvalidLocationGroups ) {
			// Membership is tested in memory with contains, which relies on the location's equals;
			// every invalid group is loaded to do this.
			if ( locGroup.getLocations().contains(location) ) return locGroup;
		}

		return null;
	}

	@Override
	public LocationCodeMap getLocationCodeMap()
	{
		Query q = getSession().getNamedQuery("findLocationCodes");
		@SuppressWarnings("unchecked")
		List<LocationCodes> codes = (List<LocationCodes>)q.list();
		// Requires codeMapCons to have been set; the constructor receives all rows of
		// findLocationCodes.
		return codeMapCons.newInstance(codes);
	}

	@Override
	public Class getPersistentClass() {
		return LocationGroupImpl.class;
	}

	@Override
	public void persist(LocationGroup locationGroup) {

		System.out.println("LocationGroupDaoHibernate - persist");
		// AutoGenerated PortNumber
		if ( locationGroup.getPortNumber() == -1 ) {

			// A port number of -1 asks for one to be assigned as the current maximum plus one, so
			// with a highest port of 41 the new group gets 42.
			StringBuffer queryBuf = new StringBuffer();
			queryBuf.append("select max(portNumber) from ");
			queryBuf.append(getPersistentClass().getName());
			Integer maxPortNum = (Integer)getSession().createQuery(queryBuf.toString()).uniqueResult();
			int newPortNum = maxPortNum.intValue() + 1;
			((LocationGroupImpl)locationGroup).setPortNumber(newPortNum);
		}
		super.persist(locationGroup);
	}

	@Override
	public LocationGroupImpl findPortLoc(LocationImpl location) {
		@SuppressWarnings("unchecked")
		List<LocationGroupImpl> lLocationGroups =
			getSession().createCriteria(LocationGroupImpl.class)
				.addOrder(Order.asc("displayOrder"))
				.createAlias("locations", "location")
				.add(Restrictions.eq("location.id",location.getId()))
				.createAlias("parentLocation", "parentLocation")
				.add(Restrictions.eq("parentLocation.code", location.getCode()))
				.list();
		// Matches groups that contain the location and whose parent location has the same code as
		// the location, returning the first by displayOrder, or null when there is none.
		if (lLocationGroups != null && lLocationGroups.size() > 0)
			return lLocationGroups.get(0);
		return null;
	}

}
