/*
 * Binds the shared coded-property DAO base to OrderTypePropertyImpl. The category type is
 * CodedPropertyCategoryBase, and the category class is null.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.OrderTypePropertyImpl;

public class OrderTypePropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<OrderTypePropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<OrderTypePropertyImpl> getPersistentClass() {
		return OrderTypePropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// OrderType has no category. Returning null...
		return null;
	}

}
