/*
 * Reads and writes locations through the Hibernate session, mostly with Criteria queries plus a
 * few HQL, named and native SQL queries. Most lookups trim the code before matching, and several
 * list queries apply a distinct-root transformer so that joined rows collapse to one entity each.
 * persist gives a location with no id the current maximum id plus one, then hands off to the
 * inherited persist. The translation parser and the change DAO are supplied through setters and
 * held in fields.
 */
package com.taltalix.branch.dao.hibernate;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.branch.Location;
import com.taltalix.branch.Location2;
import com.taltalix.branch.dao.LightweightLocationImpl;
import com.taltalix.branch.dao.Location2Impl;
import com.taltalix.branch.dao.LocationChangeDao;
import com.taltalix.branch.dao.LocationDao;
import com.taltalix.branch.dao.LocationImpl;
import com.taltalix.dataservice.dao.hibernate.NDXEntityDaoHibernate;
import com.taltalix.translation.TranslationParser;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.DistinctRootEntityResultTransformer;

public class LocationDaoHibernate extends NDXEntityDaoHibernate<Location,Long> implements LocationDao {
	private TranslationParser m_translationParser;

	private LocationChangeDao m_locationChangeDao;

	public void setTranslationParser(TranslationParser translationParser) {
		this.m_translationParser = translationParser;
	}
	
	public void setLocationChangeDao(LocationChangeDao locationChangeDao) {
		this.m_locationChangeDao = locationChangeDao;
	}
	
	/**
	 * The next id is the highest stored id plus one, or 1 when the table is empty; e.g. a maximum
	 * of 41 gives 42.
	 */
	public long getNextLocationId() {
		final Long nextId = (Long)getSession().createQuery(
			"select max(id) from LocationImpl").uniqueResult();
			
		if (nextId == null) {
			return 1;
		}
		
		return nextId + 1;
	}

	/**
	 * Find a LocationImpl given its code
	 * 
	 * @param code
	 * @return LocationImpl
	 */	
	public LocationImpl findByCode(String code) {
		// Null yields null; otherwise the code is trimmed, so " X1 " matches a stored "X1".
		// uniqueResult expects at most one location per code.
		if (code != null) {
			code = code.trim();
			final LocationImpl location = (LocationImpl)getSession().createCriteria(
				getPersistentClass()).add(
					Restrictions.eq("code", code.trim())).uniqueResult();
			return location;
		}
		
		return null;
	}

	public Iterable<LocationImpl> findByCodes(final Iterable<String> codes) {
		// Each code goes through nullToEmpty and then trim, so a null entry becomes an empty
		// string instead of being dropped, and the whole list is matched with a single IN
		// restriction.
		final List<String> normalizedCodes = Lists.newArrayList(Iterables.transform(codes, new Function<String, String>() {
			@Override
			public String apply(final String s) {
				return Strings.nullToEmpty(s).trim();
			}
		}));
		final Criteria criteria = getSession().createCriteria(getPersistentClass());
		return criteria.add(Restrictions.in("code", normalizedCodes)).list();
	}

	/**
	 * Find a Location2Impl object given a location's code
	 * 
	 * @param code
	 * @return Location2Impl
	 */	
	public Location2Impl find2ByCode(String code) {
		// Same lookup as findByCode, but against Location2Impl.
		if (code != null) {
			code = code.trim();
			final Location2Impl location = (Location2Impl)getSession().createCriteria(
				Location2Impl.class).add(
					Restrictions.eq("code", code.trim())).uniqueResult();
			return location;
		}
		
		return null;
	}

	public List<LocationImpl> findLocationsByCodeRange(String startCode, String endCode, int limit, int offset) {
		final Criteria crit = getSession().createCriteria(getPersistentClass());
		// Either bound may be null to leave that side open. Bounds are inclusive and compared as
		// strings, so start A10 and end A20 also match A100.
		if (startCode != null) {
			startCode = startCode.trim();
			crit.add(Restrictions.ge("code", startCode));
		}
		if (endCode != null) {
			endCode = endCode.trim();
			crit.add(Restrictions.le("code", endCode));
		}
		crit.addOrder(Order.asc("code"));
		if (offset > 0) {
			crit.setFirstResult(offset);
		}
		if (limit > 0) {
			crit.setMaxResults(limit);
		}
		crit.setResultTransformer(DistinctRootEntityResultTransformer.INSTANCE);
		return crit.list();
	}

