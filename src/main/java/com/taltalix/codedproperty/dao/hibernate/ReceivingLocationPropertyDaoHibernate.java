/*
 * Binds the shared coded-property DAO base to ReceivingLocationPropertyImpl.
 * CodedPropertyCategoryBase serves as its category type, and its category class is null.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.ReceivingLocationPropertyImpl;

public class ReceivingLocationPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<ReceivingLocationPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<ReceivingLocationPropertyImpl> getPersistentClass() {
		return ReceivingLocationPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// ReceivingLocation has no category. Returning null...
		return null;
	}

}
