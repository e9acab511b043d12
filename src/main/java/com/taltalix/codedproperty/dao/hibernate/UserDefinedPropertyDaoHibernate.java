package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.UserDefinedCategoryDao;
import com.taltalix.codedproperty.dao.UserDefinedCategoryImpl;
import com.taltalix.codedproperty.dao.UserDefinedPropertyImpl;
import com.taltalix.dataservice.dao.ImportSource;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The Hibernate DAO implementation for <code>UserDefinedProperty</code>.
 *
 */
public class UserDefinedPropertyDaoHibernate extends CodedPropertyDaoHibernate<UserDefinedPropertyImpl, CodedPropertyCategoryBase> {

	/**
	 * One DAO instance serves one user defined category. Every lookup, count and list below is
	 * restricted to properties whose category has this code.
	 */
	private String categoryCode = null;
	private UserDefinedCategoryDao userDefinedCategoryDao = null;
	
	/**
	 * Create a DAO for a specific user defined category.
	 */
	public UserDefinedPropertyDaoHibernate(String categoryCode, UserDefinedCategoryDao userDefinedCategoryDao) {
		super();
		
		this.categoryCode = categoryCode;
		this.userDefinedCategoryDao = userDefinedCategoryDao;
	}
	
	/**
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#getPersistentClass()
	 */
	@Override
	public Class<UserDefinedPropertyImpl> getPersistentClass() {
		return UserDefinedPropertyImpl.class;
	}

	public String getCategoryCode() {
		return categoryCode;
	}
	
	/**
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#persist(com.taltalix.service.dao.Persistable)
	 */
	@Override
	public void persist(UserDefinedPropertyImpl entity) {
		// The category is only filled in when the entity has none. An entity that already carries
		// a category keeps it, even if that category's code differs from categoryCode.
		if (entity.getUserDefinedCategory() == null) {
			UserDefinedCategoryImpl categoryImpl = userDefinedCategoryDao.findByCode(categoryCode);
			if (categoryImpl == null) {
				// no stored category with this code yet, create one
				categoryImpl = new UserDefinedCategoryImpl(categoryCode);
			}
			entity.setUserDefinedCategory(categoryImpl);
		}
		super.persist(entity);
		// Flushing here writes each persisted property at once. So inside importEntities every
		// update reaches the database individually, not in the batches of 100.
		super.flush();
	}
	
	/**
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#findPropertyByCode(java.lang.String)
	 */
	@Override
	public UserDefinedPropertyImpl findPropertyByCode(String code) {
		// uniqueResult returns null when nothing matches. It throws if more than one property in
		// this category has the same code.
		UserDefinedPropertyImpl udf = (UserDefinedPropertyImpl) getSession()
				.createCriteria(getPersistentClass())
				.createAlias("userDefinedCategory", "udc")
				.add(Restrictions.eq("code", code))
				.add(Restrictions.eq("udc.code", categoryCode))
				.uniqueResult();
		return udf;
	}
	
	/**
	 * Return -1 if no count is returned. Return 0 if there are no properties in this category.
	 */
	@Override
	public int findCount() {
		Integer count = (Integer)getSession().createCriteria(getPersistentClass()).createAlias("userDefinedCategory", "udc").setProjection(Projections.count("id"))
			.add(Restrictions.eq("udc.code", categoryCode))
			.uniqueResult();
		return count != null ? count : -1;
	}
	
	/*
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#findLastModified()
	 */
	@Override
	public Date findLastModified() {
		// The max projection yields null when the category has no properties, and that null is
		// returned unchanged.
		Date modified = (Date)getSession().createCriteria(getPersistentClass()).createAlias("userDefinedCategory", "udc").setProjection(Projections.max("lastModified"))
			.add(Restrictions.eq("udc.code", categoryCode))
			.uniqueResult();
		return modified;
	}
	
	/**
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#importEntities(com.taltalix.dataservice.dao.ImportSource)
	 */
	@Override
	public int importEntities(ImportSource<UserDefinedPropertyImpl> source) throws ParseException {
		Session session = getSession();

		// process the existing entities, updating or removing as necessary
		ScrollableResults cursor = session.createCriteria(getPersistentClass())
				.createAlias("userDefinedCategory", "udc")
				.add(Restrictions.eq("udc.code", categoryCode))
				.scroll();
		// total counts entities written, updated plus new. count counts every row handled,
		// deletions included, and drives the flush every 100.
		int total = 0, count = 0;
		try {
		while (cursor.next()) {
			UserDefinedPropertyImpl entity = (UserDefinedPropertyImpl)cursor.get(0);			
			
			// get the new version of the entity, null if not found in the import data
			UserDefinedPropertyImpl newEntity = source.remove(entity);
			
			// if found, update.  In any case remove from source
			if (newEntity != null) {
				// This goes through this class's persist, so an updated entity without a category
				// gets one from categoryCode.
				persist(newEntity);
				total++;
			} else {
				// An existing entity that the import source does not return is deleted.
				session.delete(entity);
			}
			
			count++;
			
			// flush and clear session every 100 entities
			if (count%100 == 0) {
				session.flush();
				// Clearing detaches everything loaded so far to bound session memory. Entity
				// references held from before this point are no longer managed.
				session.clear();
			}
		}
		} finally {
			cursor.close();
		}
		// This flushes the last partial batch. For example, 250 rows flush at 100 and 200, and the
		// final 50 are written here.
		session.flush();
		session.clear();
		// count is reset so the second loop batches from zero.
		count = 0;
		
		// process the entity data that remains - which is new
		for (Iterator<UserDefinedPropertyImpl> i = source.remaining(); i.hasNext();) {
			// This goes through this class's persist, so a new entity without a category gets one
			// from categoryCode, as on the update path.
			persist(i.next());
			total++;
			count++;
			// flush and clear session every 100 entities
			if (count%100 == 0) {
				session.flush();
				session.clear();
			}
		}
		session.flush();
		session.clear();
		
		// return count of imported items
		return total;
	}
	
	/**
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#findAll()
	 */
	@Override
	public List<UserDefinedPropertyImpl> findAll() {
		// With no extra criteria this lists every property in this category only.
		return findByCriteria();
	}
	
	@Override
	protected List<UserDefinedPropertyImpl> findByCriteria(Criterion ... criterion) {
		// The category restriction is always added first. Any extra criteria are ANDed to it, and
		// an empty list leaves only the category filter.
		Criteria crit = getSession().createCriteria(getPersistentClass());
		crit.createAlias("userDefinedCategory", "udc");
		crit.add(Restrictions.eq("udc.code", categoryCode));
		for(Criterion c : criterion) {
			crit.add(c);
		}
		return crit.list();
	}
	
	/**
	 * @see com.taltalix.codedproperty.dao.hibernate.CodedPropertyDaoHibernate#findByExample(com.taltalix.codedproperty.dao.CodedProperty, java.lang.String[])
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<UserDefinedPropertyImpl> findByExample(UserDefinedPropertyImpl example, String ... excludeProperty) {
		Criteria crit = getSession().createCriteria(getPersistentClass());
		crit.createAlias("userDefinedCategory", "udc");
		crit.add(Restrictions.eq("udc.code", categoryCode));
		// By default Hibernate's Example ignores null-valued properties, the identifier and
		// associations. That is why the category filter is added separately above.
		Example ex = Example.create(example);
		for(String exclude : excludeProperty) {
			ex.excludeProperty(exclude);
		}
		crit.add(ex);
		return crit.list();
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
	
}