	/**
	 * Get date last modified for a location's NDX record given the location code
	 * 
	 * @param code
	 * @return Date
	 */	
	public Date findLastModifiedByCode(String code) {
		if (code != null) {
			code = code.trim();
		}
		
		// Get lastModified date
		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append("select ");
		queryBuf.append("lastModified");
		queryBuf.append(" from ");
		queryBuf.append(getPersistentClass().getName());
		queryBuf.append(" where code = :code");

		// Two separate queries fetch lastModified and creationDate for the same code.
		final Date lastModified = (Date) getSession().createQuery(queryBuf.toString())
				.setParameter("code", code).uniqueResult();

		// Get creation date if NDX record has never been modified
		queryBuf = new StringBuffer();
		queryBuf.append("select ");
		queryBuf.append("creationDate");
		queryBuf.append(" from ");
		queryBuf.append(getPersistentClass().getName());
		queryBuf.append(" where code = :code");

		final Date createDate = (Date) getSession().createQuery(queryBuf.toString())
				.setParameter("code", code).uniqueResult();	
		
		// The later of the two dates wins: lastModified is returned only when it is present and
		// not earlier than creationDate, and creationDate otherwise. E.g. created at time 5 and
		// modified at time 9 returns 9, and a record never modified returns its creation time.
		if (lastModified != null && createDate.compareTo(lastModified) <= 0) {
			return lastModified;
		} else {
			return createDate;
		}
	}	
	
	@SuppressWarnings("deprecation")
	public String getParentLocationCode(final String locationCode, final boolean isValid) {
	    // locationCode must not be null, because it is trimmed before it is bound.
	    final Query q = getSession().getNamedQuery("com.taltalix.branch.dao.LocationImpl.getParentLocationCode")
            .setParameter("locationCode", locationCode.trim())
            .setParameter("isValid", isValid);

	    return (String) q.uniqueResult();
	}

	public Collection<Location2> getAllLocations2() {
		// All NDX records
		final Criteria crit = getSession().createCriteria(Location2Impl.class);
		crit.setResultTransformer(DistinctRootEntityResultTransformer.INSTANCE);
		final Collection<Location2> locations = crit.list();	
		
		return locations;
	}

	public Collection<Location> getPublicLocations() {
		final Criteria crit = getSession().createCriteria(LocationImpl.class);
		// Only locations whose public property is true.
		crit.add(Restrictions.eq("public", true));
		crit.setResultTransformer(DistinctRootEntityResultTransformer.INSTANCE);
		final Collection<Location> publicLocs = crit.list();
		
		return publicLocs;
	}

	@SuppressWarnings("unchecked")
	public List<Location> findAll() {
		final Criteria crit = getSession().createCriteria(LocationImpl.class);
		crit.setResultTransformer(DistinctRootEntityResultTransformer.INSTANCE);
		return crit.list();
	}


	/**
	 * Native SQL that lists codes sorted case-insensitively by sort_name, falling back to the
	 * English name when sort_name is null. The inner joins leave out any location without an
	 * English name row.
	 */
	private final String orderedCodes = 		"SELECT location.code " +
			"FROM public.location " +
			"JOIN public.location_name  ON location_name.location_id = location.id " +
			"JOIN  public.iii_language ON location_name.lang_id = iii_language.id  " +
			"WHERE iii_language.code = 'eng'  " +
			"ORDER By lower(coalesce(location.sort_name, location_name.name)) ";

	@SuppressWarnings("unchecked")
	public List<String> getOrderedCodes() {
		final Query query = getSession().createSQLQuery(orderedCodes);
		query.setReadOnly(true);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	public List<String> getPublicCodesLocations(final String langCode) {
		return getSession().getNamedQuery("Location2Impl.findPublicLocationCodesAndNames")
			.setParameter("langCode", langCode)
			.setReadOnly(true)
			.list();
	}

	public Class getPersistentClass() {
		return LocationImpl.class;
	}

	/**
	 * Store/save a location, assigning it the next free id if it has none.
	 * 
	 * @param obj
	 */	
	public void persist(final Location obj) {
		// An id of null or -1 marks an unsaved location, which gets the maximum id plus one before
		// saving; the cast requires such a location to be a LocationImpl.
		final Long id = obj.getId();

		if (id == null || id == -1)  {
			final LocationImpl lImpl = (LocationImpl)obj;

			lImpl.setId(getNextLocationId());
		}
		
		super.persist(obj);
	}

    private final String setLocationSortName =
    		"UPDATE public.location " +
			"SET sort_name = :sortName " +
			"WHERE location.code = :locationCode";


	/**
	 * Native update keyed by code; unlike the finders, the code is not trimmed here.
	 */
	public void setLocationSortName(final String locationCode, final String sortName) {
		final Query query = getSession().createSQLQuery(setLocationSortName)
				.setParameter("sortName", sortName)
				.setParameter("locationCode", locationCode);
		query.executeUpdate();
	}

	@SuppressWarnings("unchecked")
	public Collection<Location> findLightweightLocations() {
		// Loads LightweightLocationImpl rows, distinct and in ascending code order, returned as
		// Location.
		final Criteria crit = getSession().createCriteria(LightweightLocationImpl.class);
		crit.setResultTransformer(DistinctRootEntityResultTransformer.INSTANCE);
		crit.addOrder(Order.asc("code"));
		return crit.list();
	}

}
