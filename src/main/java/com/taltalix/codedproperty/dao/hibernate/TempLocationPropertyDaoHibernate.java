/*
 * Binds the shared coded-property DAO base to TempLocationPropertyImpl. Its category type is
 * CodedPropertyCategoryBase, and getPersistentCategoryClass yields null.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.TempLocationPropertyImpl;

public class TempLocationPropertyDaoHibernate
		extends
		CodedPropertyDaoHibernate<TempLocationPropertyImpl, CodedPropertyCategoryBase> {

	@Override
	public Class<TempLocationPropertyImpl> getPersistentClass() {
		return TempLocationPropertyImpl.class;
	}

	@Override
	public Class<CodedPropertyCategoryBase> getPersistentCategoryClass() {
		// TempLocation has no category. Returning null...
		return null;
	}

}
