/*
 * Reads and edits location property types and lists which locations have, or lack, a value for a
 * given type. Type lookups use Hibernate criteria on LocationPropertyTypeImpl, while the two
 * listing methods run native SQL that joins locations to their names in one language and maps each
 * row's code and name into a LocationInfoImpl. Updates go through _persist, which saves and
 * flushes at once.
 */
package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.LocationInfo;
import com.taltalix.branch.LocationPropertyType;
import com.taltalix.branch.dao.LocationInfoImpl;
import com.taltalix.branch.dao.LocationPropertyTypeDao;
import com.taltalix.branch.dao.LocationPropertyTypeImpl;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LocationPropertyTypeDaoHibernate extends DaoHibernateBase implements LocationPropertyTypeDao {

	static final Logger logger = Logger.getLogger(LocationPropertyTypeDaoHibernate.class);

	@Override
	public List<LocationPropertyTypeImpl> getAllLocationPropertyTypes()
	{
		// Returns every type, enabled or not, in ascending displayOrder.
		@SuppressWarnings("unchecked")
		List<LocationPropertyTypeImpl> list =
			(List<LocationPropertyTypeImpl>)getSession()
				.createCriteria(LocationPropertyTypeImpl.class)
				.addOrder(Order.asc("displayOrder"))
				.list();
		return list;
	}

	@Override
	public boolean updateLocationProperty(String code, String description, Boolean enabled)
		throws HibernateException
	{
		// uniqueResult throws if more than one type shares the code; when none is found nothing is
		// written.
		LocationPropertyTypeImpl locPropType =
			(LocationPropertyTypeImpl)getSession()
					.createCriteria(LocationPropertyTypeImpl.class)
					.add(Restrictions.eq("code", code))
					.uniqueResult();
		if ( locPropType != null ) {

			// we do allow the enabled/disabled state of a location property to be toggled
			locPropType.setEnabled(enabled);

			try {
				// The flush inside _persist makes database errors surface here, where they are
				// rethrown with the type's code added to the message.
				_persist(locPropType);
			}
			catch (HibernateException e) {
				throw new HibernateException("Update failed for "+locPropType.getCode(),e);
			}
		}
		// True is returned whether or not a type with the code was found.
		return true;
	}

	public void _persist(Object obj) {
		// saveOrUpdate inserts or updates depending on whether the object is already persistent;
		// the flush that follows sends the SQL immediately.
		getSession().saveOrUpdate(obj);
		getSession().flush();
	}

	@Override
	public List<LocationInfo> getAssignedLocationProperties(String locationPropertyTypeCode, String langCode) {

		// Inner joins mean a location appears only if it has a name in the requested language and
		// a value row for the type; each result row holds the code, then the name.
		StringBuilder sb = new StringBuilder()
			.append("SELECT l.code, ln.name")
			.append(" FROM location_property_value lpv")
			.append(" INNER JOIN location_property_type lpt")
			.append(" ON lpv.location_property_type_id = lpt.id")
			.append(" INNER JOIN location l")
			.append(" ON lpv.location_id = l.id")
			.append(" INNER JOIN location_name ln")
			.append(" ON ln.location_id = l.id")
			.append(" INNER JOIN iii_language il")
			.append(" ON ln.lang_id = il.id")
			.append(" WHERE lpt.code = :typeCode")
			.append(" AND il.code = :langCode");

		@SuppressWarnings("unchecked")
		List<Object[]> fields = getSession().createSQLQuery(sb.toString())
			.setString("typeCode", locationPropertyTypeCode)
			.setString("langCode", langCode)
			.list();

		List<LocationInfo> locations = new ArrayList<LocationInfo>();
		for ( Object[] objects : fields ) {
			locations.add(new LocationInfoImpl((String)objects[0], (String)objects[1]));
		}
		return locations;
	}

	@Override
	public List<LocationInfo> getUnassignedLocationProperties(String locationPropertyTypeCode, String langCode) {

		// Opposite of getAssignedLocationProperties: locations named in the language for which the
		// NOT EXISTS subquery finds no value row of the type.
		StringBuilder sb = new StringBuilder()
			.append("SELECT l.code, ln.name")
			.append(" FROM location l")
			.append(" INNER JOIN location_name ln")
			.append(" ON ln.location_id = l.id")
			.append(" INNER JOIN iii_language il")
			.append(" ON ln.lang_id = il.id")
			.append(" WHERE il.code = :langCode")
			.append(" AND NOT EXISTS ")
			.append(" (SELECT lpv.id")
			.append(" FROM location_property_value lpv")
			.append(" INNER JOIN location_property_type lpt")
			.append(" ON lPV.location_property_type_id = lPT.id")
			.append(" WHERE lpv.location_id = l.id")
			.append(" AND lpt.code = :typeCode)");

		@SuppressWarnings("unchecked")
		List<Object[]> fields = getSession().createSQLQuery(sb.toString())
			.setString("langCode", langCode)
			.setString("typeCode", locationPropertyTypeCode)
			.list();

		List<LocationInfo> locations = new ArrayList<LocationInfo>();
		for ( Object[] objects : fields ) {
			locations.add(new LocationInfoImpl((String)objects[0], (String)objects[1]));
		}
		return locations;
	}

	@Override
	public LocationPropertyType findLocationPropertyTypeByCode(String code)
	{
		// The code is trimmed before matching, so surrounding spaces are ignored; a null code
		// throws NullPointerException, and no match returns null.
		return (LocationPropertyType)getSession().createCriteria(LocationPropertyTypeImpl.class)
				.add(Restrictions.eq("code", code.trim()))
				.uniqueResult();
	}



}
