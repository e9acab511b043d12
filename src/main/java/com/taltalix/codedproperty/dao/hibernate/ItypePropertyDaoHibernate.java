/*
 * Binds the shared coded-property DAO base to ItypePropertyImpl and its ItypePropertyCategoryImpl
 * categories, and adds a lookup of one property by its numeric codeNum.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.ItypePropertyCategoryImpl;
import com.taltalix.codedproperty.dao.ItypePropertyImpl;

import org.hibernate.criterion.Restrictions;

public class ItypePropertyDaoHibernate extends
		CodedPropertyDaoHibernate<ItypePropertyImpl, ItypePropertyCategoryImpl> {

	@Override
	public Class<ItypePropertyImpl> getPersistentClass() {
		return ItypePropertyImpl.class;
	}

	/**
	 * Integer.parseInt makes non-numeric input throw NumberFormatException; returns null when no
	 * row has that codeNum.
	 */
	public ItypePropertyImpl findByCode(String code) {
		ItypePropertyImpl prop = (ItypePropertyImpl) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
				.uniqueResult();
		return prop;
	}

	@Override
	public Class<ItypePropertyCategoryImpl> getPersistentCategoryClass() {
		return ItypePropertyCategoryImpl.class;
	}

}
