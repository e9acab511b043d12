/*
 * Ties CountryPropertyImpl to the shared coded-property DAO, so every inherited property query
 * runs against that entity and code lookups compare the "code" string.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.CountryPropertyImpl;

public class CountryPropertyDaoHibernate extends CodedPropertyDaoHibernate<CountryPropertyImpl, CodedPropertyCategoryBase> {

	@SuppressWarnings("unchecked")
	@Override
	public Class<CountryPropertyImpl> getPersistentClass() {
		return CountryPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
}
