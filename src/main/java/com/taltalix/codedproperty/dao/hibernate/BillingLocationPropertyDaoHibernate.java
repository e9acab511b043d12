/*
 * Gives the generic coded-property DAO its entity, BillingLocationPropertyImpl; the inherited
 * findPropertyByCode compares the raw code string with the "code" field for this type.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.BillingLocationPropertyImpl;
import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;

public class BillingLocationPropertyDaoHibernate extends CodedPropertyDaoHibernate<BillingLocationPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<BillingLocationPropertyImpl> getPersistentClass() {
		return BillingLocationPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		return null;
	}
}
