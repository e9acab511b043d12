/*
 * Loads UserDefinedCategoryImpl entities through the generic Hibernate DAO with Long ids, and adds
 * a lookup by code that runs a named query.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.UserDefinedCategoryDao;
import com.taltalix.codedproperty.dao.UserDefinedCategoryImpl;
import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;

import org.hibernate.Query;

public class UserDefinedCategoryDaoHibernate extends
		GenericDaoHibernate<UserDefinedCategoryImpl, Long> implements
		UserDefinedCategoryDao {

	@Override
	public Class<UserDefinedCategoryImpl> getPersistentClass() {
		return UserDefinedCategoryImpl.class;
	}

	@Override
	public UserDefinedCategoryImpl findByCode(String code) {
		Query query = getSession().getNamedQuery(
				UserDefinedCategoryImpl.class.getName() + ".findByCode");
		query.setParameter("code", code);
		Object queryResult = query.uniqueResult();
		UserDefinedCategoryImpl category = (UserDefinedCategoryImpl) queryResult;
		return category;
	}

}
