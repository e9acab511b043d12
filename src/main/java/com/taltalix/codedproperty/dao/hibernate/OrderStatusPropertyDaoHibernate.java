/*
 * Binds the shared coded-property DAO base to OrderStatusPropertyImpl. CodedPropertyCategoryBase
 * is its category type, and it reports no category entity class.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.OrderStatusPropertyImpl;

public class OrderStatusPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<OrderStatusPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<OrderStatusPropertyImpl> getPersistentClass() {
		return OrderStatusPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// OrderStatus has no category. Returning null...
		return null;
	}

}
