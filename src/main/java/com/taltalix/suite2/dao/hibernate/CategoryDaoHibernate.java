/*
 * Stores, deletes and finds categories by code through the Hibernate session from
 * DaoHibernateBase. persist flushes the insert at once and clears the session, detaching loaded
 * entities.
 */
package com.taltalix.suite2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.suite2.dao.CategoryDao;
import com.taltalix.suite2.dao.CategoryImpl;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CategoryDaoHibernate extends DaoHibernateBase 
										implements CategoryDao {

	@Override
	public void persist(CategoryImpl category) {

		Session session = getSession();
		session.persist(category);
		session.flush();
		session.clear();
	}

	@Override
	public void delete(CategoryImpl category) {
		Session session = getSession();
		session.delete(category);
	}

	@Override
	public CategoryImpl findByCode(String catCode) {
		// uniqueResult gives null for an unknown code.
		return (CategoryImpl)getSession()
				.createCriteria(CategoryImpl.class)
				.add(Restrictions.eq("code", catCode))
				.uniqueResult();
	}
	
}
