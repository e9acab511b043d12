/*
 * Binds FixFldPropertyImpl to the coded-property DAO base; findPropertyByCode handles it in the
 * default branch, comparing the given string with "code".
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.FixFldPropertyImpl;

public class FixFldPropertyDaoHibernate extends CodedPropertyDaoHibernate<FixFldPropertyImpl, CodedPropertyCategoryBase> {

	@SuppressWarnings("unchecked")
	@Override
	public Class<FixFldPropertyImpl> getPersistentClass() {
		return FixFldPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
}
