/*
 * Reads and writes diacritic category rows through the Hibernate session that the base class
 * supplies. Lookups by name or id return a single entity through uniqueResult, and the list
 * queries filter on boolean flag columns. Removing a category's entries runs native SQL on the
 * mapping table, joined to the category table by name. Both write methods flush the session right
 * after their change, so the SQL runs before they return.
 */
package com.taltalix.diac.dao.hibernate;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.diac.dao.DiacCategoryDao;
import com.taltalix.diac.dao.DiacCategoryImpl;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class DiacCategoryDaoHibernate extends DaoHibernateBase implements DiacCategoryDao {
	private static Logger logger = Logger.getLogger(DiacCategoryDaoHibernate.class);
	
	/**
	 * Returns null when no category has this name; uniqueResult throws if more than one row
	 * matches.
	 */
	public DiacCategoryImpl getDiacCategory(String name) {
		return (DiacCategoryImpl) getSession()
				.createCriteria(DiacCategoryImpl.class)
				.add(Restrictions.eq("name", name))
				.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	public Iterable<DiacCategoryImpl> categoriesNamed(Iterable<String> names) {
		final Criteria criteria = getSession().createCriteria(DiacCategoryImpl.class)
			.add(Restrictions.eq("generalRuleEnabled", Boolean.TRUE));
		// An empty names iterable adds no name filter, so the result is then every category with
		// generalRuleEnabled true, not an empty list.
		if (!Iterables.isEmpty(names)) {
			criteria.add(Restrictions.in("name", Lists.newArrayList(names)));
		}
		return criteria.list();
	}
	
	@SuppressWarnings("unchecked")
	public Collection<DiacCategoryImpl> getAllStaffEnabledDiacCategories(){
		return getSession().createCriteria(DiacCategoryImpl.class)
				.add(Restrictions.eq("staffEnabled", Boolean.TRUE))
				.list();
	}

	public void removeDiacCategoryEntries(String sName) {
		// The PostgreSQL DELETE ... USING join deletes only the mapping rows whose category has
		// the given name. The category row itself is left in place.
		final String sQuery = "DELETE from public.diacritic_mapping dm USING public.diacritic_category dc " +
				"WHERE dm.diacritic_category_id = dc.id AND dc.name = :name";
		final Query query = getSession().createSQLQuery(sQuery);
		query.setParameter("name", sName);
		query.executeUpdate();
		getSession().flush();
		logger.info("AT removeDiacCategoryEntries, done delete mapping for " + sName);
	}

	public void saveOrUpdate(DiacCategoryImpl category) {
		getSession().saveOrUpdate(category);
		// Flushing here makes the insert or update execute now, so database errors surface in this
		// call rather than at commit.
		getSession().flush();
		logger.info("AT saveOrUpdate, done save diacs for " + category.getName() + 
				" , total entries = " + category.getDiacEntries().size()  );
		
	}

	public DiacCategoryImpl getDiacCategoryById(int id) {
		return (DiacCategoryImpl) getSession()
				.createCriteria(DiacCategoryImpl.class)
				.add(Restrictions.eq("id", id))
				.uniqueResult();
	}
}
