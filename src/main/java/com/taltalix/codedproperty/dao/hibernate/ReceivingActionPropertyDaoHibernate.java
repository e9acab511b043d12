/*
 * Binds the shared coded-property DAO base to ReceivingActionPropertyImpl. It keeps
 * CodedPropertyCategoryBase as the category type but has no category entity class.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.ReceivingActionPropertyImpl;

public class ReceivingActionPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<ReceivingActionPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<ReceivingActionPropertyImpl> getPersistentClass() {
		return ReceivingActionPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// ReceivingAction has no category. Returning null...
		return null;
	}

}
