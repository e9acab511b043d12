/*
 * Supplies FormPropertyImpl to the generic coded-property DAO; inherited lookups by code use an
 * exact string match on the "code" field.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.FormPropertyImpl;

public class FormPropertyDaoHibernate extends CodedPropertyDaoHibernate<FormPropertyImpl, CodedPropertyCategoryBase> {

	@SuppressWarnings("unchecked")
	@Override
	public Class<FormPropertyImpl> getPersistentClass() {
		return FormPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
}
