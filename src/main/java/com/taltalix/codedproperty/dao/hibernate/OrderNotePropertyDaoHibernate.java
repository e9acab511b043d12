/*
 * Binds the shared coded-property DAO base to OrderNotePropertyImpl. It has a
 * CodedPropertyCategoryBase category type and a null category class.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.OrderNotePropertyImpl;

public class OrderNotePropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<OrderNotePropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<OrderNotePropertyImpl> getPersistentClass() {
		return OrderNotePropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// OrderNote has no category. Returning null...
		return null;
	}

}
