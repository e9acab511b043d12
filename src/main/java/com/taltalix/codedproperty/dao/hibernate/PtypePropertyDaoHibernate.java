/*
 * Binds the shared coded-property DAO base to PtypePropertyImpl and PtypePropertyCategoryImpl, and
 * adds a single-row lookup by code.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.PtypePropertyCategoryImpl;
import com.taltalix.codedproperty.dao.PtypePropertyImpl;

import org.hibernate.criterion.Restrictions;

public class PtypePropertyDaoHibernate extends
		CodedPropertyDaoHibernate<PtypePropertyImpl, PtypePropertyCategoryImpl> {

	@Override
	public Class<PtypePropertyImpl> getPersistentClass() {
		return PtypePropertyImpl.class;
	}

	/**
	 * Unlike the Itype DAOs, this matches the parsed code against the value column, not codeNum.
	 * Non-numeric input throws NumberFormatException, and a missing row gives null.
	 */
	public PtypePropertyImpl findByCode(String code) {
		PtypePropertyImpl prop = (PtypePropertyImpl) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.eq("value", Integer.parseInt(code)))
				.uniqueResult();
		return prop;
	}

	@Override
	public Class<PtypePropertyCategoryImpl> getPersistentCategoryClass() {
		return PtypePropertyCategoryImpl.class;
	}
}
