/*
 * Registers FirmPropertyImpl as the entity behind the inherited DAO methods; it is not
 * numeric-coded, so lookups match the "code" field as text.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.FirmPropertyImpl;

public class FirmPropertyDaoHibernate extends CodedPropertyDaoHibernate<FirmPropertyImpl, CodedPropertyCategoryBase> {

	@SuppressWarnings("unchecked")
	@Override
	public Class<FirmPropertyImpl> getPersistentClass() {
		return FirmPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
}
