/*
 * Makes ItemStatusPropertyImpl the entity for the shared coded-property DAO; lookups by code match
 * the string "code" field, not a parsed number.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.ItemStatusPropertyImpl;

public class ItemStatusPropertyDaoHibernate extends CodedPropertyDaoHibernate<ItemStatusPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<ItemStatusPropertyImpl> getPersistentClass() {
		return ItemStatusPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}

}
