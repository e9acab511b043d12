/*
 * Binds the shared coded-property DAO base to NotificationMediumPropertyImpl.
 * CodedPropertyCategoryBase fills the category type parameter, while no category entity class is
 * given.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.NotificationMediumPropertyImpl;

public class NotificationMediumPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<NotificationMediumPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<NotificationMediumPropertyImpl> getPersistentClass() {
		return NotificationMediumPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// notification medium has no category. Returning null...
		return null;
	}

}
