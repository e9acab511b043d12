/*
 * Links GtypePropertyImpl to the coded-property DAO and adds a lookup that treats the code as an
 * integer.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.GtypePropertyImpl;

import org.hibernate.criterion.Restrictions;

public class GtypePropertyDaoHibernate extends CodedPropertyDaoHibernate<GtypePropertyImpl, CodedPropertyCategoryBase>{
	@SuppressWarnings("unchecked")
	@Override
	public Class<GtypePropertyImpl> getPersistentClass() {
		return GtypePropertyImpl.class;
	}

	/**
	 * The code must parse as an int, otherwise NumberFormatException is thrown; a missing codeNum
	 * gives null. The base findPropertyByCode takes this same codeNum path for this class.
	 */
	public GtypePropertyImpl findByCode(String code) {
		GtypePropertyImpl prop = (GtypePropertyImpl) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
			.uniqueResult();
		
			return prop;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
	
	
}
