/*
 * Binds AcqLocationPropertyImpl to the shared coded-property DAO; the base findPropertyByCode
 * matches its string "code" field, because this class is not one of the four numeric-coded types.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.AcqLocationPropertyImpl;
import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;

public class AcqLocationPropertyDaoHibernate extends CodedPropertyDaoHibernate<AcqLocationPropertyImpl, CodedPropertyCategoryBase> {


	@Override
	public Class<AcqLocationPropertyImpl> getPersistentClass() {
		return AcqLocationPropertyImpl.class;
	}


	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
}
